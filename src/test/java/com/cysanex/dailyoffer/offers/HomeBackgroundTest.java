/*
 * Tests the home screen's background. The image id stored in the default shared preferences must
 * show at once and then be replaced by the server's current home screen. A hidden flag on the
 * stub's second home-screen entry must clear the stored id only when it names that entry. An image
 * is identified by checking that the view's bitmap is among the Universal Image Loader memory
 * cache's bitmaps for the stub's URL of that id.
 */
package com.cysanex.dailyoffer.offers;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the home screen's background image follows the server's current home screen (home-2). */
@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundTest {
    /**
     * The same preference key the home screen reads its stored id from and writes the server's
     * current id to.
     */
    private static final String KEY = "home_screen_image_id";

    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void storedImageShowsAtOnceAndTheServersCurrentOneReplacesIt() {
        ImageView first = background();
        // The first start must end with home-2 both stored and shown.
        Host.waitFor(() -> stored("home-2") && shows(first, "home-2"));

        mPreferences.edit().putString(KEY, "home-1").commit();
        ImageView next;
        // The lock makes the stub's answer wait, so the new background can only have started from
        // the stored home-1.
        synchronized (TestBackend.get()) {
            next = background();
            // Loading, or already shown when an earlier test left home-1 in the image cache.
            assertTrue(String.valueOf(ImageLoader.getInstance().getLoadingUriForView(next)).startsWith(url("home-1") + "_")
                    || shows(next, "home-1"));
        }
        Host.waitFor(() -> stored("home-2") && shows(next, "home-2"));
    }

    /** A hidden flag clears the stored id only when it is for that id. */
    @Test
    public void hiddenHomeScreenClearsOnlyTheStoredId() {
        // Entry index 1 is home-2, so a stored home-2 is cleared, while a stored home-1 is left to
        // the usual update, which again ends at home-2.
        hide(true);
        try {
            mPreferences.edit().putString(KEY, "home-2").commit();
            background();
            Host.waitFor(() -> !mPreferences.contains(KEY));
            mPreferences.edit().putString(KEY, "home-1").commit();
            background();
            Host.waitFor(() -> stored("home-2"));
        } finally {
            // Restored in finally, because the stub's data is shared with the tests that run after
            // this one.
            hide(false);
        }
    }

    private static void hide(boolean hidden) {
        synchronized (TestBackend.get()) {
            // The stub reads this data while serving, so it is changed only under the backend's
            // lock.
            TestBackend.get().data("homescreens").get(1).getAsJsonObject().addProperty("hidden", hidden);
        }
    }

    /** Opens the home screen and returns its background. */
    private static ImageView background() {
        // Each call builds and starts a new HomeActivity; earlier ones are not destroyed.
        return (ImageView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.HOME_IV_BACKGROUND);
    }

    private boolean stored(String id) {
        return id.equals(mPreferences.getString(KEY, null));
    }

    /** The image of the stub's resource for a home screen id (type 7). */
    private static String url(String id) {
        return System.getProperty("dailyoffer.backend") + "/rest/api/v4/resource?id=" + id + "&type=7";
    }

    private static boolean shows(ImageView view, String id) {
        // Shown means the view holds a bitmap drawable whose bitmap is one of those the memory
        // cache keeps for that id's URL.
        return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtil.findCachedBitmapsForImageUri(url(id),
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
