/*
 * Shows the prose index page in a WebView and turns taps on its links into navigation. onCreate
 * shows a wait dialog and starts a worker thread that fetches the page text from Html.getProseData
 * into htmlStr and then posts message 0. mHandler runs on the main thread: it wraps that text with
 * MakeHtml, loads it into the WebView and dismisses the dialog. The WebViewClient intercepts every
 * link, so p::id opens ActivityProseDesc and au::id opens PoresAuthor. Config.isFastDoubleClick
 * filters both link taps and the back key.
 */
package com.garnerel.btchinaihs_songlite.prose;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class ActivityPores extends AppCompatActivity {
    Html html = null;
    Dialog dialog;
    /**
     * Filled by the worker thread and read by mHandler only after message 0 arrives, so the
     * handler never reads it before the fetch has finished.
     */
    String htmlStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pores);
        SysApplication.getinstance().AddActivity(this);
		/* 屏幕计数器 + 1 */
        Config.GGINDEX = Config.GGINDEX + 1;
        html = new Html(ActivityPores.this);
        // The WebView is set up before the load starts, so the link handler is already in place
        // when the page is loaded.
        init();
        // Wait Cur
        dialog = LogDialog.Dialoging(ActivityPores.this,
                getString(R.string.MegTitle));
        dialog.show();
        /* 读取数据 */
        new Thread(new Runnable() {
            public void run() {
                htmlStr = html.getProseData();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @SuppressLint("JavascriptInterface")
    void init() {
        ((WebView) UI.findViewById(this, R.id.WebData))
                .setBackgroundColor(Color.parseColor("#ffffff"));
        ((WebView) UI.findViewById(this, R.id.WebData))
                .setWebChromeClient(new WebChromeClient() {
                });
        ((WebView) UI.findViewById(this, R.id.WebData)).getSettings()
                .setJavaScriptEnabled(true);
        ((WebView) UI.findViewById(this, R.id.WebData))
                .setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        if (!Config.isFastDoubleClick()) {
                            Config.playMusic(ActivityPores.this, R.raw.click);
                            // Links are split on "::". For p::12 the parts are p and 12, so
                            // OpenDesc("12") runs; au::5 leads to OpenAuthor("5"); any other
                            // prefix does nothing.
                            String[] u = url.split("::");
                            if (u[0].equals("p")) {
                                OpenDesc(u[1]);
                            } else if (u[0].equals("au")) {
                                OpenAuthor(u[1]);
                            }
                        }
                        // Always true, so the WebView never navigates to the link itself, even
                        // when the tap was dropped as a fast double click.
                        return true;
                    }
                });
    }

    /**
     * Created as a field during construction on the main thread, so it is bound to the main looper
     * and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        public void handleMessage(Message msg) {
            // The fetch can finish after the screen is gone; the views and the dialog are then
            // left alone.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                ((WebView) UI.findViewById(ActivityPores.this, R.id.WebData))
                        .loadDataWithBaseURL("about:blank",
                                html.MakeHtml(htmlStr), "text/html", "UTF-8",
                                "");
                dialog.dismiss();
            }
        }

        ;
    };

    /**
     * 打开诗词内容
     */
    public void OpenDesc(String PID) {
        Intent i = new Intent(ActivityPores.this, ActivityProseDesc.class);
        i.putExtra("pid", PID);
        startActivity(i);
    }

    /**
     * 作者信息
     */
    public void OpenAuthor(String AID) {
        Intent i = new Intent(ActivityPores.this, PoresAuthor.class);
        i.putExtra("aid", AID);
        startActivity(i);
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        int repeatCount = event.getRepeatCount();
        // Only the first back event is handled here; held-down repeats and other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                this.finish();
            }
            // The back press is consumed even when the double-click guard skipped it, so a quick
            // second press does not close the screen.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("Pores"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("Pores");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((WebView) UI.findViewById(this, R.id.WebData)).destroy();
        System.gc();
        this.finish();
    }
}
