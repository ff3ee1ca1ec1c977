/*
 * Draws a label in white bold sans-serif, centered on a round marker bitmap; setText stores the
 * label, and each build renders it on a fresh copy of the base image.
 */
package com.cysanex.dailyoffer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cysanex.dailyoffer.R;

public class ClusterMarkerIconBuilder {

	private Resources mResources;
	private Canvas mCanvas;
	private Paint mTextPaint;
	private float mTextScale;
	private String mText;
	private Bitmap mBase;
	
	public ClusterMarkerIconBuilder(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mResources = context.getResources();
		mTextScale = mResources.getDisplayMetrics().scaledDensity;
		mCanvas = new Canvas();

		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// 20 times scaledDensity, so the label follows the user's font size setting.
		mTextPaint.setTextSize(20 * mTextScale);
		
		mBase = BitmapFactory.decodeResource(mResources, R.drawable.marker_cluster_round);	
	}

	public ClusterMarkerIconBuilder setText(String text) {
		mText = text;
		return this;
	}

	public Bitmap build() {

		// A mutable copy is needed to draw on and keeps the decoded base untouched for later
		// builds.
		Bitmap bm = mBase.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas.setBitmap(bm);

		// Center the text vertically around the bitmap's middle
		float textHeight = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		float x = bm.getWidth() * 0.5f;
		// ascent is negative and descent positive, so textHeight is minus half the glyph height;
		// ascent -30 and descent 8 give -11, so a 100 px tall bitmap gets baseline y = 61.
		float y = bm.getHeight() * 0.5f - textHeight;

		mCanvas.drawText(mText, x, y, mTextPaint);

		return bm;
	}
	
}
