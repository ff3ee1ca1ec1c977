/*
 * Application setup that configures the shared Universal Image Loader singleton once per process,
 * before any screen uses it.
 */
package com.cysanex.dailyoffer.controllers;

import com.WazaBe.HoloEverywhere.app.Application;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class CarrefourApp extends Application 
{
	@Override
	public void onCreate() 
	{
		super.onCreate();
		initImageLoader();
	}
	
	private void initImageLoader() 
    {
		// isInited keeps the singleton from being initialised a second time.
		if (!ImageLoader.getInstance().isInited())
		{
			int cacheSize = 50 * 1024 * 1024; 
		    DisplayImageOptions option = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).build();
	        File usbCacheDirectory = getExternalCacheDir();
	        // Falls back to internal cache storage with a 15 MB limit when external storage is
	        // absent or not writable; otherwise the limit is 50 MB.
	        if (usbCacheDirectory == null || !usbCacheDirectory.canWrite())
	        {
	        	usbCacheDirectory = getCacheDir();
	        	cacheSize = 15 * 1024 * 1024;
	        }
	        // Images are cached in memory and on disc by default, with a quarter of the app's
	        // maximum heap for the memory cache and two loader threads.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(option).discCache(new TotalSizeLimitedDiscCache(usbCacheDirectory, cacheSize)).memoryCacheSizePercentage(25).threadPoolSize(2).build();
	        ImageLoader.getInstance().init(config);
		}
    }
}
