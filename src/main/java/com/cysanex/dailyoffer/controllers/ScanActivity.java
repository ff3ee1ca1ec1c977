/*
 * Shows a camera preview and decodes barcodes through the zxing CameraManager and
 * CaptureActivityHandler, which report back through the IScanClient callbacks. Each decoded text
 * is looked up in the repository, and a matching product is added to the shopping list named by
 * the intent extra "shoppinglist_id". The camera is opened either in onResume, when the surface
 * survived a pause, or in surfaceCreated, and mHasSurface decides which. After each processed
 * result, a sound and one outcome image are shown. MessageToaster keeps mIsToasting set for
 * mFoundPeriod milliseconds, so results are ignored until the state returns to SCANNING.
 */
package com.cysanex.dailyoffer.controllers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.barcodescanner.IScanClient;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.ISoundPlayer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.AmbientLightManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * This activity opens the camera and does the decoding on a separate thread.
 * Once the decoding phase is done, either a success or an error is notified
 * to the real scanner client via {@link IScanClient}.
 * 
 */
public final class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, IScanClient {
	private static final String TAG = ScanActivity.class.getName();
	
	/**
	 * SCANNING hides all outcome images; each other state makes exactly one of them visible in
	 * updateUI.
	 */
	private static enum State {
		SCANNING,
		SUCCESS, 
		ALREADY_IN, 
		FAILURE
	}
	
	/**
	 * True between surfaceCreated and surfaceDestroyed, and read by onResume and onPause to pick
	 * camera setup and callback cleanup.
	 */
	private boolean mHasSurface;
	private InactivityTimer mInactivityTimer;
	private ShoppingList mShoppingList;
	private ISoundPlayer mSoundPlayer;
	private IDbRepository mRepository;
	private State mState;
	/**
	 * Milliseconds, read from a resource, that an outcome stays on screen while new results are
	 * dropped.
	 */
	private int mFoundPeriod;
	private AmbientLightManager mAmbientLightManager;
	private ImageView mImageDebugPort;
	private TextView mTextDebugPort;
	private CameraManager mCameraManager;
	/**
	 * Set in processResult and cleared in onPostExecute, both on the UI thread; while true,
	 * onResultReady discards results.
	 */
	private boolean mIsToasting;
	/**
	 * Null while paused; onResume clears it so that initCamera builds a new handler for the new
	 * CameraManager.
	 */
	private CaptureActivityHandler mHandler;
	private ViewfinderView mOverlay;
	private Collection<BarcodeFormat> mDecodeFormats;
	private Map<DecodeHintType,?> mDecodeHints;
	

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        // Keeps the display awake for the whole scanning session.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);

        mHasSurface = false;
        mInactivityTimer = new InactivityTimer(this);
        mAmbientLightManager = new AmbientLightManager(this);
        
        // Database access.
        mRepository = Factory.createDbBackend(getApplicationContext());
        mSoundPlayer = Factory.createSoundPlayer(this);
        // Stays null if the extra or the lookup fails, and processResult then ignores every
        // barcode.
        mShoppingList = getShoppingList(mRepository);
        
        mFoundPeriod = getResources().getInteger(R.integer.scan_messagewaittime);
    	mState = State.SCANNING;
    	
