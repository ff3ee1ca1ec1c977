/*
 * Configures the shared string reader with only the foreground callback and passes null for the
 * background one.
 */
package com.cysanex.dailyoffer.services.impl.requesttasks;

import com.sollavik.httprequesttask.HttpRequestTask;

import java.net.URL;

public class ReadStringRequest extends StreamingStringReader {

    public ReadStringRequest(URL url, HttpRequestTask.IHttpResponseCallback<String> foregroundCallback) {
        super(url, null, foregroundCallback);
    }
}
