/*
 * Loads the image whose URL comes in the intent into a touch-zoomable view, using the shared
 * ImageLoader with memory and disk caching. When the screen is destroyed it cancels any load still
 * pending. The action bar's home button closes the screen.
 */
package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Shows the image of the "extra_image_url" extra over the whole screen, zoomable.
 */
public class FullScreenImageActivity extends BaseActivity
{
	private static final String IMAGEURL_KEY = "extra_image_url";

	private ImageViewTouch mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);

		mImage = (ImageViewTouch) findViewById(R.id.FULLSCREENIMAGE_IV_IMAGE);
		// The image starts scaled to fit the view, and the user zooms from there.
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		// If the extra is absent, getStringExtra gives null, and that null is what the loader
		// receives as the URL.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra(IMAGEURL_KEY), mImage, options);
	}

	@Override
	protected void onDestroy()
	{
		// mImage stays null if onCreate stopped before the view was found. Cancelling keeps a
		// pending load from targeting the view of a destroyed screen.
		if (mImage != null)
		{
			ImageLoader.getInstance().cancelDisplayTask(mImage);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home is enabled in BaseActivity; here it just finishes this screen, returning to the one
		// below it.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
