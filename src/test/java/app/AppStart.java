/*
 * Starts real activities under Robolectric's native graphics and drives them to the sign-in form,
 * the channel list and a film's details, saving each screen as a PNG. Each test lays the window
 * out at 480 by 800, draws it to a bitmap and asserts more than two distinct colours, a sign that
 * more than a blank background was drawn. Sign-in and list loads go to the stub server that
 * AppTestCase starts before each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import data.ApiClient;
import tv.brivira.activity.AccountActivity;
import tv.brivira.activity.FragmentTabsPager;
import tv.gudzontv.mobile.R;

/**
 * Starts the app in its host and saves what the screens show in target/screens. The README's start
 * command runs signInScreen against a stub server started apart (-Dstub.url=...).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    private static Bitmap save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs give every saved screen the same 480 by 800 size, whatever the host's
        // default display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first save. Its result is ignored because it is
        // false when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
        return bitmap;
    }

    private static int colours(Bitmap bitmap) {
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        // Sampling every fourth pixel in each direction reads 120 by 200, or 24000, of the 384000
        // pixels.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        return seen.size();
    }

    @Test
    public void signInScreen() throws Exception {
        // A stub.url system property points the test at a server started outside it; otherwise the
        // in-process stub is used.
        ApiClient.baseUrl = System.getProperty("stub.url", stub.url());
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is true only when the view and every parent are visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_hint).isShown() ? View.VISIBLE : View.GONE);
        assertTrue("text is drawn", colours(save(activity, "sign-in")) > 2);
    }

    @Test
    public void channelListScreen() throws Exception {
        signIn("demo", "demo123");
        FragmentTabsPager activity = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        // The list loads off the main thread, so waitFor runs the main looper until the adapter
        // reports three groups.
        waitFor("the channels", () -> ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                activity.findViewById(R.id.tv_exp_list)).getRefreshableView().getExpandableListAdapter().getGroupCount() == 3);
        assertTrue(colours(save(activity, "channels")) > 2);
    }

    @Test
    public void filmDetailsScreen() throws Exception {
        signIn("demo", "demo123");
        FragmentTabsPager activity = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after the page switch lets the pager create its second fragment, which is then
        // taken by index.
        android.support.v4.app.Fragment video = activity.getSupportFragmentManager().getFragments().get(1);
        ListView genres = ((PullToRefreshListView) video.getView().findViewById(R.id.genres_list)).getRefreshableView();
        // Waiting for more than three genres makes sure position 3, clicked next, exists.
        waitFor("the genres", () -> genres.getAdapter().getCount() > 3);
        genres.performItemClick(null, 3, 0);
        waitFor("the films", () -> video.getChildFragmentManager().findFragmentById(R.id.genres_fragment) instanceof app.ui.MoviesFragment);
        ListView films = ((PullToRefreshListView) video.getChildFragmentManager().findFragmentById(R.id.genres_fragment)
                .getView().findViewById(R.id.movies_list)).getRefreshableView();
        films.performItemClick(null, 1, 0);
        // The details fragment replaces the film list in the same container, so the wait checks
        // that container's fragment type.
        waitFor("the details", () -> video.getChildFragmentManager().findFragmentById(R.id.genres_fragment) instanceof app.ui.MovieInfoFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(colours(save(activity, "film")) > 2);
    }
}
