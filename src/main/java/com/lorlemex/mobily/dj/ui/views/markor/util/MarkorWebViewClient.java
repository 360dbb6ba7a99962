package com.lorlemex.mobily.dj.ui.views.markor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links tapped in a note outside the app instead of inside the web view.
 */
public class MarkorWebViewClient extends WebViewClient {

    private final Activity mActivity;

    public MarkorWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
