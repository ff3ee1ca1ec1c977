/*
 * Tests the flyer detail pager. It checks the page indicator, the image load with zoom, the
 * slow-load text after ten seconds, the error view with retry, and a flyer without pages closing
 * with a toast. The stub backend's data is edited under its lock, so one page's image is unknown
 * to the server during the first request and known again before the retry. page finds a page
 * fragment by its image URL. loaded checks for an image, the private zoom flag read by reflection,
 * and hidden progress and error views.
 */
package com.cysanex.dailyoffer.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.FlyerDetailActivity;
import com.cysanex.dailyoffer.controllers.FlyerPageFragment;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.models.FlyerPage;
import com.google.gson.JsonObject;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubbackend.StubBackend;

/** Job 5: the flyer detail pager. */
@RunWith(RobolectricTestRunner.class)
public class FlyerDetailTest {

    @Test
    public void pagesLoadWithIndicatorSlowTextErrorAndRetry() {
        ItemListActivity flyers = App.openList(App.launch(), R.id.HOME_BT_FLYERS);
        App.tap(flyers, 0);
        FlyerDetailActivity detail = Host.startNext(flyers, FlyerDetailActivity.class);
        // The indicator is looked up from the window's decor view rather than the activity's
        // content view.
        assertEquals("Σελίδα 1 από 3", text(detail.getWindow().getDecorView(), R.id.indicator));
        // The first page must finish loading before the pager is moved.
        Host.waitFor(() -> loaded(page(detail, "fl-1-p1")));
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Σελίδα 2 από 3", text(detail.getWindow().getDecorView(), R.id.indicator));

        // The second flyer's first page is missing on the server until the retry.
        StubBackend backend = TestBackend.get();
        JsonObject missing;
        FlyerDetailActivity second;
        // While this block holds the backend's lock the stub's answers wait, so the page stays in
        // its loading state for both text checks.
        synchronized (backend) {
            missing = backend.data("flyers").get(1).getAsJsonObject().getAsJsonArray("pages").get(0).getAsJsonObject();
            // The synced flyer still names fl-2-p1, so its image request finds no such page on the
            // server until the id is set back.
            missing.addProperty("id", "fl-2-p1-missing");
            App.tap(flyers, 1);
            second = Host.startNext(flyers, FlyerDetailActivity.class);
            assertEquals("Φόρτωση…", text(page(second, "fl-2-p1"), R.id.progress_text));
            // Advancing the main looper's clock by ten seconds switches the progress text to the
            // slow-load message.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("Η φόρτωση αργεί, παρακαλώ περιμένετε…", text(page(second, "fl-2-p1"), R.id.progress_text));
        }
        // Once the lock is released the failed request must show the error view and hide the
        // progress view.
        Host.waitFor(() -> page(second, "fl-2-p1").findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(second, "fl-2-p1").findViewById(R.id.progress).getVisibility());
        synchronized (backend) {
            missing.addProperty("id", "fl-2-p1");
        }
        // The id is already restored, so the retry must end with a loaded page.
        page(second, "fl-2-p1").findViewById(R.id.retry_button).performClick();
        Host.waitFor(() -> loaded(page(second, "fl-2-p1")));

        // The third flyer has no pages: its detail activity must finish at once and toast the
        // reason.
        App.tap(flyers, 2);
        assertTrue(Host.startNext(flyers, FlyerDetailActivity.class).isFinishing());
        assertEquals("Το φυλλάδιο δεν έχει σελίδες.", ShadowToast.getTextOfLatestToast());
    }

    /** The view of the page whose image is the stub's resource for the page id. */
    private static View page(FlyerDetailActivity detail, String pageId) {
        // The trailing & keeps ids apart that share a prefix, e.g. "id=fl-2-p1&" does not match a
        // URL with "id=fl-2-p1-missing&"; a page the pager has not created yet fails the assert.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlyerPageFragment && ((FlyerPage) fragment.getArguments()
                    .getParcelable(FlyerPageFragment.KEY_FLYER_PAGE)).getImageUrl(detail).contains("id=" + pageId + "&")) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + pageId);
    }

    /** The page shows its image, zoomable, with neither progress nor error. */
    private static boolean loaded(View page) {
        ImageViewTouch image = (ImageViewTouch) page.findViewById(R.id.image);
        try {
            // mScaleEnabled is a private field of ImageViewTouch, read by reflection to tell
            // whether zoom is enabled on the shown image.
            Field zoom = ImageViewTouch.class.getDeclaredField("mScaleEnabled");
            zoom.setAccessible(true);
            return image.getDrawable() != null && zoom.getBoolean(image)
                    && page.findViewById(R.id.progress).getVisibility() == View.GONE
                    && page.findViewById(R.id.error).getVisibility() == View.GONE;
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of reading as not loaded.
            throw new AssertionError(e);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
