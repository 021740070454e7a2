/*
 * Binds each CatalogRow to a movie_item row with name, year, a protection mark and a poster loaded
 * through the shared image loader. Poster addresses are built from the host string read once in
 * the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.settings.UserSettings;
import app.ui.MoviesFragment;
import iptv.model.CatalogRow;
import tv.gudzontv.mobile.R;

/**
 * Films of the catalog: poster, name, year, and a mark on protected ones.
 */
public class MovieListAdapter extends ArrayAdapter<CatalogRow> {

    private final String host;

    public MovieListAdapter(Context context, MoviesFragment fragment, List<CatalogRow> movies) {
        super(context, R.layout.movie_item, movies);
        host = fragment.getString(R.string.host);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.movie_item, parent, false);
        CatalogRow movie = getItem(position);
        ((TextView) view.findViewById(R.id.movie_info_title)).setText(movie.getName());
        ((TextView) view.findViewById(R.id.year)).setText(movie.getYear());
        // GONE frees the mark's space, and setting the visibility both ways resets a recycled row
        // that last showed a protected film.
        view.findViewById(R.id.movie_protected).setVisibility(movie.isProtected() ? View.VISIBLE : View.GONE);
        // The poster path is appended to host with nothing in between, so any separating slash
        // must be in one of the two strings.
        ImageLoader.getInstance().displayImage(host + movie.getPoster(), (ImageView) view.findViewById(R.id.poster),
                UserSettings.getInstance().getDisplayOptions(), UserSettings.getInstance().getLoadingListener());
        return view;
    }
}
