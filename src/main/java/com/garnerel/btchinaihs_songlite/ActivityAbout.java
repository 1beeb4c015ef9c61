/*
 * Shows an about screen with the installed version name and buttons that open web pages, a social
 * page or a share screen. Each button first passes Config's fast-double-click check and plays a
 * click sound before acting. onStart shows a loading dialog that a worker thread closes at once
 * through the handler. The resume and pause callbacks report the "about" page's start and end to
 * the analytics agent.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;
import com.galrolor.config.Config;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class ActivityAbout extends AppCompatActivity implements View.OnClickListener{
    Dialog dialog;
    /**
     * Dismisses the loading dialog on message 0, unless the screen has already been destroyed.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            if (msg.what == 0) {
                dialog.dismiss();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_about);
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        init();
    }
    /**
     * Registers all six buttons with this listener and labels the version as the AboutV string
     * followed by the installed versionName.
     */
    void init() {
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_Bting)).setOnClickListener(this);
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_English)).setOnClickListener(this);
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_Leisure)).setOnClickListener(this);
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_NotEnglish)).setOnClickListener(this);
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_Sian)).setOnClickListener(this);
        ((Button) UI.findViewById(ActivityAbout.this, R.id.A_Share)).setOnClickListener(this);
        ((TextView) UI.findViewById(ActivityAbout.this, R.id.AboutV)).setText(getString(R.string.AboutV) + _loadVersionName());
    }
    @Override
    public void onClick(View v) {
        // Every branch follows the same pattern of fast-press check, sound, then action; only the
        // target differs.
        if (v.getId() == R.id.A_Bting) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                OpenUrl("http://www.vendor.example");
            }
        } else if (v.getId() == R.id.A_English) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                OpenUrl("http://m.vendor.example/apple.net/products_android/man/cn/intro.html");
            }
        } else if (v.getId() == R.id.A_Leisure) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                OpenUrl("http://m.vendor.example/apple.net/products_android/english/cn/intro.html");
            }
        } else if (v.getId() == R.id.A_NotEnglish) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                OpenUrl("http://m.vendor.example/apple.net/products_android/child/cn/intro.html");
            }
        } else if (v.getId() == R.id.A_Sian) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                OpenUrl("http://weibo.com/exampleaccount");
            }
        } else if (v.getId() == R.id.A_Share) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.click);
                // Passes "-1" for the image flag and the link.
                OpenShare("-1", getString(R.string.app_name), getString(R.string.share_fx), "-1");
            }
        }
    }

    public void OpenUrl(String url) {
        // Prefers the stock Android browser activity. Where that package is absent, any browser
        // opens the page.
        LogDialog.OpenUrl(this, url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The worker thread only posts message 0, so the dialog closes as soon as the main thread
        // handles it.
        dialog = LogDialog.Dialoging(ActivityAbout.this, getString(R.string.MegTitle));//生成一个加载对话框
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }).start();
        // Turns on the analytics agent's debug mode on every start.
        MobclickAgent.setDebugMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("about");
        MobclickAgent.onResume(this);
    }

    /**
     * The first Back press is always consumed; the screen closes only when it is not a fast double
     * press. Repeats and other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        int repeatCount = event.getRepeatCount();//默认为0，重复次数
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {//重复按键次数为0，即当前为第一次按下
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActivityAbout.this, R.raw.blister);
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("about");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //比较服务器版本号与当前版本号
    void Version() {
        if (Config.isNetworkInfo(ActivityAbout.this)) {
            String[] Data = null;
            if (Data != null) {
                int versionCode = Integer.parseInt(Data[3]);//获得服务器版本号
                if (_loadCode() < versionCode) {
                }
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws.
     */
    public int _loadCode() {
        int VCode = 0;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            VCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VCode;
    }

    /**
     * Returns the installed versionName; "1.1" is returned only when the package lookup throws.
     */
    public String _loadVersionName() {
        String versionName = "1.1";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Hands the title, text and link to WXEntryActivity as extras. The "img" extra is always "-1"
     * whatever isImg holds, and "code" is always "code_meg".
     */
    public void OpenShare(String isImg, String title, String txt, String link) {
        Intent share = new Intent(ActivityAbout.this, WXEntryActivity.class);
        share.putExtra("title", title);
        share.putExtra("txt", txt);
        share.putExtra("url", link);
        share.putExtra("img", "-1");
        share.putExtra("code", "code_meg");
        startActivity(share);
    }
}
