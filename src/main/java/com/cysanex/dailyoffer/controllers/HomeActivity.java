/*
 * Runs the home screen. Six buttons lead to item lists, shopping lists, the profile menu and the
 * stores map, and the background image comes from a stored home screen id that is refreshed from
 * the backend. onCreate sets up the image options, layout, button listeners, BugSense session and
 * background, requests a sync every time, and sends an analytics event when the intent marks a
 * notification launch. On every start, a connectivity check either starts the Xtify SDK on a
 * worker thread or shows a dialog that finishes the activity. LocationUtils.startGeofenceService
 * is called in both cases, and onDestroy cancels image work and closes the BugSense session.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.bugsense.trace.BugSenseHandler;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.location.LocationUtils;
import com.cysanex.dailyoffer.models.backend.HomeScreenImageResponse;
import com.cysanex.dailyoffer.services.IConnectivityService;
import com.cysanex.dailyoffer.sync.SyncClient;
import com.cysanex.dailyoffer.sync.SyncHelper;
import com.cysanex.dailyoffer.util.HomeScreenUtils;
import com.cysanex.dailyoffer.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xtify.sdk.api.XtifySDK;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra keys exposed for callers; FROMNOTIFICATION_KEY is read in onCreate as a boolean
     * that defaults to false.
     */
    public static final String OFFERID_KEY = "OFFERID";
    public static final String FROMNOTIFICATION_KEY = "FROMNOTIFICATION";

    private DisplayImageOptions mDisplayOptions;
    private static final String TAG = HomeActivity.class.getName();

    private ImageView mHomeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches images on disk and in memory, and shows the list background drawable both when
        // the URL is empty and when loading fails.
        this.mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.itemlist_background)
                .showImageOnFail(R.drawable.itemlist_background)
                .build();

        setContentView(R.layout.activity_home);

        mHomeImageView = (ImageView) findViewById(R.id.HOME_IV_BACKGROUND);

        // setupListeners needs the layout set above, and setupBackground needs mHomeImageView and
        // mDisplayOptions, both of which are assigned before these calls.
        setupRepository();
        setupListeners();
        setupBugSense();
        setupBackground();

        // Sync data always
        SyncHelper.requestManualSync(this);

        // Check if we started from notification and raise the appropriate analytics
        // event
        if (getIntent().getBooleanExtra(FROMNOTIFICATION_KEY, false)) {
            EasyTracker.getInstance(this).send(MapBuilder.createEvent("notification", "click", null, null).build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IConnectivityService connectivityService = Factory.createConnectivityService(this);
        // Checked on every start, not only at creation, so returning to the screen while offline
        // also shows the closing dialog.
        if (connectivityService.isNetworkAvailable()) {
            setupXtify();
        } else {
            showTerminationDialog();
        }
        // Runs whether or not the network is available.
        LocationUtils.startGeofenceService(this);
    }

    @Override
    protected void onDestroy() {
        // If any cleanup step throws, the exception is logged and the steps after it in this block
        // are skipped.
        super.onDestroy();
        try {
            ImageLoader.getInstance().cancelDisplayTask(mHomeImageView);
            ImageLoader.getInstance().clearMemoryCache();
            BugSenseHandler.flush(this);
            BugSenseHandler.closeSession(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();

        // The three item-list buttons open the same activity and differ only in the DATASOURCE
        // string. The other three open their own screens without arguments, and unknown ids do
        // nothing.
        switch (view.getId()) {
            case R.id.HOME_BT_FEATURED:
                arguments.putString("DATASOURCE", "datasource_featured");
                Util.startSimpleActivity(this, ItemListActivity.class, arguments);
                break;
            case R.id.HOME_BT_OFFERS:
                arguments.putString("DATASOURCE", "datasource_offers");
                Util.startSimpleActivity(this, ItemListActivity.class, arguments);
                break;
            case R.id.HOME_BT_FLYERS:
                arguments.putString("DATASOURCE", "datasource_flyers");
                Util.startSimpleActivity(this, ItemListActivity.class, arguments);
                break;
            case R.id.HOME_BT_SHOPPINGLISTS:
                Util.startSimpleActivity(this, ShoppingListListActivity.class);
                break;
            case R.id.HOME_BT_PROFILE:
                Util.startSimpleActivity(this, ProfileMenuActivity.class);
                break;
            case R.id.HOME_BT_STORES:
                Util.startSimpleActivity(this, StoresMapActivity.class);
                break;
            default:
                break;
        }
    }

    private void setupBackground() {
        final HomeScreenUtils utils = new HomeScreenUtils(this);
        // A previously stored id is shown at once, before the backend answers, so the last known
        // image appears without waiting.
        if (utils.hasHomeScreenImageId()) {
            String url = utils.getHomeScreenImageUrl();
            ImageLoader.getInstance().displayImage(url, mHomeImageView, mDisplayOptions);
        }
        // The backend answer decides which id is kept for next time; a failed request is ignored,
        // and whatever image is already shown stays.
        SyncClient.Provider.get().getHomescreens(new Callback<HomeScreenImageResponse>() {
            @Override
            public void success(HomeScreenImageResponse homeScreenImageResponse, Response response) {
                if (homeScreenImageResponse != null && homeScreenImageResponse.homeScreenId != null) {
                    // Only a hidden response whose id equals the stored one clears the stored id;
                    // any other response with an id, hidden or not, is stored and displayed.
                    // Example: with 7 stored, a hidden response for 7 clears it, while a hidden
                    // response for 8 stores 8. Clearing leaves the image already on screen as it
                    // is.
                    if (!(homeScreenImageResponse.hidden && utils.isHomeScreenImageId(homeScreenImageResponse.homeScreenId))) {
                        utils.setHomeScreenImageId(homeScreenImageResponse.homeScreenId);
                        String url = utils.getHomeScreenImageUrl();
                        ImageLoader.getInstance().displayImage(url, mHomeImageView, mDisplayOptions);
                    } else {
                        utils.clearHomeScreenImageId();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void setupXtify() {
        // Captured as final so that the anonymous thread can read the key strings.
        final Resources resources = this.getResources();
        // The SDK is started off the main thread; any exception is logged and the home screen
        // carries on.
        Thread xtifyThread = new Thread() {
            @Override
            public void run() {
                try {
                    XtifySDK.start(getApplicationContext(), resources.getString(R.string.xtify_app_key), resources.getString(R.string.gcm_project_number));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        };

        xtifyThread.start();
    }

    private void setupRepository() {
        // Util.syncAll runs only for notification launches, on top of the manual sync that
        // onCreate requests every time.
        if (Util.isFromNotification(this.getIntent())) {
            Util.syncAll(this);
        }
    }

    private void setupListeners() {
        int[] resourceIds = { R.id.HOME_BT_FEATURED, R.id.HOME_BT_OFFERS, R.id.HOME_BT_FLYERS, R.id.HOME_BT_SHOPPINGLISTS, R.id.HOME_BT_PROFILE, R.id.HOME_BT_STORES };
        for (int id : resourceIds) {
            View button = findViewById(id);
            // Buttons missing from the layout are skipped rather than failing.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    private void setupBugSense() {
        String apiKey = this.getResources().getString(R.string.bugsense_api_key);
        try {
            // A failure to set up the session is logged so the screen still opens.
            BugSenseHandler.initAndStartSession(this, apiKey);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showTerminationDialog() {

        // The dialog is not cancelable, so its button, which closes the dialog and finishes the
        // activity, is the only way to dismiss it.
        AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.no_connection_dlg_message)
                .setPositiveButton(R.string.no_connection_dlg_button_caption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        HomeActivity.this.finish();
                    }
                }).create();
        try {
            // An exception from show is logged instead of propagating out of onStart.
            dlg.show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
