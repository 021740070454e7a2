/*
 * Drives the films tab of the main activity under Robolectric against the stub server from
 * AppTestCase. openGenres signs in, moves the pager to page 1 and waits for the genre list.
 * openMovies and row clicks then put films or a film's details into the genres_fragment container.
 * The tests check which requests reach the stub, what lists and detail views show, and which
 * activity, dialog or toast a click produces. They also cover the film database lock, protection
 * codes and request cancelling. openGenres sets the activity and video fields that the other
 * helpers read, so it runs first in every test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTestCase;
import data.FilmDatabase;
import iptv.model.CatalogPage;
import iptv.model.CatalogRow;
import iptv.model.Genre;
import tv.brivira.activity.FragmentTabsPager;
import tv.brivira.activity.VideoPlayerActivity;
import tv.gudzontv.mobile.R;

public class FilmsTest extends AppTestCase {

    private FragmentTabsPager activity;
    private Fragment video;

    private ListView openGenres() throws Exception {
        signIn("demo", "demo123");
        activity = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The page 1 fragment is looked up only after the main looper idles and the pager switch
        // has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        video = activity.getSupportFragmentManager().getFragments().get(1);
        ListView genres = ((PullToRefreshListView) video.getView().findViewById(R.id.genres_list)).getRefreshableView();
        // Item 1 is the first genre because the list has a header before it. The wait also needs
        // that genre's title to carry the count 4.
        waitFor("the genres and their count", () -> items(genres) == 4
                && ((Genre) genres.getAdapter().getItem(1)).getTitle().contains("4"));
        return genres;
    }

    private Fragment shown() {
        return video.getChildFragmentManager().findFragmentById(R.id.genres_fragment);
    }

    private ListView openMovies(ListView genres, int row) {
        // The click passes a null view, so the row position alone selects the genre.
        genres.performItemClick(null, row, 0);
        waitFor("the films", () -> shown() instanceof MoviesFragment);
        return ((PullToRefreshListView) shown().getView().findViewById(R.id.movies_list)).getRefreshableView();
    }

    private static int items(ListView list) {
        // Counts only data rows, since the adapter's count also includes header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void genresListAllFirstAndSyncTheFilmDatabase() throws Exception {
        ListView genres = openGenres();
        assertEquals("Все  [ 4 ]", ((Genre) genres.getAdapter().getItem(1)).getTitle());
        assertEquals("Комедия", ((Genre) genres.getAdapter().getItem(2)).getTitle());
        // The genres load puts four films in the film database. isUpdateNeeded then answers false
        // for 4 and true for 5.
        waitFor("the film database", () -> FilmDatabase.getInstance().getIds().size() == 4);
        assertTrue(!FilmDatabase.getInstance().isUpdateNeeded(4));
        assertTrue(FilmDatabase.getInstance().isUpdateNeeded(5));
        CatalogRow unnamed = new CatalogRow();
        unnamed.setId(99);
        CatalogPage refused = new CatalogPage();
        refused.setRows(List.of(unnamed));
        // A page whose only row has an id and no name is synced on its own thread. The handler
        // swallows whatever that thread throws, so the test sees only the effect on the lock.
        Thread sync = new Thread(() -> FilmDatabase.getInstance().sync(refused));
        sync.setUncaughtExceptionHandler((thread, e) -> { });
        sync.start();
        sync.join();
        // The read runs on a daemon thread that is joined for at most 5 seconds. If the database
        // is left locked, the assertion fails instead of the run hanging.
        Thread read = new Thread(() -> FilmDatabase.getInstance().getIds());
        read.setDaemon(true);
        read.start();
        read.join(5000);
        assertTrue("a refused row leaves the database unlocked", !read.isAlive());
        // Counting requests before the pull lets the wait match exactly one new request.
        int sent = stub.requests().size();
        pull(video.getView().findViewById(R.id.genres_list), false);
        waitFor("the genres again", () -> stub.requests().size() == sent + 1);
        assertEquals("/api/json/vod_genres", lastRequest("path"));

        PullToRefreshListView list = video.getView().findViewById(R.id.genres_list);
        // With the API base pointed at the stub's stream path, the next genres load gets a body it
        // cannot parse. That load must show the error toast and end the pull.
        data.ApiClient.baseUrl = stub.url() + "/stream";
        list.setRefreshing(false);
        pull(list, false);
        waitFor("the unreadable genres", () -> "Неверный ответ сервера".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the pull ends", !list.isRefreshing());
    }

    @Test
    public void filmsPageSearchAndToggle() throws Exception {
        // Row 3 of the genres list is requested as genre 2, which lists two films.
        ListView movies = openMovies(openGenres(), 3);
        assertEquals("2", lastRequest("genre"));
        assertEquals(2, items(movies));
        MoviesFragment fragment = (MoviesFragment) shown();
        EditText search = fragment.getView().findViewById(R.id.movies_search);
        int sent = stub.requests().size();
        fragment.getView().findViewById(R.id.search).performClick();
        assertEquals("an empty search is ignored", sent, stub.requests().size());

        // The search is sent with type text and the typed query. The cancel button clears the
        // field.
        search.setText("звёзды");
        fragment.getView().findViewById(R.id.search).performClick();
        waitFor("the search", () -> stub.requests().size() == sent + 1);
        assertEquals("text", lastRequest("type"));
        assertEquals("звёзды", lastRequest("query"));
        fragment.getView().findViewById(R.id.cancel).performClick();
        assertEquals("", search.getText().toString());

        ((ToggleButton) fragment.getView().findViewById(R.id.toggle_new_popular)).performClick();
        // The toggle switches to popular films, sent as type best with no query. main_refresh then
        // asks for page 1. The search, the toggle and the refresh are the three requests after
        // sent.
        waitFor("the popular films", () -> "best".equals(lastRequest("type")));
        waitFor("the list", () -> items(movies) == 2);
        assertEquals("Долгая дорога", ((CatalogRow) movies.getAdapter().getItem(1)).getName());
        assertEquals(null, lastRequest("query"));
        fragment.getView().findViewById(R.id.main_refresh).performClick();
        waitFor("the refresh", () -> "1".equals(lastRequest("page")) && stub.requests().size() == sent + 3);
    }

    @Test
    public void thePullFromTheEndLoadsTheNextPage() throws Exception {
        ListView movies = openMovies(openGenres(), 1);
        // Films are requested 20 at a time. A pull from the end asks for page 2 with the same
        // size, and after the looper idles the list still holds four rows.
        assertEquals("20", lastRequest("nums"));
        assertEquals(4, items(movies));
        pull(shown().getView().findViewById(R.id.movies_list), true);
        waitFor("page 2", () -> stub.requests().stream().anyMatch(r -> "2".equals(r.get("page")) && "20".equals(r.get("nums"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, items(movies));
    }

    @Test
    public void aFilmShowsItsDetailsAndPlaysASeries() throws Exception {
        ListView movies = openMovies(openGenres(), 1);
        int row = 1;
        while (!"Долгая дорога".equals(((CatalogRow) movies.getAdapter().getItem(row)).getName())) row++;
        movies.performItemClick(null, row, 0);
        waitFor("the details", () -> shown() instanceof MovieInfoFragment);
        MovieInfoFragment info = (MovieInfoFragment) shown();
        assertEquals("Долгая дорога", ((TextView) info.getView().findViewById(R.id.movie_info_title)).getText().toString());
        assertEquals("Франция", ((TextView) info.getView().findViewById(R.id.country)).getText().toString());
        assertEquals("1999", ((TextView) info.getView().findViewById(R.id.year)).getText().toString());
        assertEquals("8.200", ((TextView) info.getView().findViewById(R.id.IMDB)).getText().toString());
        LinearLayout series = info.getView().findViewById(R.id.series);
        assertEquals(2, series.getChildCount());
        // The second series is requested as file 202 and plays in VideoPlayerActivity from the
        // stub's stream path.
        series.getChildAt(1).performClick();
        waitFor("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("202", lastRequest("fileid"));
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(stub.url() + "/stream/film202.ts", player.getBundleExtra("channel").getString("path"));

        // With playerChosen 2, the first series goes to another app through an ACTION_VIEW intent.
        prefs().edit().putInt("playerChosen", 2).commit();
        series.getChildAt(0).performClick();
        waitFor("another app", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aProtectedFilmAsksForTheCode() throws Exception {
        ListView movies = openMovies(openGenres(), 1);
        int row = 1;
        while (!((CatalogRow) movies.getAdapter().getItem(row)).isProtected()) row++;
        movies.performItemClick(null, row, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ch_password)).setText("0000");
        dialog.findViewById(R.id.ch_remember).performClick();
        waitFor("the refusal", () -> "Требуется пароль".equals(ShadowToast.getTextOfLatestToast()));
        // The default "x" tells an absent key from an empty one. The refused code leaves
        // protectedPass stored as empty, and the films list stays shown.
        assertEquals("", prefs().getString("protectedPass", "x"));
        assertTrue(shown() instanceof MoviesFragment);

        // With the code already in preferences, the click opens the details directly and sends the
        // code as protect_code. No activity starts.
        prefs().edit().putString("protectedPass", "1234").commit();
        movies.performItemClick(null, row, 0);
        waitFor("the details", () -> shown() instanceof MovieInfoFragment);
        assertEquals("1234", lastRequest("protect_code"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void resumingTheFilmsCancelsTheirRunningRequests() throws Exception {
        ListView movies = openMovies(openGenres(), 3);
        MoviesFragment fragment = (MoviesFragment) shown();
        int sent = stub.requests().size();
        ((EditText) fragment.getView().findViewById(R.id.movies_search)).setText("звёзды");
        fragment.getView().findViewById(R.id.search).performClick();
        // The main thread does not run here, so the answer cannot be delivered before the cancel.
        for (long end = System.currentTimeMillis() + 15000; stub.requests().size() == sent && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals("the search reached the server", sent + 1, stub.requests().size());
        // onResume cancels the search in flight. Its progress fragment goes away and the two films
        // of genre 2 stay as they were.
        fragment.onResume();
        waitFor("the cancelled search to hide its progress", () -> progress() == null);
        assertEquals("the cancelled search changes nothing", 2, items(movies));

        fragment.getView().findViewById(R.id.search).performClick();
        // Running pending transactions adds the progress fragment at once, so the assertion sees
        // it before the search ends.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull("the next search shows progress", progress());
        waitFor("the next search to hide it", () -> progress() == null);
    }

    private Fragment progress() {
        // The progress indicator is the fragment tagged "progress" in the activity's fragment
        // manager.
        return activity.getSupportFragmentManager().findFragmentByTag("progress");
    }
}
