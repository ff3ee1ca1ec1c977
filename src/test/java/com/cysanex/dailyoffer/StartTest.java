/*
 * Runs the app's launch path under Robolectric with native graphics. It finds the launcher
 * activity through the package manager and checks that it finishes after starting HomeActivity. It
 * then builds that home screen and gathers the visible non-empty texts from its view tree. Finally
 * it renders the screen to a 480x800 bitmap and saves it as a PNG. The stub backend is started
 * first, so network calls made during startup reach it.
 */
package com.cysanex.dailyoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.dailyoffer.controllers.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the manifest's launcher activity, against the stub backend, opens the home screen.
 * Robolectric does the host's part: it follows the started activity and idles the main looper.
 * Writes target/home-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        TestBackend.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cysanex.dailyoffer");
        // Going through the launch intent checks the manifest's launcher entry rather than a
        // hard-coded class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // setup runs create through resume, so by this point the launcher has already started the
        // next screen and finished.
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs work posted to the main looper, such as callbacks of background loads, before the
        // view tree is read.
        ShadowLooper.idleMainLooper();

        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // At least six visible texts are required; the list itself is the failure message, so a
        // failure shows what was found.
        assertTrue(texts.toString(), texts.size() >= 6);

        // Exact specs fix the tree's size; without measure and layout the views stay 0x0 and draw
        // nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen (" + png.getAbsolutePath() + "): " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
