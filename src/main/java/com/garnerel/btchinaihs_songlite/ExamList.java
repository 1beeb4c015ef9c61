/*
 * Shows the exam list as an HTML page in a WebView and opens the summary screen for the exam whose
 * link is tapped. Each time the screen starts, a loading dialog appears while a background thread
 * builds htmlStr. The thread then posts message 0, and mHandler loads that string into WebData on
 * the main thread and dismisses the dialog. Leaving the screen finishes it, so every visit
 * rebuilds the page.
 */
package com.garnerel.btchinaihs_songlite;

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

import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.umeng.analytics.MobclickAgent;

public class ExamList extends AppCompatActivity {
    WebView WebData;
    /**
     * Created in onCreate, which always runs before onStart, so the background build in loadHtml
     * finds it set.
     */
    Html html = null;
    /**
     * Written by the background thread and read by mHandler only after message 0 is posted.
     */
    String htmlStr = "";
    Dialog dialog;
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted once the background thread in onStart has built htmlStr. It is
            // handled on the main thread, where the WebView may be touched unless it is destroyed.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                WebData.loadDataWithBaseURL("about:blank", htmlStr, "text/html", "UTF-8", "");
                dialog.dismiss();
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is made translucent so the layout draws beneath it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_list);
        // Increments the shared Config.GGINDEX counter once per creation.
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        html = new Html(this);
        init();
    }

    void init(){
        WebData = (WebView)findViewById(R.id.WebData);
        WebData.setBackgroundColor(Color.parseColor("#ffffff"));
        WebData.setWebChromeClient(new WebChromeClient() {});
        WebData.getSettings().setJavaScriptEnabled(true);
        WebData.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!Config.isFastDoubleClick()) {
                    String[] u = url.split("::");
                    Config.playMusic(ExamList.this, R.raw.click);
                    Intent i = new Intent(ExamList.this, ExamSummary.class);
                    i.putExtra("id", u[1]);
                    startActivity(i);
                }
                // Returning true keeps the WebView from navigating itself, even when a fast double
                // tap suppresses the launch.
                return true;
            }
        });
    }
    
    public void loadHtml(){
        // Runs on the background thread started in onStart, off the main thread.
        htmlStr = html.MakeHtml(html.getExamList(""));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        int repeatCount = event.getRepeatCount();
        // Only the first press counts, so held-key repeats cannot finish the screen twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
            if(!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new dialog is made on every start and stays up until mHandler handles message 0.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHtml();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExamList");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExamList");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means this list is not kept beneath the summary screen it opens.
        // Coming here again creates the activity anew, and onStart rebuilds the page.
        System.gc();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
        // After this, isDestroyed() is true, so a late message 0 from the background thread is
        // dropped instead of touching the destroyed WebView.
        WebData.destroy();
    }

}