    	mTextDebugPort = (TextView)findViewById(R.id.SCAN_TV_DEBUGPORT);
    	mImageDebugPort = (ImageView)findViewById(R.id.SCAN_IV_DEBUGPORT);
    }

	@Override
    protected void onResume() {
        super.onResume();

        // CameraManager is created on each resume, not in onCreate().
        mCameraManager = new CameraManager(getApplication());

        mOverlay = (ViewfinderView) findViewById(R.id.SCAN_VF_OVERLAY);
        if (mOverlay != null) {
        	mOverlay.setCameraManager(mCameraManager);
        }

        mHandler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.SCAN_SV_PREVIEW);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (mHasSurface) {
          // The activity was paused but not stopped, so the surface still exists. 
        	// Therefore surfaceCreated() won't be called, so init the camera here.
        	initCamera(surfaceHolder);
        } else {
          // Install the callback and wait for surfaceCreated() to init the camera.
        	surfaceHolder.addCallback(this);
        	// Push buffers are required for camera preview on older Android releases and are
        	// ignored on newer ones.
        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mAmbientLightManager.start(mCameraManager);
        mInactivityTimer.onResume();

        // Passed to the handler built in initCamera, which runs only after this reset.
        mDecodeFormats = null;
    }

	@Override
    protected void onPause() {
        // The decoding handler is stopped before the driver closes, because its decode thread
        // still uses the camera.
        if (mHandler != null) {
        	mHandler.quitSynchronously();
        	mHandler = null;
        }
        mInactivityTimer.onPause();
        mAmbientLightManager.stop();
        mCameraManager.closeDriver();
        // The callback was installed by onResume only in this case, and removing it keeps the next
        // resume from registering it twice.
        if (!mHasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.SCAN_SV_PREVIEW);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		mInactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;

			default:
				return false;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
				
			// The volume keys switch the torch on and off instead of changing the volume.
			case KeyEvent.KEYCODE_VOLUME_UP:
				mCameraManager.setTorch(true);
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mCameraManager.setTorch(false);
				break;
	
			// These keys are consumed, so they get no default handling while scanning.
			case KeyEvent.KEYCODE_CAMERA:
	        case KeyEvent.KEYCODE_FOCUS:
	        	break;
	        	
			default:
				return super.onKeyDown(keyCode, event);
		  }
		
			return true;
	}

    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here, and initCamera then throws IllegalStateException.
        if (holder == null) {
        	Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // A repeated callback does not open the camera a second time.
        if (!mHasSurface) {
        	mHasSurface = true;
        	initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	// The next onResume will wait for surfaceCreated instead of opening the camera directly.
    	mHasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// Do nothing.
    }

	@Override
	public void onResultReady(Result result) {
		// Every callback counts as activity for the timer, including results that are dropped
		// below.
		mInactivityTimer.onActivity();
		
		if ((result == null) || (mIsToasting)) {
			return;
		}
		
		String barcodeText = result.getText();
		logResult(barcodeText);
		processResult(barcodeText);
	}

	/**
	 * The first time it's called, this method create the handler that does
	 * the barcode decoding as well.
	 * The same handler could not be created at {@link #onCreate(Bundle)} time, as
	 * the relevant objects must first be opened, which happen inside onResume().
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
    	if (surfaceHolder == null) {
    		throw new IllegalStateException("No SurfaceHolder provided");
    	}
    	
    	// An open camera means setup already ran for this resume, so a late surface callback is
    	// ignored.
    	if (mCameraManager.isOpen()) {
    		Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
    		return;
    	}
    	
    	try {
    		mCameraManager.openDriver(surfaceHolder);
    		// Built once per resume, because onResume nulls mHandler and onPause quits and clears
    		// it.
    		if (mHandler == null) {
    			mHandler = new CaptureActivityHandler(this, mDecodeFormats, mDecodeHints, 
    																						null, mCameraManager, mOverlay);
    		}
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    		// Any failure to open the driver ends in a dialog that closes the activity.
    		displayFrameworkBugMessageAndExit();
    	}
	}

    private void displayFrameworkBugMessageAndExit() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.app_name));
    	builder.setMessage(getString(R.string.msg_camera_framework_bug));
    	// The same FinishListener handles both the button and a cancel, so the activity finishes
    	// either way.
    	builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
    	builder.setOnCancelListener(new FinishListener(this));
    	builder.show();
    }

	@Override
	public void onDebuggingSnipReady(Bitmap bitmap) {
		// The debug image is shown only when the layout contains the view.
		if ((mImageDebugPort == null) || (bitmap == null)) {
			return;
		}
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		mImageDebugPort.setBackgroundDrawable(bitmapDrawable);
	}
	
	private ShoppingList getShoppingList(IDbRepository repository) {
		ShoppingList result = null;
		try {
			// If there are no extras, the call below throws, the exception is swallowed and null
			// is returned.
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt yields 0 when the key is absent, so the repository is then asked for
			// list 0.
			int listId = extras.getInt("shoppinglist_id");
			
			result = repository.getShoppingListById(listId);
		} catch (Exception e) {
			// Do nothing and let the caller make a decision.
		}
		
		return result;
	}
	
	private void updateUI() {
		View target = this.findViewById(R.id.SCAN_IV_SUCCESS);
		View alreadyInTarget = this.findViewById(R.id.SCAN_IV_ALREADYIN);
		View notFoundTarget = findViewById(R.id.SCAN_IV_FAILURE);
		// Each view is optional; a missing one is skipped rather than failing.
		if (target != null) {
			target.setVisibility(mState == State.SUCCESS ? View.VISIBLE : View.GONE);
		}
		if (notFoundTarget != null) {
			notFoundTarget.setVisibility(mState == State.FAILURE ? View.VISIBLE : View.GONE);
		}
		if (alreadyInTarget != null) {
			alreadyInTarget.setVisibility(mState == State.ALREADY_IN ? View.VISIBLE : View.GONE);
		}
	}
	
	private void logResult(String barcodeText) {
		Log.i(TAG, String.format("QR Text: %s", barcodeText));
		// Output in user-space, if the debug port is available.
		if (mTextDebugPort != null) {
			mTextDebugPort.setText(barcodeText);
		}
	}
	
	private void processResult(String barcodeText) {
		// Without text or a list, no outcome is shown and no toaster starts, so mIsToasting stays
		// false.
		if ((barcodeText == null) || (mShoppingList == null)) {
			return;
		}
		
		// The wall-clock time of the synchronous lookup on the UI thread is logged for profiling.
		long tStart = System.currentTimeMillis();
		Product product = mRepository.getProductByBarcode(barcodeText);
		long tStop = System.currentTimeMillis();
		
		long msecs = tStop - tStart;
		Log.i(TAG, String.format("Barcode query time: %d msecs", msecs));
		
		if (product != null) {
			int productId = product.getId();
			// A product already in the list gives ALREADY_IN, and the list is not saved again.
			if (mShoppingList.getProductIds().contains(productId) == false) {
				mShoppingList.addProductId(productId);
				// The list is saved at once after each add, so a scanned item persists even if the
				// activity closes.
				mRepository.save(mShoppingList);
				mSoundPlayer.play(com.cysanex.dailyoffer.R.raw.success);
				mState = State.SUCCESS;
			}
			else {
				mSoundPlayer.play(com.cysanex.dailyoffer.R.raw.alreadyin);
				mState = State.ALREADY_IN;
			}
		} else {
			mSoundPlayer.play(com.cysanex.dailyoffer.R.raw.fail);
			mState = State.FAILURE;
		}
		
		// The state is shown before mIsToasting is set; both happen on the UI thread, so no result
		// can slip between them.
		updateUI();
		MessageToaster toaster = new MessageToaster();
		mIsToasting = true;
		toaster.execute();
	}
	
	/*
	 * Private inner classes.
	 */
	private class MessageToaster extends AsyncTask<Void, Void, Void> {

		/**
		 * Waits off the UI thread; for example, with mFoundPeriod 2000, a success image stays up
		 * and scans are ignored for about two seconds.
		 */
		@Override
		protected Void doInBackground(Void ... params) {
			try {
				Thread.sleep(mFoundPeriod);
			} catch (InterruptedException e) {
				// An interrupted wait is only logged, and onPostExecute still resets the state.
				Log.e(TAG, e.getMessage(), e);
			}
			
			return null;
		}
		
		protected void onPostExecute(Void params) {
			// Back to SCANNING, which hides all three outcome images. Cleared here, on the UI
			// thread and after the reset, so a new result is not hidden at once; this also runs
			// when the sleep is interrupted.
			mState = State.SCANNING;
			updateUI();
			mIsToasting = false;
		}
		    
	}
}
