/*
 * Sends the launcher badge broadcast for this app: the count, the package name and the class of
 * the activity the package launches, so a launcher that listens for this action can mark that
 * icon.
 */
package com.galrolor.badger;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标: the launcher badge broadcast.
 */
public class ShortcutBadger {

    public static void applyCount(Context context, int count) {
        String pkg = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", pkg);
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
