/*
 * Keeps a local SQLite copy of the film catalog and a history of how it changed. openDatabase
 * creates the storage directory and both tables once; getInstance calls it before handing out the
 * single instance. sync compares a downloaded catalog page with the stored ids, inserts new rows,
 * deletes stored ids that are no longer listed and records a statistics row inside one
 * transaction. isUpdateNeeded reads the newest statistics row to decide whether the server's item
 * count differs from the last recorded one. When the database could not be opened, every method
 * returns its default instead of touching it.
 */
package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.settings.UserSettings;
import iptv.model.CatalogPage;
import iptv.model.CatalogRow;
import app.util.Logger;

public class FilmDatabase {

	private static String TAG = "MySQLiteOpenHelper";

	private static SQLiteDatabase database;

	private static FilmDatabase instance;

	/**
	 * Mirrors whether database is non-null; every query method checks it first.
	 */
	private static boolean initialized = false;

	public static FilmDatabase getInstance() {
		if (instance == null) {
			openDatabase();
			instance = new FilmDatabase();
		}
		return instance;
	}

	public static void openDatabase() {
		if (!initialized) {
			String dirPath = UserSettings.getInstance().getStoragePath();
			File projDir = new File(dirPath);
			if (!projDir.exists()) {
				if (!projDir.mkdirs()) {
					Logger.error(TAG, "Can not create directory = " + dirPath);
				}
			}
			// The file lives in the user-configured storage path; the directory is created first
			// because the open would otherwise fail on a missing folder.
			database = SQLiteDatabase.openOrCreateDatabase(new File(dirPath + File.separator + "iptv.db"), null);
			if (database != null) {
				database.execSQL("CREATE TABLE IF NOT EXISTS vod_stat (" 
									+ "id INTEGER primary key autoincrement, "
									+ "date INTEGER, "
									+ "amount INTEGER, "
									+ "added INTEGER, "
									+ "deleted INTEGER);");
				database.execSQL("CREATE TABLE IF NOT EXISTS vods (" 
						+ "id INTEGER primary key, "
						+ "date INTEGER, "
						+ "name TEXT, "
						+ "name_orig TEXT, "
						+ "country TEXT, "
						+ "description TEXT,"
						+ "genre TEXT, "
						+ "poster TEXT, "
						+ "imdb TEXT, "
						+ "kinopoisk TEXT, "
						+ "mpaa TEXT, "
						+ "year INTEGER);");
			}
		}
		initialized = (database != null);
	}

	/**
	 * Returns the number of inserted rows. Example: stored ids {1,2,3} and page ids {2,3,4} insert
	 * 4, delete 1, and log amount 3, added 1, deleted 1. A null string field makes bindString
	 * throw, and the transaction then ends without being marked successful, so nothing is kept.
	 */
	public int sync(CatalogPage catalogPage) {
		int addedIds = 0;
		if (initialized) {
			Set<Integer> currentIds = getIds();
			Set<Integer> updatedIds = new HashSet<Integer>();
			Integer id;
			database.beginTransaction();
			try {
				SQLiteStatement stmt = database.compileStatement("insert into vods values (?,?,?,?,?,?,?,?,?,?,?,?);");
				Date date = new Date();
				long dateMillis = date.getTime();
				for (CatalogRow row : catalogPage.getRows()) {
					id = row.getId();
					updatedIds.add(id);
					// Existing ids are left untouched; changed details for a known id are not
					// written.
					if (!currentIds.contains(id)) {
						++addedIds;
						stmt.clearBindings();
						stmt.bindLong(1, id);
						stmt.bindLong(2, dateMillis);
						stmt.bindString(3, row.getName());
						stmt.bindString(4, row.getNameOrig());
						stmt.bindString(5, row.getCountry());
						stmt.bindString(6, row.getDescription());
						stmt.bindString(7, row.getGenre());
						stmt.bindString(8, row.getPoster());
						stmt.bindString(9, row.getRateImdb());
						stmt.bindString(10, row.getRateKinopoisk());
						stmt.bindString(11, row.getRateMpaa());
						// A year that is missing or not a number is stored as 0.
						stmt.bindLong(12, toInteger(row.getYear()));
						stmt.execute();
					}
				}
				stmt.close();
				// ids stored locally but no longer in the catalog
				Set<Integer> oldIdsCopy = new HashSet<Integer>(currentIds);
				oldIdsCopy.removeAll(updatedIds);
				int deletedIds = oldIdsCopy.size();
				if (deletedIds > 0) {
					String ids = TextUtils.join(", ", oldIdsCopy.toArray());
					database.execSQL(String.format("DELETE FROM vods WHERE id IN (%s);", ids));
				}
				// A statistics row is written only when something changed, so the newest row
				// reflects the last sync that altered the table.
				if (addedIds != 0 || deletedIds != 0) {
					ContentValues row = new ContentValues();
					row.put("date", dateMillis);
					row.put("amount", catalogPage.getRows().size());
					row.put("added", addedIds);
					row.put("deleted", deletedIds);
					database.insert("vod_stat", null, row);
				}
				SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
				Logger.debug(TAG, "Date: " + fmt.format(date) + " old amount = " + currentIds.size() + " added = " + addedIds + " deleted = " + deletedIds + " new amount = " + updatedIds.size());
				database.setTransactionSuccessful();
			} finally {
				// ended even when an insert throws, so the database is not left locked
				database.endTransaction();
			}
		}
		return addedIds;
	}

	public Set<Integer> getIds() {
		Set<Integer> ids = new HashSet<Integer>();
		if (initialized) {
			Cursor cursor = database.rawQuery("select id from vods", null);
			if (cursor != null && cursor.moveToFirst()) {
				// Walks by count rather than testing moveToNext, relying on moveToFirst having
				// succeeded.
				for (int i = 0; i < cursor.getCount(); ++i) {
					ids.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * Returns true when there is no statistics row or the database is closed, so an empty store
	 * always asks for a download.
	 */
	public boolean isUpdateNeeded(int serverAmount) {
		boolean updateNeeded = true;
		if (initialized) {
			// Only the first row, the most recent by date, is compared.
			Cursor cursor = database.rawQuery("select date, amount from vod_stat order by date desc", null);
			if (cursor != null && cursor.moveToFirst()) {
				long cursorData = cursor.getLong(0);
				Logger.debug(TAG, "Updates records: " + cursor.getCount() + " date to ms: " + cursorData);
				Date date = new Date(cursorData);
				SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
				int lastCount = cursor.getInt(1);
				Logger.debug(TAG, "Last update date = " + fmt.format(date) + " counter = " + lastCount);
				if (lastCount == serverAmount) {
					updateNeeded = false;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return updateNeeded;
	}
	
    /**
     * Returns 0 for null or unparsable input instead of throwing.
     */
    public Integer toInteger(String number) {
        Integer value = 0;
        try {
            value = Integer.parseInt(number);
        } catch (Exception ex) {
        }
        return value;
    }
}
