/*
 * Binds each Genre to one genre_item row showing its title, reusing a recycled row when the list
 * offers one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import iptv.model.Genre;
import tv.gudzontv.mobile.R;

/**
 * Genre titles.
 */
public class GenresAdapter extends ArrayAdapter<Genre> {

    public GenresAdapter(Context context, List<Genre> genres) {
        super(context, R.layout.genre_item, genres);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false, because the list attaches the returned row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.genre_item, parent, false);
        ((TextView) view.findViewById(R.id.genre)).setText(getItem(position).getTitle());
        return view;
    }
}
