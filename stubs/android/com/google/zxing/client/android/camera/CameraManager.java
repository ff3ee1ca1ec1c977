// Stand-in for ZXing's Android client CameraManager: opens the device camera through android.hardware.Camera,
// runs its preview and hands single preview frames (NV21) to a Handler.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera frameCamera) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null && camera != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
	}

	/** Opens the camera and shows its preview on the holder; throws when the device has no usable camera. */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			if (Camera.getNumberOfCameras() == 0) {
				throw new IOException("No camera on this device");
			}
			Camera opened = Camera.open();
			if (opened == null) {
				throw new IOException("Camera could not be opened");
			}
			camera = opened;
		}
		camera.setPreviewDisplay(holder);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			previewHandler = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	/** The next preview frame goes to handler as message (arg1 width, arg2 height, obj the NV21 bytes). */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
