/*
 * Fills a movie detail screen from the FilmResult passed under "movieItem" and lists one tappable
 * row per movie series. Tapping a row sends its series id as "fileid" through LoadContentTask. The
 * reply comes back to onResponse, which cleans the stream URL and either plays it in
 * VideoPlayerActivity or hands it to an external player, depending on the "playerChosen"
 * preference. showMovieInfo runs from onActivityCreated and sets prefs and title, which onResponse
 * later reads.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.UserSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ResponseListener;
import iptv.model.MovieLink;
import iptv.model.FilmResult;
import iptv.model.MovieSeries;
import app.network.LoadContentTask;
import app.span.IndentSpan;
import app.util.AppUtils;
import app.util.Logger;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.VideoPlayerActivity;

/**
 * Fragment used for showing information about movie.
 */
public class MovieInfoFragment extends BaseFragment implements View.OnClickListener, ResponseListener
{
    // Information about video file.
    private List<String> fileInfo;

    /**
     * Opened in showMovieInfo and read by onResponse for the player choice.
     */
    private SharedPreferences prefs;

    private TextView descriptionView;
    /**
     * Movie title with its HTML markup resolved; it is passed to the player as the display title.
     */
    private Spanned title;
    private FilmResult movieItem;

    /**
     * Shows main information about movie.
     */
    private void showMovieInfo()
    {
        final Bundle arguments = getArguments();

        prefs = getActivity().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);

        // Without a "movieItem" argument nothing is shown, and prefs is set before this return
        // so that onResponse can read it.
        if (arguments == null || !arguments.containsKey("movieItem")) return;

        descriptionView = (TextView) getView().findViewById(R.id.movie_info_description);

        movieItem = (FilmResult) arguments.getSerializable("movieItem");

        title = Html.fromHtml(movieItem.getFilm().getTitle());
        ((TextView) getView().findViewById(R.id.movie_info_title)).setText(title);
        ((TextView) getView().findViewById(R.id.country)).setText(movieItem.getFilm().getCountry());

        // A year of 0 leaves the year view untouched.
        if (movieItem.getFilm().getYear() != 0)
            ((TextView) getView().findViewById(R.id.year)).setText(String.valueOf(movieItem.getFilm().getYear()));

        ((TextView) getView().findViewById(R.id.genre)).setText(movieItem.getFilm().getGenre());
        ((TextView) getView().findViewById(R.id.director)).setText(movieItem.getFilm().getDirector());
        ((TextView) getView().findViewById(R.id.actors)).setText(movieItem.getFilm().getActors());
        ((TextView) getView().findViewById(R.id.scenario)).setText(movieItem.getFilm().getScenario());

        // A rating string of exactly "0.000" is not shown; the same rule holds for the second
        // rating.
        if (!movieItem.getFilm().getImdbRating().equals("0.000"))
            ((TextView) getView().findViewById(R.id.IMDB)).setText(movieItem.getFilm().getImdbRating());

        if (!movieItem.getFilm().getKinopoiskRating().equals("0.000"))
            ((TextView) getView().findViewById(R.id.kinopoisk)).setText(movieItem.getFilm().getKinopoiskRating());

