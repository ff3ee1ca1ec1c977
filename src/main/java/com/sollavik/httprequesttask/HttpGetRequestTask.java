/*
 * Fixes the request method of HttpRequestTask to GET. It calls the parent configuration first, so
 * the base timeouts and charset header still apply. Subclasses still supply process to read the
 * response.
 */
package com.sollavik.httprequesttask;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public abstract class HttpGetRequestTask<T> extends HttpRequestTask<T>
{

    public HttpGetRequestTask(URL url, IHttpResponseCallback<T> bkCallback, IHttpResponseCallback<T> fgCallback)
    {
        super(url, bkCallback, fgCallback);
    }

    @Override
    protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException
    {
        super.configureConnection(urlConnection);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
    }
}
