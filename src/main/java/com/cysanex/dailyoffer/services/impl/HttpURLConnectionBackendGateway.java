/*
 * Sends backend requests over HTTP: each public method asks the IBackendUrlGenerator for a URL and
 * starts an asynchronous request task. That task's result reaches the caller's callback through
 * CallbackAdapter as a response code and body, not as a return value. The eight data fetchers,
 * offers through homeScreenImage, pass their lastUpdateTime to the generator and start a
 * BackgroundReadStringRequest. user instead builds a URL-encoded parameter string and starts a
 * CreateUserRequest. On a setup failure, user reports HTTP_CONFLICT (409) with a null body, while
 * the fetchers only log, so their callback then never fires.
 */
package com.cysanex.dailyoffer.services.impl;

import android.util.Log;

import com.cysanex.dailyoffer.services.IBackendGateway;
import com.cysanex.dailyoffer.services.IBackendUrlGenerator;
import com.cysanex.dailyoffer.services.impl.requesttasks.BackgroundReadStringRequest;
import com.cysanex.dailyoffer.services.impl.requesttasks.CreateUserRequest;
import com.cysanex.dailyoffer.services.impl.requesttasks.ReadStringRequest;
import com.sollavik.httprequesttask.HttpRequestTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpURLConnectionBackendGateway implements IBackendGateway {
    
    private static final String TAG = HttpURLConnectionBackendGateway.class.getName();

	private final IBackendUrlGenerator mUrlGenerator;
	
	public HttpURLConnectionBackendGateway(IBackendUrlGenerator generator) {
	    mUrlGenerator = generator;
	}
    
    @Override
    public void user(String deviceId, String email, String loyaltyCard,
    		String phoneNumber, boolean subscribe, IBackendResponseCallback callback) {
        try {
        	URL url = mUrlGenerator.user();
            HttpRequestTask.IHttpResponseCallback<String> cb =
                    new CallbackAdapter(callback);

            String params = String.format("deviceId=%s&email=%s&loyalty_card=%s&newsletter=%s", 
            		URLEncoder.encode(deviceId, "UTF-8"), 
            		URLEncoder.encode(email, "UTF-8"), 
            		URLEncoder.encode(loyaltyCard, "UTF-8"), 
            		subscribe ? "true" : "false");
            
            // telephone is sent only when non-empty; a null phoneNumber throws here and also ends
            // in the 409 callback.
            if (phoneNumber.length() > 0) {
            	params += "&telephone=" + URLEncoder.encode(phoneNumber, "UTF-8");
            }
            
            CreateUserRequest request = new CreateUserRequest(url, params, cb);
            
            request.execute();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            
            if (callback != null) {
            	// 409 with a null body stands for any failure before the request was started.
            	callback.onResponseReady(HttpURLConnection.HTTP_CONFLICT, null);
            }
        }
    }

    @Override
    public void offers(long lastUpdateTime, IBackendResponseCallback callback) {
        // Only the URL differs between the fetchers; each goes through the same background request
        // path.
        URL url = mUrlGenerator.offers(lastUpdateTime);
        
        launchBackgroundReadStringRequest(url, callback);
    }

    @Override
    public void featured(long lastUpdateTime, IBackendResponseCallback callback) {
        URL url = mUrlGenerator.featured(lastUpdateTime);

        launchBackgroundReadStringRequest(url, callback);
    }

	@Override
	public void flyers(long lastUpdateTime, IBackendResponseCallback callback) {
		URL url = mUrlGenerator.flyers(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	@Override
	public void coupons(long lastUpdateTime, IBackendResponseCallback callback) {
		URL url = mUrlGenerator.coupons(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	@Override
	public void categories(long lastUpdateTime, IBackendResponseCallback callback) {
		URL url = mUrlGenerator.categories(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	@Override
	public void products(long lastUpdateTime, IBackendResponseCallback callback) {
		URL url = mUrlGenerator.products(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	@Override
	public void promoCategories(long lastUpdateTime,
			IBackendResponseCallback callback) {
		URL url = mUrlGenerator.promoCategories(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	@Override
	public void homeScreenImage(long lastUpdateTime,
			IBackendResponseCallback callback) {
		URL url = mUrlGenerator.homeScreenImage(lastUpdateTime);
		
        launchBackgroundReadStringRequest(url, callback);
	}

	private void launchReadStringRequest(URL url, IBackendResponseCallback callback) {
        try {
            CallbackAdapter cb = new CallbackAdapter(callback);
            ReadStringRequest request = new ReadStringRequest(url, cb);
            
            request.execute();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
	}

	private void launchBackgroundReadStringRequest(URL url, IBackendResponseCallback callback) {
        try {
            CallbackAdapter cb = new CallbackAdapter(callback);
            BackgroundReadStringRequest request = 
                    new BackgroundReadStringRequest(url, cb);
            
            request.execute();
        } catch (Exception e) {
            // Failures creating or starting the task are logged only, and the callback is not
            // called, so the caller receives no response.
            Log.e(TAG, e.getMessage(), e);
        }
	}

    /**
     * Adapts the request library's callback type to IBackendResponseCallback and drops the result
     * when no callback was given, so callers may pass null.
     */
    private static class CallbackAdapter implements HttpRequestTask.IHttpResponseCallback<String> {
        
        private final IBackendResponseCallback mCallback;
        
        CallbackAdapter(IBackendResponseCallback callback) {
            mCallback = callback;
        }
        
        @Override
        public void onResponseReady(int responseCode, String response) {
            if (mCallback != null) {
                mCallback.onResponseReady(responseCode, response);
            }
        }
        
    }

}
