/*
 * Shows a VOD movie list that grows page by page and opens a detail screen for the tapped movie.
 * Search, refresh, the new/popular toggle and pull-to-refresh each edit the shared queryParams map
 * and then call loadMovies. fetchCallback then appends rows to the movies list or replaces them,
 * as replaceResults says, and advances page; the adapter displays that same list. Tapping a row
 * sends the stored protect code to FilmInfoTask, first asking for a code in a dialog when the
 * movie is protected and none is stored. movieInfoCallback then opens MovieInfoFragment beside or
 * in place of the list. setupViews must run before any handler, since it creates queryParams,
 * movies and the adapter.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.adapter.MovieListAdapter;
import app.listener.ResponseListener;
import iptv.model.CatalogPage;
import iptv.model.CatalogRow;
import iptv.model.FilmResult;
import app.settings.UserSettings;
import app.network.FilmInfoTask;
import app.network.VodTask;
import tv.gudzontv.mobile.R;
import app.util.AppUtils;
import app.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged movie list with search, a new/popular toggle and a password prompt for protected movies.
 */

public class MoviesFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {


	/**
	 * True when the activity layout shows a visible movie_info_fragment container; details then
	 * open beside the list instead of replacing it.
	 */
	private boolean isDualPane;
	/**
	 * Search, refresh and the toggle set this true so the next result replaces the list and
	 * scrolls to its top; pull-to-refresh sets it false so results are appended.
	 */
	private boolean replaceResults;
	private MovieListAdapter movieAdapter;

	private List<String> urls;
	/**
	 * Backing list shared with movieAdapter; it is changed in place so the adapter keeps seeing
	 * the same instance.
	 */
	private List<CatalogRow> movies;

	private ListView movieList;
	private AlertDialog passwordDialog;
	private EditText passwordInput;

	private PullToRefreshListView pullToRefreshList;
	private EditText searchInput;
	private ToggleButton toggleNewPopular;
	/**
	 * Row last tapped, kept in a field so the password dialog's button can load it later.
	 */
	private CatalogRow selectedMovie;
	/**
	 * Poster URL of selectedMovie, passed on to the detail screen under the "bitmap" key.
	 */
	private String posterUrl;
	/**
	 * Parameters reused across requests: each action edits "type", "page", "query", "genre" and
	 * "nums" here instead of building a new map.
	 */
	private Map<String, String> queryParams;
	/**
	 * Number of the next page to request. It starts at 2 when the list is set up, is reset to 1 by
	 * search, refresh and the toggle, and goes up by one only after a successful load, so a failed
	 * load retries the same page.
	 */
	private int page;
	/**
	 * Genre from the arguments; -1 leaves the genre filter out. When the arguments lack the keys
	 * it keeps its default of 0, and "genre" is sent as 0.
	 */
	private int genreId;

	/**
	 * User actions pass true for needProgress; pull-to-refresh passes false, since the list shows
	 * its own indicator.
	 */
	private void loadMovies(boolean needProgress) {
		VodTask task = new VodTask(getActivity(), queryParams, fetchCallback, needProgress);
		task.execute();
	}

	/**
	 * Handles one page of catalog results. Returns early when isAdded() is false so no view is touched
	 * once the fragment is no longer usable.
	 */
	public ResponseListener fetchCallback = new ResponseListener() {

		@Override
		public void onResponse(Object response, String error) {
			if (!isAdded()) return;
			// Clears any action view on the parent VideoFragment's options item, such as the
			// progress view that onItemClick installs.
			if (((VideoFragment) getParentFragment()).optionsMenuItem != null) MenuItemCompat.setActionView(((VideoFragment) getParentFragment()).optionsMenuItem, null);
			// Stops the pull indicator on every outcome, errors included.
			pullToRefreshList.onRefreshComplete();
			// An empty error string means the request itself went through; the response can still
			// carry a server error, which is checked below.
			if (!error.isEmpty()) {
				showToast(error, true);
			} else {
				CatalogPage data = (CatalogPage) response;
				if (data == null) {
					showToast(getString(R.string.server_response_corr), true);
				} else {
					if (data.getError() == null) {
						// Clearing and then adding keeps the same list instance the adapter holds.
						if (replaceResults) movies.clear();
						movies.addAll(data.getRows());
						// Example: a search requests page 1 and a success sets page to 2, so the
						// next pull from the bottom asks for page 2 and appends it.
						setPage(getPage() + 1);
						movieAdapter.notifyDataSetChanged();
						// After a fresh result set, jumps to the first row below the list header.
						if (replaceResults) movieList.setSelectionAfterHeaderView();
					} else {
						showToast(AppUtils.getErrorMessage(data.getError(), getActivity()), true);
					}
				}
			}
		}

	};

