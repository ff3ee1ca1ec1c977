/*
 * Checks barcode scanning end to end under Robolectric. Each test starts from a fresh app process
 * and gets a database with one empty shopping list, with the product catalogue loaded by running
 * its upgrade service by hand. The scan screen starts with a registered shadow camera, the preview
 * surface callbacks are fired directly, and a synthetic NV21 frame drawn from an EAN-13 bar
 * pattern goes to the camera's preview callback. The outcome shows as one of three images, which
 * waitForShown waits for, and the list's product ids are read back from the repository. The last
 * test registers no camera and expects the error dialog that closes the screen.
 */
package com.cysanex.dailyoffer.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.ScanActivity;
import com.cysanex.dailyoffer.controllers.ShoppingListDetailActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.impl.DbUpgradeService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 10: ScanActivity decodes camera preview frames (Robolectric's shadow camera) and adds the
 * product of the barcode to the shopping list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /** Product 1001 of the catalogue asset. */
    private static final String BREAD = "5200000010015";
    /** A valid EAN-13 (the writer adds the check digit) that no product has. */
    private static final String UNKNOWN = "520000099999";

    /**
     * Replaced in each test by the new process's application.
     */
    private Application app;
    /**
     * Set by seedAndCreateList; a test that skips it leaves this null.
     */
    private IDbRepository repository;

    @Before
    public void newProcess() {
        // Each test is a new run of the app: Factory's caches must not keep the last test's context.
        app = Host.newProcess();
    }

    @Test
    public void scannedBarcodeAddsProductToList() throws Exception {
        // The list and the catalogue must exist before the list screen opens, since the scan adds
        // to that list by id.
        int listId = seedAndCreateList();
        // The host's part: the device plays any sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        // Each created player is collected so the success sound can be checked as playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent open = new Intent().putExtra(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, listId);
        ActivityController<ShoppingListDetailActivity> detail =
                Robolectric.buildActivity(ShoppingListDetailActivity.class, open).setup();
        detail.get().findViewById(R.id.SHOPPINGLISTDETAIL_BT_SCAN).performClick();
        // The list screen is paused and stopped as when another screen covers it; bringing it back
        // later must show the new item.
        detail.pause().stop();
        // The scan intent is the one the list screen started, so it carries the list id.
        ScanActivity scan = startScan(shadowOf(detail.get()).getNextStartedActivity());
        Camera camera = openSurface(scan);

        feed(camera, BREAD);
        // A known barcode shows the success image, adds product 1001 once and plays one sound.
        waitForShown(scan, R.id.SCAN_IV_SUCCESS);
        assertEquals(Arrays.asList(1001), repository.getShoppingListById(listId).getProductIds());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The outcome image then hides again.
        waitForShown(scan, 0);

        // Back finishes the scan screen; the list screen, brought back through its lifecycle, then
        // shows one row.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scan.isFinishing());
        detail.restart().start().resume();
        assertEquals(1, detail.get().getListView().getAdapter().getCount());
    }

    @Test
    public void productAlreadyInListAndUnknownBarcode() throws Exception {
        int listId = seedAndCreateList();
        ShoppingList list = repository.getShoppingListById(listId);
        // The product is added before scanning, so the same barcode must report it as already in
        // the list instead of adding a duplicate.
        list.addProductId(1001);
        repository.save(list);
        ScanActivity scan = startScan(new Intent(app, ScanActivity.class)
                .putExtra(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, listId));
        Camera camera = openSurface(scan);

        feed(camera, BREAD);
        waitForShown(scan, R.id.SCAN_IV_ALREADYIN);
        waitForShown(scan, 0);
        // A barcode with no product shows the failure image and leaves the list unchanged.
        feed(camera, UNKNOWN);
        waitForShown(scan, R.id.SCAN_IV_FAILURE);
        assertEquals(Arrays.asList(1001), repository.getShoppingListById(listId).getProductIds());
    }

    @Test
    public void cameraThatCannotOpenShowsDialogAndFinishes() {
        // No camera info is registered and no list id is passed; bringing up the surface must then
        // lead to the camera error dialog.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        surfaceCreated(scan);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage().toString());
        // The positive button finishes the screen once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
    }

    /** Creates the database with one empty list, and runs the catalogue upgrade it starts as the host would. */
    private int seedAndCreateList() throws Exception {
        // Creating the repository and saving the first list opens the database; the upgrade
        // service started meanwhile is taken from the shadow's queue and run by hand.
        repository = Factory.createDbRepository(app);
        ShoppingList list = new ShoppingList();
        list.setName("Εβδομαδιαία");
        repository.save(list);
        Intent upgrade = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DbUpgradeService.class, upgrade).create().startCommand(0, 1);
        // The catalogue loads in the background, so the test waits until the bread barcode
        // resolves to a product.
        Host.waitFor(() -> repository.getProductByBarcode(BREAD) != null);
        return list.getId();
    }

    private ScanActivity startScan(Intent intent) {
        // Registers camera 0 so the activity can open a camera, and checks that the intent targets
        // the scan screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** The host's part: the preview surface comes up; returns the camera the activity opened. */
    private static Camera openSurface(ScanActivity scan) {
        surfaceCreated(scan);
        // Reads the activity's mCameraManager field and that object's camera field by reflection,
        // so renaming either field breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "mCameraManager"), "camera");
    }

    private static void surfaceCreated(ScanActivity scan) {
        SurfaceView surface = (SurfaceView) scan.findViewById(R.id.SCAN_SV_PREVIEW);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Copies the callback list before calling each one, so a callback that adds or removes
        // callbacks does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** One NV21 preview frame showing the EAN-13 barcode (black bars on white, neutral chroma). */
    private static void feed(Camera camera, String ean) throws Exception {
        // The bar pattern is drawn at the camera's own preview size, so it fills the whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width, size.height);
        // NV21 holds a luma plane of width × height bytes followed by interleaved chroma of half
        // that size; a 640 × 480 preview needs 307,200 + 153,600 = 460,800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no color; the loop below overwrites the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set bars become luma 0 (black) and spaces 255 (white); the byte cast stores 255
                // as -1, which is 255 read unsigned.
                nv21[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the activity registered.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Waits until only the given outcome image shows (0: none). */
    private static void waitForShown(ScanActivity scan, int shownId) {
        Host.waitFor(() -> {
            for (int id : new int[] {R.id.SCAN_IV_SUCCESS, R.id.SCAN_IV_ALREADYIN, R.id.SCAN_IV_FAILURE}) {
                // Each image must be visible exactly when its id is the awaited one; with 0 no id
                // matches, so all three must be hidden.
                if ((scan.findViewById(id).getVisibility() == View.VISIBLE) != (id == shownId)) {
                    return false;
                }
            }
            return true;
        });
    }
}
