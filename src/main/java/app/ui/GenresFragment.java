/*
 * Shows a pull-to-refresh list of movie genres headed by an "all" row, and opens a MoviesFragment
 * with the first page of movies of the clicked genre. When the cached list is empty, two requests
 * go out together. GenresRequest fills the list through onResponse. A one-item VodTask reaches
 * genreCountListener, which reads the total movie count, labels the "all" row with it and may call
 * updateVods, whose updateListener hands the full catalog to UpdateTask. The genre list lives in a
 * static GenresResponse shared by every instance and saved under "data" across state changes.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.GenresAdapter;
import app.listener.ResponseListener;
import iptv.model.CatalogPage;
import iptv.model.CatalogRow;
import iptv.model.Genre;
import iptv.model.GenresResponse;
import app.network.GenresRequest;
import app.network.UpdateTask;
import app.network.VodTask;
import data.FilmDatabase;
import app.util.AppUtils;
import app.util.Logger;
import tv.gudzontv.mobile.R;

public class GenresFragment extends BaseFragment implements ResponseListener, AdapterView.OnItemClickListener
{
    // Log tag.
    private static String TAG = "GenresFragment";

    // Genres ListView.
    private ListView listView;

    // Genres pull to refresh list view.
    private PullToRefreshListView pullToRefreshList;

    // Uses for caching previously load genres list.
    private static GenresResponse genres = new GenresResponse();

    /**
     * Set by updateVods and read by updateListener to log how long the full catalog request took.
     */
    private long requestStartTime;

    // Genres list adapter.
    private GenresAdapter genresAdapter;

    // Listener for the selected genre movies request.
    private ResponseListener moviesListener = new ResponseListener ()
    {
        @Override
        public void onResponse(final Object response, final String message)
        {
            // Each listener first checks isAdded(), then shows the transport message, then handles a
            // null body, then a server error, and stops at the first problem.
            if (!isAdded()) return;

            if (!message.isEmpty())
            {
                showToast(message, true);
                return;
            }

            final CatalogPage vodResponse = (CatalogPage) response;

            if (vodResponse == null)
            {
                showToast(getString(R.string.server_response_corr), true);
                return;
            }

            if (vodResponse.getError() != null)
            {
                showToast(AppUtils.getErrorMessage(vodResponse.getError(), getActivity()), true);
                return;
            }

            final ArrayList<String> urls = new ArrayList<>();

            // Each poster path is prefixed with the host string, so urls has one entry per row, in
            // row order.
            for (CatalogRow row : vodResponse.getRows())
                urls.add(getString(R.string.host) + row.getPoster());

            // Creates movies fragment bundle.
            Bundle bundle = new Bundle();
            // Read when the reply arrives, so it holds the id from the most recent click; -1
            // stands for the "all" row.
            bundle.putInt("idGenre", selectedGenreId);
            // The cast needs getRows to be an ArrayList at runtime.
            bundle.putSerializable("vod_items", (ArrayList<CatalogRow>) vodResponse.getRows());
            bundle.putStringArrayList("urls", urls);

            // Shows movies list.
            showMovies(bundle);
        }
    };

    /**
     * Used for receiving "all" request count response.
     */
    private ResponseListener genreCountListener = new ResponseListener()
    {
        @Override
        public void onResponse(final Object data, final String message)
        {
            if (!isAdded()) return;

            if (!message.isEmpty())
            {
                showToast(message, true);
                return;
            }

            final CatalogPage vodResponse = (CatalogPage) data;

            if (vodResponse == null)
            {
                showToast(getString(R.string.server_response_corr), true);
                return;
            }

            if (vodResponse.getError() != null)
            {
                showToast(AppUtils.getErrorMessage(vodResponse.getError(), getActivity()), true);
                return;
            }

            // This count also sets the page size in updateVods. FilmDatabase decides from it
            // whether a full reload is needed.
            movieCount = vodResponse.getCount();

            // When FilmDatabase reports that an update is needed for this count, updateVods
            // fetches that many movies in one page.
            if (FilmDatabase.getInstance().isUpdateNeeded(movieCount))
                updateVods();

            // The genres reply may arrive before or after this one. If the list is still empty,
            // onResponse puts the count into the "all" row later; otherwise the title is rewritten
            // here. Example: a count of 1500 gives the all string followed by "  [ 1500 ]", while
            // -1 leaves the bare string.
            if (genres.getGenres().size() != 0)
            {
                genres.getGenres().get(0).setTitle(getString(R.string.all) + (movieCount == -1 ? "" : "  [ " + movieCount + " ]"));
                genresAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sets up the pull to refresh genres list and its adapter.
     */
    private void setupList()
    {
        // Pulling refreshes only the genres; the movie count is not requested again.
        pullToRefreshList = (PullToRefreshListView) getView().findViewById(R.id.genres_list);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The reply arrives at this fragment's onResponse, which rebuilds the list.
                new GenresRequest(getActivity(), GenresFragment.this, null).execute();
            }
        });

        listView = pullToRefreshList.getRefreshableView();
        listView.setOnItemClickListener(this);

        // The adapter holds the list object from the static cache, so later clear and add calls
        // show up after notifyDataSetChanged.
        genresAdapter = new GenresAdapter(getActivity(), genres.getGenres());
        listView.setAdapter(genresAdapter);
    }

    /**
     * Loads list of Genre items if list they are empty yet.
     */
    public void loadGenresIfEmpty()
    {
        // Only an empty cache triggers loading; a restored or already filled list is reused as is.
        if (genres.getGenres().size() == 0)
        {
            new GenresRequest(getActivity(), this, null).execute();

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("type", "last");
            parameters.put("nums", "1");
            parameters.put("page", "1");
            // With nums 1 the reply carries a single movie; only its total count is used.
            new VodTask(getActivity(), parameters, this.genreCountListener, false).execute();
        }
    }

    /**
     * Restores cached genres and sets up the genres list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Changes movies state (visible or not visible) depending on movies fragment visibility in activity.
        View movies = getActivity().findViewById(R.id.movies_fragment);
        // A visible movies container means both panes are on screen, and showMovies then replaces
        // that pane instead of this fragment.
        moviesVisible = movies != null && movies.getVisibility() == View.VISIBLE;

        // A saved list replaces the static cache before setupList binds the adapter, so the
        // adapter gets the restored list rather than the previous one.
        if (savedInstanceState != null && savedInstanceState.containsKey("data"))
            genres = (GenresResponse) savedInstanceState.getSerializable("data");

        // Sets up genres list.
        setupList();
    }

    /**
     * Receives the GenresRequest reply, whether from the first load or from pull-to-refresh.
     */
    @Override
    public void onResponse(Object data, String message)
    {
        if (!isAdded()) return;
        // The pull ends whatever the reply, failures included.
        pullToRefreshList.onRefreshComplete();

        if (!message.isEmpty())
        {
            showToast(message, true);
            return;
        }

        final GenresResponse response = (GenresResponse) data;

        if (response == null)
        {
            showToast(getString(R.string.server_response_corr), true);
            return;
        }

        if (response.getError() != null)
        {
            showToast(AppUtils.getErrorMessage(response.getError(), getActivity()), true);
            return;
        }

        // The list is cleared and refilled in place rather than replaced, which keeps the
        // adapter's reference valid. The synthetic "all" row with id -1 always comes first, so
        // each server genre sits one index after its position in the reply.
        genres.getGenres().clear();
        final Genre allGenre = new Genre();
        allGenre.setId(-1);
        allGenre.setTitle(getString(R.string.all) + (movieCount == -1 ? "" : "  [ " + movieCount + " ]"));
        genres.getGenres().add(allGenre);
        genres.getGenres().addAll(response.getGenres());
        genresAdapter.notifyDataSetChanged();
        pullToRefreshList.onRefreshComplete();
    }

    /**
     * Creates current view when needed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateView");
        return inflater.inflate(R.layout.genres_fragment, container, false);
    }

    /**
     * Listener which receives all movies and starts movies update.
     */
    private ResponseListener updateListener = new ResponseListener()
    {
        @Override
        public void onResponse(Object data, String message)
        {
            if (!isAdded()) return;

            if (!message.isEmpty())
            {
                showToast(message, true);
                return;
            }

            final CatalogPage vodResponse = (CatalogPage) data;

            if (vodResponse == null)
            {
                showToast(getString(R.string.server_response_corr), true);
                return;
            }

            if (vodResponse.getError() != null)
            {
                showToast(AppUtils.getErrorMessage(vodResponse.getError(), getActivity()), true);
                return;
            }

            Logger.debug(TAG, "All movies request time (ms): " + (System.currentTimeMillis() - requestStartTime));

            // Starts updating process.
            new UpdateTask(getActivity(), vodResponse).start();
        }
    };

    private int movieCount = -1;

    private int selectedGenreId;

    /**
     * Whether the movies fragment is shown in the same activity.
     */
    private boolean moviesVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint = " + isVisibleToUser);

        // Check if this fragment becomes visible by user. Before it is attached there is no
        // activity to load with; loadGenresIfEmpty loads then.
        if (isVisibleToUser && getActivity() != null && genres.getGenres().size() == 0)
        {
            // Sends the same two requests as loadGenresIfEmpty in the opposite order; their
            // replies can arrive in either order.
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("type", "last");
            parameters.put("nums", "1");
            parameters.put("page", "1");
            new VodTask(getActivity(), parameters, this.genreCountListener, false).execute();
            new GenresRequest(getActivity(), this, null).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int genresId;

        // Positions 0 and 1 both map to index 0, the "all" row; position 3 maps to index 2, the
        // second server genre.
        if (position > 0)
            genresId = position - 1;
        else
            genresId = 0;

        selectedGenreId = genres.getGenres().get(genresId).getId();

        HashMap<String, String> parameters = new HashMap<String, String>();

        // The "all" row sends no genre parameter, so the request is not limited to one genre.
        if (selectedGenreId != -1)
            parameters.put("genre", String.valueOf(selectedGenreId));

        // On large screens the parent must be a VideoFragment. Its toggle picks "best" when
        // checked and "last" otherwise.
        if (isLargeScreen())
        {
            final VideoFragment videoFragment = (VideoFragment) getParentFragment();
            if (videoFragment.getToggleNewPopular().isChecked())
                parameters.put("type", "best");
            else
                parameters.put("type", "last");
        }
        else
            parameters.put("type", "last");

        // Only the first page of 20 movies is requested, and VodTask gets true here, where the
        // count and update requests pass false.
        parameters.put("nums", String.valueOf(20));
        parameters.put("page", String.valueOf(1));
        new VodTask(getActivity(), parameters, moviesListener, true).execute();
    }

    @Override
    public void onResume()
    {
        Logger.debug(TAG, "onResume");

        AppUtils.trackScreen(this.getClass().getSimpleName());

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Logger.debug(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Saved under the same "data" key that onActivityCreated reads back.
        if (genres != null) outState.putSerializable("data", genres);
    }

    @Override
    public void onStart()
    {
        Logger.debug(TAG, "onStart");

        super.onStart();
    }

    /**
     * Requests all movies; the response starts movies update.
     */
    public void updateVods()
    {
        requestStartTime = System.currentTimeMillis();

        Logger.debug(TAG, "Updates vods started.");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "last");
        // The page size equals the count stored by genreCountListener, so a single page holds the
        // whole catalog; a count of 1500 requests 1500 movies on page 1.
        parameters.put("nums", Integer.toString(movieCount));
        parameters.put("page", "1");
        new VodTask(getActivity(), parameters, updateListener, false).execute();
    }

    /**
     * Creates and binds new movies list fragment to activity.
     * @param arguments Ready bundle for movies fragment.
     */
    public void showMovies(final Bundle arguments)
    {
        // In the two-pane case the movies pane is swapped without a back stack entry. Otherwise
        // this fragment's own container is replaced and the step goes on the back stack, so Back
        // returns to the genres. commitAllowingStateLoss lets the commit run even after state was
        // saved, which can happen because replies arrive asynchronously.
        Fragment moviesFragment = new MoviesFragment();
        moviesFragment.setArguments(arguments);

        (moviesVisible
                ? getFragmentManager().beginTransaction().replace(R.id.movies_fragment, moviesFragment)
                : getFragmentManager().beginTransaction().replace(getId(), moviesFragment).addToBackStack(null)).commitAllowingStateLoss();
    }
}
