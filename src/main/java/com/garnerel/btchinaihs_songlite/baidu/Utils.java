package com.garnerel.btchinaihs_songlite.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送: the bind log of the push receiver and the push settings in the manifest.
 */
public class Utils {

    // The last bind log; ActivityMain uploads the userId it ends with.
    public static String logStringCache = "";

    private static final String PREFS = "push";
    private static final String KEY_LOG = "log_text";

    // 读取保存的绑定日志, "" when none
    public static String getLogText(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOG, "");
    }

    // 保存绑定日志
    public static void setLogText(Context context, String text) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_LOG, text).commit();
    }

    // 取得 application 的 meta-data 字符串, null when absent
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
