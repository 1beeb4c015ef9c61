// Stand-in for the Baidu Cloud Push SDK (pushservice) com.baidu.android.pushservice.PushManager.
// No push service is reached. startWork answers as the service would after binding: it broadcasts a bind
// result (error code 0, ids made from this app's package name and the device's ANDROID_ID) with action
// com.baidu.android.pushservice.action.RECEIVE to the app's own package, where its PushMessageReceiver gets it.
// Notifications are never pushed, so setNotificationBuilder keeps nothing.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String pkg = context.getPackageName();
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(pkg);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushConstants.EXTRA_USER_ID, unsigned((pkg + "/" + androidId).hashCode()));
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, unsigned(String.valueOf(androidId).hashCode()));
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
    }

    private static String unsigned(int hash) {
        return String.valueOf(hash & 0xffffffffL);
    }
}