        if (getView() != null)
        {
            // Gets movie poster.
            final ImageView imageView = (ImageView) getView().findViewById(R.id.poster);

            // The poster path arrives separately under "bitmap" and is prefixed with the host
            // string.
            ImageLoader.getInstance().displayImage(getString(R.string.host) + arguments.getString("bitmap"),
                    imageView,
                    UserSettings.getInstance().getDisplayOptions(),
                    UserSettings.getInstance().getLoadingListener());

            final SpannableString description = new SpannableString(Html.fromHtml(movieItem.getFilm().getDescription()));

            // IndentSpan receives the number of text lines beside the poster and the indent width.
            // For a poster 300 px high and a text size of 30 px, it gets round(300 / 30) = 10
            // lines and a width of 330 px.
            final float lineSpacing = descriptionView.getPaint().getTextSize();

            description.setSpan(new IndentSpan(Math.round(imageView.getHeight() / lineSpacing),
                            (int) (imageView.getHeight() * 1.1f)),
                    0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            descriptionView.setText(description);
        }

        // Adds movie series to layout.
        final LinearLayout series = (LinearLayout) getView().findViewById(R.id.series);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        int index = 0;

        for (MovieSeries movieSeries : movieItem.getFilm().getSeries())
        {
            View view = inflater.inflate(R.layout.series_list_item, null);
            ImageView type = (ImageView) view.findViewById(R.id.serie_type);

            String movieType = movieSeries.getType();

            // The type checks are independent and at most one matches; an unknown type leaves the
            // badge without a background.
            if (movieType.equals("fullhd"))
                type.setBackgroundResource(R.drawable.full_hd);

            if (movieType.equals("hd"))
                type.setBackgroundResource(R.drawable.hd);

            if (movieType.equals("dvd"))
                type.setBackgroundResource(R.drawable.dvd);

            if (movieType.equals("tv"))
                type.setBackgroundResource(R.drawable.tv);

            ((TextView) view.findViewById(R.id.serie_type_name)).setText(movieSeries.getName());

            // The divider is hidden only under the last row, and a single series is also the last
            // row.
            if (movieItem.getFilm().getSeries().size() == 1 || index == movieItem.getFilm().getSeries().size() - 1)
                view.findViewById(R.id.divider).setVisibility(View.GONE);

            series.addView(view);

            // The tag holds the series id, the film title and the film id, in that order; onClick
            // reads only the first entry.
            List<String> tagList = new ArrayList<>();
            tagList.add(String.valueOf(movieItem.getFilm().getSeries().get(index).getId()));
            tagList.add(movieItem.getFilm().getTitle());
            tagList.add(String.valueOf(movieItem.getFilm().getId()));

            view.setTag(tagList);
            view.setOnClickListener(this);

            index++;
        }

        series.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showMovieInfo();
    }

    @Override
    public void onResponse(Object data, String message)
    {
        if (!isAdded()) return;

        if (!message.isEmpty())
        {
            showToast(message, true);
            return;
        }

        final MovieLink movieLink = (MovieLink) data;

        if (movieLink == null)
        {
            showToast(getString(R.string.server_response_corr), true);
            return;
        }

        if (movieLink.getError() != null)
        {
            showToast(AppUtils.getErrorMessage(movieLink.getError(), getActivity()), true);
            return;
        }

        // A URL equal to "protected" ends here with a password message, and the stored protect
        // code is reset to an empty string.
        if (movieLink.getUrl().equals("protected"))
        {
            showToast(getString(R.string.password_required), true);
            UserSettings.getInstance().setProtectCode("");
            return;
        }

        // A value of 0, which is also the default when the key is missing, selects the built-in
        // player; any other value sends the stream to an external app.
        final int defaultPlayer = prefs.getInt("playerChosen", 0);

        // Every "/ts" is removed, then every backslash. For example, a\/b/ts becomes a/b.
        movieLink.setUrl(movieLink.getUrl().replace("/ts", "").replaceAll("\\\\", ""));

        if (defaultPlayer == 0)
        {
            Bundle bundle = new Bundle();
            bundle.putString("path", movieLink.getUrl());
            bundle.putString("info", title.toString());
            bundle.putBoolean("vod", true);

            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // The built-in player gets its arguments in a bundle under "channel", with vod set to
            // true.
            intent.putExtra("channel", bundle);
            startActivity(intent);
        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(movieLink.getUrl()), "video/*");
                intent.putExtra("itemTitle", title.toString());
                intent.putExtra("title", title.toString());
                startActivity(intent);
            }
            catch (Exception e)
            {
                showToast(getString(R.string.mx_player_url), false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.movie_info_layout, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Logger.debug("MovieInfoFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onClick(View view)
    {
        // Only series rows get this listener; the first tag entry is sent as "fileid".
        if (view.getTag() != null)
        {
            fileInfo = (List<String>) view.getTag();
            Map<String, String> parameters = new HashMap<>();
            parameters.put("fileid", fileInfo.get(0));
            // The reply goes to this fragment's onResponse, with the content type "vod".
            new LoadContentTask(getActivity(), this, parameters, "vod", true).execute();
        }
    }
}
