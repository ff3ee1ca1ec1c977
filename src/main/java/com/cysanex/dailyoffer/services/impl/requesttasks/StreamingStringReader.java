/*
 * Reads an HTTP GET response body into one string and unwraps gzip when the server declares it.
 * Read errors are logged and the text gathered so far is returned, so callers get an empty or
 * partial string rather than null.
 */
package com.cysanex.dailyoffer.services.impl.requesttasks;

import android.util.Log;

import com.sollavik.httprequesttask.HttpGetRequestTask;
import com.sollavik.httprequesttask.HttpRequestTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class StreamingStringReader extends HttpGetRequestTask<String> {

    private static final String TAG = StreamingStringReader.class.getName();

    public StreamingStringReader(URL url, HttpRequestTask.IHttpResponseCallback<String> backgroundCallback, HttpRequestTask.IHttpResponseCallback<String> foregroundCallback) {
        super(url, backgroundCallback, foregroundCallback);
    }

    @Override
    protected String process(HttpURLConnection urlConnection) {
        StringBuilder contentBuilder = new StringBuilder();

        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {

            in = urlConnection.getInputStream();
            // The comparison is exact and case-sensitive; a missing Content-Encoding header yields
            // null, which leaves the stream as it is.
            if ("gzip".equals(urlConnection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }

            // No charset is passed, so the bytes are decoded with the platform's default charset.
            isr = new InputStreamReader(in);
            br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                contentBuilder.append(line);
            }

        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            // Close quietly; any of these may still be null if opening failed.
            try {
                br.close();
            } catch (Exception ignored) {
            }
            try {
                isr.close();
            } catch (Exception ignored) {
            }
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }

        return contentBuilder.toString();
    }
}
