package com.garnerel.btchinaihs_songlite.baidu;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 百度推送接收器: records the bind result. The log ends with "userId=<id>", which the next
 * ActivityMain.onResume uploads.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
                + " channelId=" + channelId + " requestId=" + requestId + " userId=" + userId;
        Utils.setLogText(context, responseString);
        Utils.logStringCache = responseString;
    }
}
