/*
 * Runs one HTTP request off the UI thread as an AsyncTask and passes the parsed result and status
 * code to two optional callbacks. doInBackground opens the connection and lets configureConnection
 * set it up. The subclass's process then reads the response, and the status code is recorded and
 * logged with the elapsed time before the connection is disconnected. The background callback runs
 * on the worker thread, then onPostExecute passes the same values to the foreground callback on
 * the UI thread. Errors are logged rather than thrown, so both callbacks still run.
 */
package com.sollavik.httprequesttask;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public abstract class HttpRequestTask<T> extends AsyncTask<Void, Void, T>
{
    public static interface IHttpResponseCallback<T>
    {
        /**
         * The code is 0 on a fresh task when the request failed before a status was read. The
         * response is null when process did not return.
         */
        void onResponseReady(int responseCode, T response);
    }

    public static final String CHARSET = "UTF-8";
    private static final String TAG = HttpRequestTask.class.getName();
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 10000;

    private final IHttpResponseCallback<T> _bkCallback;
    private final IHttpResponseCallback<T> _fgCallback;
    private final URL _url;
    /**
     * Set in doInBackground and read again in onPostExecute. It stays 0 if an exception occurs
     * before the status is read.
     */
    private int _responseCode;

    public HttpRequestTask(URL url, IHttpResponseCallback<T> bkCallback, IHttpResponseCallback<T> fgCallback)
    {
        if( url == null )
        {
            throw new IllegalArgumentException("url cannot be null");
        }

        if( bkCallback == null )
        {
            Log.w(TAG, "background callback is null");
        }

        if( fgCallback == null )
        {
            Log.w(TAG, "foreground callback is null");
        }

        _url = url;
        _bkCallback = bkCallback;
        _fgCallback = fgCallback;
    }

    @Override
    protected T doInBackground(Void... ts)
    {
        T response = null;
        HttpURLConnection urlConnection = null;
        try
        {
            long timeStart = System.currentTimeMillis();

            urlConnection = (HttpURLConnection) _url.openConnection();
            // Setup must come before process, because HttpURLConnection rejects method and header
            // changes once it is connected.
            configureConnection( urlConnection );
            response = process(urlConnection);
            _responseCode = getResponseCode(urlConnection);

            long duration = System.currentTimeMillis() - timeStart;
            logResponse(urlConnection, duration);
        }
        catch (Exception e)
        {
            // Any failure ends here, including timeouts, a failing process and a non-401
            // IOException from getResponseCode. Execution then continues to the callbacks with
            // whatever values were gathered.
            Log.e( TAG, e.getMessage(), e);
        }
        finally
        {
            if( urlConnection != null )
            {
                urlConnection.disconnect();
            }
        }

        // This runs after disconnect and on the background thread, so the callback must not touch
        // views.
        if( _bkCallback != null )
        {
            _bkCallback.onResponseReady(_responseCode, response);
        }

        return response;
    }


    @Override
    protected void onPostExecute(T response)
    {
        if( _fgCallback != null )
        {
            _fgCallback.onResponseReady(_responseCode, response);
        }
    }

    /**
     * Subclasses read the configured connection here and build the result. That value is passed to
     * both callbacks.
     */
    protected abstract T process(HttpURLConnection urlConnection);

    /**
     * Overrides must call super to keep the 15-second connect timeout, the 10-second read timeout
     * and the charset header.
     */
    protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException
    {
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        urlConnection.setReadTimeout(READ_TIMEOUT_MS);
        urlConnection.setRequestProperty("Accept-Charset", CHARSET);
    }

    private int getResponseCode(HttpURLConnection urlConnection) throws IOException
    {
        int code;
        try
        {
            code = urlConnection.getResponseCode();
        }
        catch( IOException e )
        {
            // Some implementations throw instead of returning 401 on a missing authentication challenge
            String eMsg = e.getMessage();
            if( eMsg != null && eMsg.contains("authentication challenge") )
            {
                code = HttpURLConnection.HTTP_UNAUTHORIZED;
            }
            else
            {
                // Other I/O errors propagate to the catch in doInBackground, leaving the stored
                // code unchanged.
                throw e;
            }
        }

        return code;
    }

    private void logResponse(HttpURLConnection urlConnection, long duration) throws IOException
    {
        StringBuilder msg = new StringBuilder();
        // Reached only after _responseCode is set, so an exception while logging is caught in
        // doInBackground without losing the code.
        msg.append("Request: (url: ").append(_url.toString())
                .append(", method: ").append(urlConnection.getRequestMethod()).append(") - ")
            .append("Response: (code: ").append( getResponseCode(urlConnection) )
                .append(", message: ").append(urlConnection.getResponseMessage()).append(") - ")
            .append("Duration: ").append(duration).append("msecs");

        Log.i(TAG, msg.toString());
    }
}
