/*
 * Listens for the system broadcast that closes system dialogs and reads its "reason" extra. For
 * "homekey" it calls the listener's onHomePressed, and for "recentapps" it calls
 * onHomeLongPressed. startWatch registers the receiver on the given context. The listener is read
 * on each broadcast, so it can be set before or after startWatch.
 */
package com.galrolor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键: the system closes its dialogs with reason "homekey" (Home) or "recentapps" (long press).
 */
public class HomeWatcher {

    private final Context mContext;
    private OnHomePressedListener mListener;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts with no reason, or arriving while no listener is set, are ignored, as
                // are any other reasons.
                if (mListener == null || reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
