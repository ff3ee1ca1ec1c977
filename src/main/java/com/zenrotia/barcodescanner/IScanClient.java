/*
 * Callback contract for a scanner client, which receives decoded ZXing results and debugging
 * bitmap snips.
 */
package com.zenrotia.barcodescanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IScanClient
{
    void onResultReady(Result result);
    void onDebuggingSnipReady(Bitmap snip);
}
