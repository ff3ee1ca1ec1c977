// Stand-in for ZXing's Android client CaptureActivityHandler: keeps the preview running, decodes each
// preview frame with zxing core on a decode thread and hands results to the client on the main thread.
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.zenrotia.barcodescanner.IScanClient;
import com.zenrotia.barcodescanner.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes preview frames on a decode thread and replies on the main looper, each reply asking for
 * the next frame until quitSynchronously stops it.
 */
public final class CaptureActivityHandler extends Handler {
	private final IScanClient client;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running;

	public CaptureActivityHandler(IScanClient client, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager,
			ViewfinderView viewfinderView) {
		super(Looper.getMainLooper());
		this.client = client;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					Result result = decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					Message reply = (result != null)
						? CaptureActivityHandler.this.obtainMessage(R.id.decode_succeeded, result)
						: CaptureActivityHandler.this.obtainMessage(R.id.decode_failed);
					reply.sendToTarget();
				}
			}
		};

		running = true;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode_succeeded) {
			client.onResultReady((Result) message.obj);
		}
		// Unlike ZXing's client, which stops asking after a success until the preview restarts, a
		// success here asks for the next frame.
		if (message.what == R.id.decode_succeeded || message.what == R.id.decode_failed) {
			// Keep scanning: ask for the next frame.
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/** Stops the preview and the decode thread, and drops results not yet delivered. */
	public void quitSynchronously() {
		running = false;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Continue shutting down.
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private static Result decode(MultiFormatReader reader, byte[] data, int width, int height) {
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			// Decodes the whole frame, unlike ZXing's client, which decodes only the framing
			// rectangle.
			PlanarYUVLuminanceSource source =
				new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
