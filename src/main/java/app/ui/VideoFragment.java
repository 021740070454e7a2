/*
 * Hosts a genres child fragment and, on large screens, the movie search box, the new/popular
 * toggle and their buttons. setupViews runs from onActivityCreated and needs the inflated view.
 * Clicks on the toggle and the search button are passed to the MoviesFragment held by the child
 * fragment manager, when one is present.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import app.util.Logger;
import tv.gudzontv.mobile.R;

public class VideoFragment extends BaseFragment implements OnClickListener
{
    /**
     * Set only when setupViews adds a new genres fragment.
     */
    private GenresFragment genresFragment;

    private EditText searchInput;
    private ToggleButton toggleNewPopular;

    private void setupViews()
    {
        Logger.d("VideoFragment", "update");

        // A genres fragment the child manager already holds, such as one restored after
        // recreation, is kept and not added again.
        if ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.genres_fragment) == null)
        {
            genresFragment = new GenresFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.genres_fragment, genresFragment).commit();

            // commit runs the transaction later, so this call happens before the fragment is
            // attached.
            genresFragment.loadGenresIfEmpty();
        }

        // Small screens skip the search and toggle controls, so their fields stay null and
        // getToggleNewPopular returns null.
        if (!isLargeScreen())
        {
            return;
        }

        toggleNewPopular = (ToggleButton) getView().findViewById(R.id.toggle_new_popular);
        toggleNewPopular.setOnClickListener(this);

        searchInput = (EditText) getView().findViewById(R.id.movies_search);
        getView().findViewById(R.id.search).setOnClickListener(this);
        getView().findViewById(R.id.cancel).setOnClickListener(this);
        // main_refresh gets this listener, but onClick has no case for it.
        getView().findViewById(R.id.main_refresh).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        Logger.d("VideoFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        setupViews();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Logger.d("VideoFragment", "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        Logger.d("VideoFragment", "onCreateView");
        return inflater.inflate(R.layout.genres_layout, container, false);
    }

    public MenuItem optionsMenuItem;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("VideoFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onClick(final View view)
    {
        MoviesFragment moviesFragment;
        // Each case looks up the movies fragment anew and does nothing when it is absent.
        switch (view.getId())
        {
        case R.id.toggle_new_popular:
            moviesFragment = (MoviesFragment) getChildFragmentManager().findFragmentById(R.id.movies_fragment);
            if (moviesFragment == null)
            {
                return;
            }

            moviesFragment.onClick(view);

            break;
        case R.id.search:
            moviesFragment = (MoviesFragment) getChildFragmentManager().findFragmentById(R.id.movies_fragment);
            if (moviesFragment == null)
            {
                return;
            }

            String searchValue = searchInput.getText().toString();
            // An empty search string is ignored.
            if (!searchValue.equals(""))
            {
                moviesFragment.search(searchValue);
            }

            break;
        case R.id.cancel:
            // Falls through into default, which only ends the switch.
            searchInput.getText().clear();
        default:
            break;
        }
    }

    public ToggleButton getToggleNewPopular()
    {
        return toggleNewPopular;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        Logger.d("VideoFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

}
