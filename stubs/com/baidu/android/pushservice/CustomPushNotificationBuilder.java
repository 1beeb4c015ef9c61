// Stand-in for the Baidu Cloud Push SDK (pushservice) com.baidu.android.pushservice.CustomPushNotificationBuilder:
// the look of pushed notifications. No notification is ever pushed here, so the settings are not kept.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

    public CustomPushNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
    }

    public void setNotificationFlags(int flags) {
    }

    public void setNotificationDefaults(int defaults) {
    }

    public void setStatusbarIcon(int icon) {
    }

    public void setLayoutDrawable(int drawableId) {
    }

    public void setNotificationSound(String sound) {
    }
}