	/**
	 * Requests full details for a row, always sending the stored protect code with the id; the
	 * result goes to movieInfoCallback.
	 */
	private void loadMovieInfo(CatalogRow row) {
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(row.getId()));
		params.put("protect_code", UserSettings.getInstance().getProtectCode());
		FilmInfoTask task = new FilmInfoTask(getActivity(), params, movieInfoCallback);
		task.execute();
	}


	public int getPage() {
		return this.page;
	}

	private void setPage(int page) {
		this.page = page;
	}

	/**
	 * The rejected-code check runs before the error-string check, so the stored code is cleared
	 * whatever the error string holds.
	 */
	private ResponseListener movieInfoCallback = new ResponseListener() {

		@Override
		public void onResponse(Object response, String error) {
			if (!isAdded()) return;
			if (((VideoFragment) getParentFragment()).optionsMenuItem != null) MenuItemCompat.setActionView(((VideoFragment) getParentFragment()).optionsMenuItem, null);
			FilmResult data = (FilmResult) response;
			// error code 19: the protect code was rejected, so the stored one is cleared
			if (data != null && data.getError() != null && data.getError().getCode() == 19) {
				showToast(getString(R.string.password_required), true);
				// An empty code makes the next tap on a protected movie show the password dialog
				// again.
				UserSettings.getInstance().setProtectCode("");
				return;
			}
			if (!error.isEmpty()) {
				showToast(error, true);
			} else {
				if (data != null) {
					if (data.getError() == null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("movieItem", data);
						bundle.putString("bitmap", posterUrl);
						showMovieInfo(bundle);
					} else {
						showToast(AppUtils.getErrorMessage(data.getError(), getActivity()), true);
					}
				} else {
					showToast(getString(R.string.server_response_corr), true);
				}
			}
		}
	};

	private void setupViews() {
		final View rootView;

		// On large screens the toolbar and search bar are hidden, and applyQueryParams reads the
		// new/popular state from the parent VideoFragment's toggle.
		if (isLargeScreen()) {
			getView().findViewById(R.id.movies_toolbar).setVisibility(View.GONE);
			getView().findViewById(R.id.movies_search_layout).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.movies_toolbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.movies_search_layout).setVisibility(View.VISIBLE);
			toggleNewPopular = (ToggleButton) getView().findViewById(R.id.toggle_new_popular);
			toggleNewPopular.setOnClickListener(this);
		}
		rootView = getView();
		// These buttons get listeners even when their bars are hidden.
		rootView.findViewById(R.id.search).setOnClickListener(this);
		rootView.findViewById(R.id.cancel).setOnClickListener(this);
		rootView.findViewById(R.id.main_refresh).setOnClickListener(this);
		searchInput = (EditText) rootView.findViewById(R.id.movies_search);
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so the matching key-up does not
				// start a second one; unlike the search button, this path also searches with empty
				// text.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					search(searchInput.getText().toString());
					return true;
				}
				return false;
			}
		});
		queryParams = new HashMap<>();
		Bundle state = getArguments();
		// All three keys must be present; otherwise the list starts empty and genreId keeps its
		// default.
		if (state != null && state.containsKey("vod_items") && state.containsKey("urls") && state.containsKey("idGenre")) {
			urls = state.getStringArrayList("urls");
			movies = (ArrayList) state.getSerializable("vod_items");
			genreId = state.getInt("idGenre");
		}

		if (urls == null) urls = new ArrayList<>();
		// Starting at 2 means the first pull from the bottom requests page 2.
		page = 2;

		if (movies == null) movies = new ArrayList<>();
		movieAdapter = new MovieListAdapter(getActivity(), this, movies);

		pullToRefreshList = (PullToRefreshListView) getView().findViewById(R.id.movies_list);
		// Only pulling past the end of the list triggers a refresh, which here loads the next
		// page.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sends the current page and appends the results; every other parameter stays as
				// the last search, toggle or refresh left it.
				queryParams.remove("page");
				queryParams.put("page", String.valueOf(page));
				Logger.d("Utility", queryParams.toString());
				replaceResults = false;
				loadMovies(false);
			}

		});
		movieList = pullToRefreshList.getRefreshableView();
		movieList.setAdapter(movieAdapter);
		movieList.setOnItemClickListener(this);
		// Must run after queryParams is created above.
		applyQueryParams();
	}

	/**
	 * Builds the first set of parameters: the genre when one is set, type "best" only on a large
	 * screen with the parent's toggle checked and "last" otherwise, 20 rows per page, and the
	 * current page.
	 */
	private void applyQueryParams() {
		final boolean isNew;
		if (genreId != -1) {
			queryParams.put("genre", String.valueOf(genreId));
		}

		isNew = isLargeScreen() && ((VideoFragment) getParentFragment()).getToggleNewPopular().isChecked();
		queryParams.put("type", isNew ? "best" : "last");
		queryParams.put("nums", String.valueOf(20));
		queryParams.put("page", String.valueOf(page));
	}

	/**
	 * Switches to a text search from page 1 and replaces the list. A "genre" already in the map
	 * stays, so a search made inside a genre keeps that filter.
	 */
	public void search(String query) {
		queryParams.remove("type");
		queryParams.remove("page");
		queryParams.put("type", "text");
		try {
			// The query's bytes in the platform default charset are read back one byte per char as
			// ISO-8859-1. If the exception is thrown, any earlier "query" value stays.
			queryParams.put("query", new String(query.getBytes(), "iso-8859-1"));
		} catch (UnsupportedEncodingException e) {
			Logger.d("MoviesActivity", e.toString());
		}
		replaceResults = true;
		page = 1;
		queryParams.put("page", String.valueOf(page));
		loadMovies(true);
	}


	/**
	 * In dual pane the detail replaces the side container with no back stack entry. Otherwise it
	 * replaces this fragment's own container and adds a back stack entry, so Back returns to the
	 * list. commitAllowingStateLoss lets the callback commit even after the activity state is
	 * saved, but then the change may not survive a restore.
	 */
	public void showMovieInfo(Bundle args) {
		Fragment movieInfoFragment = new MovieInfoFragment();
		movieInfoFragment.setArguments(args);
		if (isDualPane) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.movie_info_fragment, movieInfoFragment)
					.commitAllowingStateLoss();
		} else {
			getFragmentManager()
					.beginTransaction()
					.replace(getId(), movieInfoFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View movieInfoFragment = getActivity().findViewById(R.id.movie_info_fragment);
		// Decided once per activity creation, from the activity layout.
		isDualPane = movieInfoFragment != null && movieInfoFragment.getVisibility() == View.VISIBLE;
		// setupViews runs here because it needs getView(), which exists after onCreateView.
		setupViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.movies_layout, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.d("MoviesActivity", "setUserVisibleHint = " + isVisibleToUser);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_refresh: {
				queryParams.remove("page");
				page = 1;
				queryParams.put("page", String.valueOf(page));
				replaceResults = true;
				// Refresh keeps "type" and any "query", so after a search it repeats that search
				// from page 1; default values are added only when no type is set.
				if (!queryParams.containsKey("type")) {
					queryParams.put("type", "last");
					queryParams.put("nums", String.valueOf(20));
					queryParams.put("page", String.valueOf(page));
				}
				loadMovies(true);
			}
			break;
			case R.id.search: {
				String text = searchInput.getText().toString();
				// Empty text is ignored here.
				if (!text.equals("")) {
					search(text);
				}
			}
			break;
			case R.id.cancel: {
				// Only clears the text; the list and any "query" stay until the next action.
				searchInput.getText().clear();
			}
			break;
			case R.id.toggle_new_popular: {
				// Dropping "query" ends any text search. Checked maps to "best", unchecked to
				// "last".
				queryParams.remove("type");
				queryParams.remove("query");
				if (((ToggleButton) view).isChecked()) {
					queryParams.put("type", "best");
				} else {
					queryParams.put("type", "last");
				}
				queryParams.remove("page");
				page = 1;
				queryParams.put("page", String.valueOf(page));
				replaceResults = true;
				loadMovies(true);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows a progress view in the parent's options item until movieInfoCallback clears it.
		if (((VideoFragment) getParentFragment()).optionsMenuItem != null) MenuItemCompat.setActionView(((VideoFragment) getParentFragment()).optionsMenuItem, R.layout.progress);
		// the list has a header view, so positions start at 1
		selectedMovie = movies.get(position - 1);
		posterUrl = selectedMovie.getPoster();
		// The dialog appears only for a protected movie with no stored code. With a stored code
		// the request goes out at once, and movieInfoCallback handles a rejection.
		if (selectedMovie.isProtected() && UserSettings.getInstance().getProtectCode().equals("")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.change_settings_protected_dialog, null);
			alertDialog.setView(dialogView);
			// The dialog and its input are kept in fields so the button listeners below can reach
			// them.
			passwordDialog = alertDialog.create();

			passwordInput = (EditText) dialogView.findViewById(R.id.ch_password);
			passwordInput.requestFocus();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The 100 ms delay lets the dialog take focus before the keyboard is forced open;
				// it runs on the main thread, with no timer thread left behind.
				passwordInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInputFromWindow(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					}
				}, 100L);
			}

			((TextView) dialogView.findViewById(R.id.ch_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancelling sends no request.
					passwordDialog.cancel();
				}
			});

			((TextView) dialogView.findViewById(R.id.ch_remember)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stores whatever was typed, empty included, then requests the details with
					// it.
					UserSettings.getInstance().setProtectCode(passwordInput.getText().toString());
					passwordDialog.dismiss();
					loadMovieInfo(selectedMovie);
				}
			});
			passwordDialog.show();
		} else {
			loadMovieInfo(selectedMovie);
		}
	}

	@Override
	public void onResume() {
		// Cancels pending requests tagged with this class's simple name before resuming.
		AppUtils.cancelRequests(this.getClass().getSimpleName());
		super.onResume();
	}
}
