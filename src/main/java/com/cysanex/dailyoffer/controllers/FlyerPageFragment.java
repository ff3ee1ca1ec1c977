/*
 * Displays one flyer page image in a zoomable view and reports loading state through progress and
 * error overlays. The page travels in the fragment arguments and is read in onCreate. Once the
 * view exists, its URL is handed to the image loader, with this fragment as the loading listener.
 * The listener callbacks switch the overlays, enable zoom only after a successful load, and on
 * failure arm a retry button that starts the same load again. A delayed runnable on mHandler swaps
 * the progress text to a slow-loading message; the failure, success and cancel callbacks and
 * onDestroy all remove it.
 */
package com.cysanex.dailyoffer.controllers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.WazaBe.HoloEverywhere.sherlock.SFragment;
import com.WazaBe.HoloEverywhere.widget.Button;
import com.WazaBe.HoloEverywhere.widget.TextView;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.FlyerPage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class FlyerPageFragment extends SFragment implements ImageLoadingListener
{

    /**
     * Argument key under which newInstance stores the page and onCreate reads it back.
     */
    public static String KEY_FLYER_PAGE = "flyer_page";

    private ImageViewTouch mImage;
    private View mError;
    private Button mRetryButton;
    private TextView mErrorText;
    private View mProgress;
    private TextView mProgressText;
    private FlyerPage mFlyerPage;
    private Handler mHandler = new Handler();

    /**
     * The page goes into the arguments bundle rather than a field, so it is restored when the
     * framework recreates the fragment.
     */
    public static FlyerPageFragment newInstance(FlyerPage page) {
        FlyerPageFragment frag = new FlyerPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FLYER_PAGE, page);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlyerPage = getArguments().getParcelable(KEY_FLYER_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flyer, container, false);
        mImage = (ImageViewTouch) view.findViewById(R.id.image);
        mError = view.findViewById(R.id.error);
        mRetryButton = (Button) view.findViewById(R.id.retry_button);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mProgress = view.findViewById(R.id.progress);
        mProgressText = (TextView) view.findViewById(R.id.progress_text);
        mError.setVisibility(View.GONE);
        // The error text resource is parsed as HTML, so any markup in it is rendered.
        mErrorText.setText(Html.fromHtml(getString(R.string.flyer_page_error)));
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Runs after onCreateView, so mImage and the overlays exist when the first listener
        // callback arrives.
        ImageLoader.getInstance().displayImage(mFlyerPage.getImageUrl(getActivity()), mImage, this);
    }

    @Override
    public void onDestroy() {
        // Drops the pending slow-loading runnable and any running load, so neither touches views
        // after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mImage != null) {
            ImageLoader.getInstance().cancelDisplayTask(mImage);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mProgressText.setText(R.string.flyer_page_progress_normal);
        mProgress.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        // If loading is still running after 10000 ms, the progress text switches to the slow
        // message. The failure, success and cancel callbacks remove this runnable first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressText.setText(R.string.flyer_page_progress_slow);
            }
        }, 10000);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
        mHandler.removeCallbacksAndMessages(null);
        // Zoom stays off while only the error overlay is showing.
        mImage.setScaleEnabled(false);
        // The retry click reuses this fragment as the listener, so a new attempt goes through
        // onLoadingStarted and resets the overlays.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImage != null) {
                    ImageLoader.getInstance().displayImage(mFlyerPage.getImageUrl(getActivity()), mImage, FlyerPageFragment.this);
                }
            }
        });
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mHandler.removeCallbacksAndMessages(null);
        // Pinch zoom is enabled only once a bitmap has actually been displayed.
        mImage.setScaleEnabled(true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mHandler.removeCallbacksAndMessages(null);
        mImage.setScaleEnabled(false);
    }

}
