/*
 * Sends a form-encoded POST body and returns the response text. The method and headers are set in
 * configureConnection, because they cannot change once process starts writing the body. process
 * writes the body first, then reads either the normal or the error stream depending on the status
 * code, and joins the lines. An I/O failure is logged, and whatever text was read up to then is
 * returned, which may be empty.
 */
package com.cysanex.dailyoffer.services.impl.requesttasks;

import android.util.Log;

import com.sollavik.httprequesttask.HttpRequestTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * POSTs the form-encoded params to the URL. The status code and the body, also that of an error
 * status, reach the callback on the UI thread.
 */
public class CreateUserRequest extends HttpRequestTask<String> {

    private static final String TAG = CreateUserRequest.class.getName();

    private final String mParams;

    public CreateUserRequest(URL url, String params, HttpRequestTask.IHttpResponseCallback<String> foregroundCallback) {
        super(url, null, foregroundCallback);
        mParams = params;
    }

    @Override
    protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException {
        super.configureConnection(urlConnection);
        urlConnection.setRequestMethod("POST");
        // Without doOutput, getOutputStream in process throws instead of opening the request body.
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
    }

    @Override
    protected String process(HttpURLConnection urlConnection) {
        StringBuilder contentBuilder = new StringBuilder();
        BufferedReader br = null;

        try {
            OutputStream out = urlConnection.getOutputStream();
            // mParams must already be form-encoded (key=value&...); it is sent unchanged, encoded
            // in CHARSET.
            out.write(mParams.getBytes(CHARSET));
            out.close();

            // Error statuses carry their body on the error stream.
            InputStream in = (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST)
                    ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in, CHARSET));
                String line;
                // readLine drops the line breaks, so a multi-line body comes back as one joined
                // line.
                while ((line = br.readLine()) != null) {
                    contentBuilder.append(line);
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            try {
                br.close();
            } catch (Exception ignored) {
            }
        }

        return contentBuilder.toString();
    }
}
