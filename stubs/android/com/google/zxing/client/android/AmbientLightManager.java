// Stand-in for ZXing's Android client AmbientLightManager. The app has no automatic-torch setting, so it
// never switches the torch from the light sensor: start and stop do nothing.
package com.google.zxing.client.android;

import android.content.Context;

import com.google.zxing.client.android.camera.CameraManager;

public final class AmbientLightManager {
	public AmbientLightManager(Context context) {
	}

	public void start(CameraManager cameraManager) {
	}

	public void stop() {
	}
}
