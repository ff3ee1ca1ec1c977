/*
 * Configures the shared string reader with only the background callback and passes null for the
 * foreground one.
 */
package com.cysanex.dailyoffer.services.impl.requesttasks;

import com.sollavik.httprequesttask.HttpRequestTask;

import java.net.URL;

public class BackgroundReadStringRequest extends StreamingStringReader {

    public BackgroundReadStringRequest(URL url, HttpRequestTask.IHttpResponseCallback<String> backgroundCallback) {
        super(url, backgroundCallback, null);
    }
}
