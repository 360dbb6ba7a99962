package com.lorlemex.mobily.dj.ui.views.markor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives results that other parts of the app send as local broadcasts.
 */
public class ShareUtil {

    private final Context mContext;

    public ShareUtil(Context context) {
        mContext = context;
    }

    /**
     * Calls back for each intent with one of the actions; with autoUnregister, only for the first.
     */
    public void receiveResultFromLocalBroadcast(final ReceiverCallback callback, final boolean autoUnregister,
                                                String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (autoUnregister) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                }
                callback.onReceive(intent, this);
            }
        }, filter);
    }

    public interface ReceiverCallback {
        void onReceive(Intent data, BroadcastReceiver receiver);
    }
}
