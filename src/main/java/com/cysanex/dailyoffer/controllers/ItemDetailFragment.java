/*
 * Shows one item's detail: image, title, date range and description, all taken from the fragment
 * arguments under the keys declared here. prepareDecorView inflates the layout and fills each part
 * in its own guarded step, storing the image view and URL. onViewCreated then starts the image
 * load with a placeholder. Tapping the image opens FullScreenImageActivity for the same URL, and
 * onDestroyView cancels any load still pending for the view.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.WazaBe.HoloEverywhere.sherlock.SFragment;
import com.WazaBe.HoloEverywhere.widget.TextView;
import com.WazaBe.HoloEverywhere.widget.ViewGroup;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemDetailFragment extends SFragment
{

    /**
     * Argument keys callers use to fill the bundle; the two time values are read as longs and the
     * rest as strings.
     */
    public static final String DESCRIPTION_KEY = "item_description";
    public static final String TITLE_KEY = "item_title";
    public static final String STARTTIME_KEY = "item_starttime";
    public static final String ENDTIME_KEY = "item_endtime";
    public static final String IMAGEURL_KEY = "item_imageurl";
    public static final String THUMBURL_KEY = "item_thumburl";
    public static final String LINK_KEY = "item_linkurl";
    private DisplayImageOptions mDisplayOptions;
    private static final String TAG = ItemDetailFragment.class.getName();
    private ImageView mImageView;
    private String mImageUrl;

    public ItemDetailFragment() {
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Images are cached in memory and on disk, and a placeholder shows while one is loading.
        mDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.list_icon_placeholder).build();
    }

    @Override
    public void onDestroyView() {
        // Null when prepareDecorView never reached the image view; otherwise the pending load is
        // cancelled so it does not write into a discarded view.
        if (mImageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
        }
        super.onDestroyView();
    }

    @Override
    protected View prepareDecorView(final View bodyView) {
        // Inflate the layout for this fragment
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_item_detail, (ViewGroup) bodyView, false);

        // Each step catches its own exceptions, so a missing view or a null arguments bundle only
        // logs a warning and the remaining steps still run.
        Bundle arguments = getArguments();
        // Must run before onViewCreated, which uses the image view and URL stored here.
        trySetupImage(view, arguments);
        trySetupTitle(view, arguments);
        trySetupDates(view, arguments);
        trySetupDescription(view, arguments);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, mDisplayOptions);
    }

    private void trySetupDescription(View decorView, Bundle arguments) {
        try {
            TextView descriptionTextView = (TextView) decorView.findViewById(R.id.ITEMDETAIL_TV_DESCRIPTION);
            String description = arguments.getString(DESCRIPTION_KEY);
            descriptionTextView.setText(description);
        } catch (Exception e) {
            Log.w(TAG, "Failed to set description");
        }
    }

    private void trySetupDates(View decorView, Bundle arguments) {
        try {
            TextView datesTextView = (TextView) decorView.findViewById(R.id.ITEMDETAIL_TV_DATES);
            // Bundle.getLong returns 0 for a missing key, so an absent time is formatted from the
            // value 0 rather than failing.
            long startTime = arguments.getLong(STARTTIME_KEY);
            long endTime = arguments.getLong(ENDTIME_KEY);
            // Both times go through the same formatter and are joined, start first and end second,
            // by a fixed separator literal.
            String dateText = Util.unixTimestampToLongString(startTime) + " έως " + Util.unixTimestampToLongString(endTime);
            datesTextView.setText(dateText);
        } catch (Exception e) {
            Log.w(TAG, "Failed to set dates");
        }
    }

    private void trySetupTitle(View decorView, Bundle arguments) {
        try {
            TextView titleTextView = (TextView) decorView.findViewById(R.id.ITEMDETAIL_TV_TITLE);
            String title = arguments.getString(TITLE_KEY);
            titleTextView.setText(title);
            // Title text that does not fit is cut off at its end with an ellipsis.
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e1) {
            Log.w(TAG, "Failed to set title");
        }
    }

    private void trySetupImage(View decorView, Bundle arguments) {
        try {
            mImageView = (ImageView) decorView.findViewById(R.id.ITEMDETAIL_IV_IMAGE);
            mImageUrl = arguments.getString(IMAGEURL_KEY);
            // The listener reads mImageUrl when tapped and passes it to the viewer as the
            // extra_image_url extra.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getSupportActivity(), FullScreenImageActivity.class).putExtra("extra_image_url", mImageUrl));
                }
            });
        } catch (Exception e) {

            Log.w(TAG, "Failed to set image");
        }

    }
}
