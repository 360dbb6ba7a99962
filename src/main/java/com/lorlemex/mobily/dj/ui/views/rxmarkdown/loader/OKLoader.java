/*
 * Picks a source by URI scheme and returns the whole content as a byte array. http and https go
 * through a blocking OkHttp call, a string with no scheme is read as a local file path, and any
 * other scheme is opened through the ContentResolver.
 */
package com.lorlemex.mobily.dj.ui.views.rxmarkdown.loader;

import android.content.Context;
import android.net.Uri;

import com.yydcdut.markdown.loader.MDImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Loads markdown images: http(s) URLs with OkHttp, plain file paths from disk and other URIs
 * (content:, file:, android.resource:) through the ContentResolver.
 */
public class OKLoader implements MDImageLoader {
    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();

    public OKLoader(Context context) {
        mContext = context;
    }

    @Override
    public byte[] loadSync(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Request request = new Request.Builder().url(url).build();
            // Try-with-resources closes the response and releases its connection. A status outside
            // 2xx becomes an IOException such as "HTTP 404 for <url>".
            try (Response response = mClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body().bytes();
            }
        }
        InputStream stream = scheme == null
                ? new FileInputStream(url)
                : mContext.getContentResolver().openInputStream(uri);
        try (BufferedSource source = Okio.buffer(Okio.source(stream))) {
            return source.readByteArray();
        }
    }
}
