// Stand-in for ZXing's Android client ViewfinderView: an overlay over the camera preview that dims the
// area outside a centred scanning window while the camera is open.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {
	private final Paint maskPaint = new Paint();
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x60000000);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null || !cameraManager.isOpen()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int left = width / 8, right = width - left, top = height / 4, bottom = height - top;
		canvas.drawRect(0, 0, width, top, maskPaint);
		canvas.drawRect(0, top, left, bottom, maskPaint);
		canvas.drawRect(right, top, width, bottom, maskPaint);
		canvas.drawRect(0, bottom, width, height, maskPaint);
	}
}
