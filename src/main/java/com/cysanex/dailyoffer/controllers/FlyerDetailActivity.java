/*
 * Shows a flyer, passed in as a parcelable intent extra, as a set of swipeable pages with one
 * fragment per page. onCreate rejects a missing or empty flyer. It then wires up a state-saving
 * pager adapter and a page listener that fades in a "page X of N" indicator on each page change
 * and fades it out a few seconds later. The listener needs mIndicator and mAdapter assigned before
 * it is built or first called, and the order of steps in onCreate ensures this. Leaving the screen
 * clears the shared image loader's memory cache.
 */
package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.WazaBe.HoloEverywhere.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.FlyerPage;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FlyerDetailActivity extends BaseActivity
{

    public static final String FLYER_KEY = "flyer";
    protected ViewPager mPager;
    protected ViewPager.OnPageChangeListener mOnPageChangeListener;
    protected FlyersPagerAdapter mAdapter;
    protected TextView mIndicator;
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyer_detail);
        Flyer flyer = getIntent().getParcelableExtra(FLYER_KEY);
        // A flyer with no pages would leave an empty pager, so the user gets a short error toast
        // and the activity closes. The return keeps the rest of setup from running after finish().
        if (flyer == null || flyer.getPages().size() == 0) {
            Toast.makeText(this, R.string.flyer_pages_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(flyer.getTitle());
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TextView) findViewById(R.id.indicator);
        // A zero-duration fade to alpha 0 starts the indicator hidden, so the first show animation
        // fades it in from nothing.
        ObjectAnimator.ofFloat(mIndicator, "alpha", 1.0f, 0.0f).setDuration(0).start();
        mAdapter = new FlyersPagerAdapter(flyer.getPages());
        mOnPageChangeListener = new OnFlyerPageChangeListener();
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        // Keeps one page on each side of the current one alive, so a neighbour's image can load
        // before it is swiped in.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);
        // setAdapter does not report the initial page to the listener, so this call shows the
        // indicator for page 1 straight away.
        mOnPageChangeListener.onPageSelected(0);
    }

    @Override
    protected void onDestroy() {
        // Only touches the loader once it has been configured.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action bar's home/up item closes this screen; any other item returns false so
            // that other handlers may take it.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    class FlyersPagerAdapter extends FragmentStatePagerAdapter
    {
        private List<FlyerPage> pages;

        FlyersPagerAdapter(List<FlyerPage> images) {
            super(getSupportFragmentManager());
            this.pages = images;
        }

        @Override
        public int getCount() {
            // A null page list counts as zero pages rather than failing.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created on demand; the state adapter may destroy off-screen ones and
            // recreate them later through this method.
            return FlyerPageFragment.newInstance(pages.get(position));
        }

    }

    class OnFlyerPageChangeListener extends ViewPager.SimpleOnPageChangeListener
    {
        /**
         * One sequence is reused for every page change: fade in over 300 ms, stay for 3000 ms,
         * then fade out over 300 ms, about 3.6 s in all.
         */
        private AnimatorSet set;

        OnFlyerPageChangeListener() {
            ValueAnimator show = ObjectAnimator.ofFloat(mIndicator, "alpha", 0.0f, 1.0f).setDuration(300);
            ValueAnimator hide = ObjectAnimator.ofFloat(mIndicator, "alpha", 1.0f, 0.0f).setDuration(300);
            hide.setStartDelay(3000);
            hide.setInterpolator(new AccelerateInterpolator());
            set = new AnimatorSet();
            set.playSequentially(show, hide);
        }

        @Override
        public void onPageSelected(int position) {
            // Cancelling first restarts the timing on each swipe, so swiping again within 3 s
            // keeps the indicator up instead of letting an older fade-out hide the new text.
            // Example: on the third of five pages the text is built from 3 and 5.
            set.cancel();
            String text = getString(R.string.flyer_indicator, position + 1, mAdapter.getCount());
            mIndicator.setText(text);
            set.start();
        }
    }

}
