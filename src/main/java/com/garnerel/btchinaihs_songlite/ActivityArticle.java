/*
 * Shows one row of the Rhesis2 table as an HTML page in a WebView and lets the user step to the
 * row before or after it, or pick a row by title from a wheel picker. Every load runs loadTop on a
 * new worker thread, which reads ClickKind, writes htmlStr, lastId, nextId and ClickKind, and
 * stamps the row's indexId. It then posts message 0 so mHandler renders the page on the UI thread
 * and dismisses the loading dialog. The menu path runs loadData instead and posts message 1, which
 * fills and shows the picker overlay. WheelOK then turns the picked position into a code and runs
 * the same load path.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.wheel.core.AbstractWheelPicker;
import com.galrolor.myview.wheel.view.WheelCrossPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityArticle extends AppCompatActivity implements View.OnClickListener {
    WebView WebData;
    Html html = null;
    String htmlStr = "";
    String lastId = "";
    String nextId = "";
    /**
     * Selects the row for the next load. "0" means the row with the highest indexId, "-1" follows
     * nextId, "-2" follows lastId, and any other value is used as a code. After a row loads it
     * holds that row's code.
     */
    String ClickKind = "0";
    String[] ArticleId = null;
    /**
     * Position last reported by the wheel picker. It indexes ArticleId, which is filled in the
     * same order as WheelData.
     */
    int WheelIndex = 0;
    List<String> WheelData;
    /**
     * Replaced on each load, so mHandler dismisses the dialog that was shown most recently.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Config.GGINDEX++;
        setContentView(R.layout.activity_article);
        SysApplication.getinstance().AddActivity(this);
        html = new Html(this);
        init();
    }

    public void loadData() {
        // Codes and titles are read once and then cached, so later menu opens reuse them without
        // querying again.
        if (ArticleId == null) {
            WheelData = new ArrayList<String>();
            Cursor cur = null;
            int num = 0;
            try {
                cur = Config.Poetry.Query("select code,title  from Rhesis2  ");
                // Sized to the row count so that slot num holds the code whose title is at the
                // same index in WheelData.
                ArticleId = new String[cur.getCount()];
                while (cur.moveToNext()) {
                    ArticleId[num] = cur.getString(0);
                    WheelData.add(cur.getString(1));
                    num++;
                }
                cur.close();
            } catch (Exception e) {
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    public void loadTop() {
        String sql = "";
        if (ClickKind.endsWith("-1")) {
            sql = " where code=" + nextId;
        } else if (ClickKind.endsWith("-2")) {
            sql = " where code=" + lastId;
        } else if (ClickKind.equals("0")) {
            sql = " order by indexId desc limit 1";
        } else {
            sql = " where code=" + ClickKind;
        }
        Cursor cur = null;
        try {
            cur = Config.Poetry.Query("select code,title,author_date,desc ,indexId,last_id,next_id from Rhesis2  " + sql);
            // If no row matches, htmlStr, the neighbour ids and ClickKind all keep their old
            // values, so the previous page is rendered again. If several rows match, the last one
            // read wins.
            while (cur.moveToNext()) {
                htmlStr = html.getSentenceDesc(cur.getString(1), cur.getString(2), cur.getString(3));
                // The stamp is a 14-digit yyyyMMddHHmmss number, so later views get larger values.
                Config.Poetry.ExcSQL("update Rhesis2 set indexId=" + DateTime.getDate("yyyyMMddHHmmss") + " where code=" + cur.getString(0));
                lastId = cur.getString(5);
                nextId = cur.getString(6);
                ClickKind = cur.getString(0);
            }
            cur.close();
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    void init() {
        WebData = (WebView) findViewById(R.id.WebData);
        WebData.getSettings().setJavaScriptEnabled(true);
        WebData.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // This call replaces the transparent colour set just above, so the page background ends up
        // white.
        WebData.setBackgroundColor(Color.WHITE);
        WebData.getSettings().setDefaultTextEncodingName("utf-8");
        WebData.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        if (WebData.getBackground() != null)
            WebData.getBackground().setAlpha(2); // 设置填充透明度 范围：0-255

        WebData.setWebChromeClient(new WebChromeClient() {
        });
        //监听
        WebData.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String href) {
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActivityArticle.this, R.raw.click);
                    // Links in the page take the form kind::code. For example, "t::42" splits into
                    // ["t","42"], and only the "t" kind is acted on.
                    String[] u = href.split("::");
                    if (u[0].equals("t")) {
                        OpenSntenceDesc(u[1]);
                    }
                }
                // Returning true in every case keeps the WebView from navigating to the href
                // itself.
                return true;
            }
        });
        ((ImageView) UI.findViewById(this, R.id.ArticleLast)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.ArticleNext)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.ArticleMenu)).setOnClickListener(this);
        ((RelativeLayout) UI.findViewById(this, R.id.GoBack)).setOnClickListener(this);
        ((Button) UI.findViewById(this, R.id.WheelOK)).setOnClickListener(this);
        ((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelSelected(int index, String data) {
                // Only records the position. Nothing loads until WheelOK is pressed.
                WheelIndex = index;
            }
        });
    }

    @Override
    /**
     * 按键替换用
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        boolean result = true;
        // Only the first back event of a press is handled here. It is consumed (result stays true)
        // even when the double-click guard skips finish().
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg) {
            // Worker threads can post after the activity has been torn down, so the message is
            // dropped instead of touching destroyed views.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                WebData.loadDataWithBaseURL("about:blank", html.MakeHtml(htmlStr), "text/html", "UTF-8", "");
                dialog.dismiss();
            } else if (msg.what == 1) {
                ((WheelCrossPicker) UI.findViewById(ActivityArticle.this, R.id.SizeWV)).setData(WheelData);
                ((WheelCrossPicker) UI.findViewById(ActivityArticle.this, R.id.SizeWV)).setItemIndex(0);
                // Kept in step with setItemIndex(0), so pressing WheelOK without scrolling picks
                // the first title.
                WheelIndex = 0;
                ((WheelCrossPicker) UI.findViewById(ActivityArticle.this, R.id.SizeWV)).setItemSpace((int) (Config.width / 640f * 30));
                ((LinearLayout) UI.findViewById(ActivityArticle.this, R.id.MainSelected)).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including a return from another screen. Because ClickKind then
        // holds the shown code, the same row is reloaded.
        dialog = LogDialog.Dialoging(ActivityArticle.this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTop();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityArticle");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityArticle");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebData.destroy();
        System.gc();
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ArticleLast:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    dialog = LogDialog.Dialoging(ActivityArticle.this, getString(R.string.MegTitle));
                    // Set before the thread starts so that loadTop reads the request to follow
                    // lastId.
                    ClickKind = "-2";
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadTop();
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
                break;
            case R.id.ArticleNext:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // Tells loadTop to follow nextId of the row currently shown.
                    ClickKind = "-1";
                    dialog = LogDialog.Dialoging(ActivityArticle.this, getString(R.string.MegTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadTop();
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
                break;
            case R.id.ArticleMenu:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    dialog = LogDialog.Dialoging(ActivityArticle.this, getString(R.string.MegTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On later opens this only posts message 1, because the data is
                            // already cached.
                            loadData();
                            mHandler.sendEmptyMessage(1);
                        }
                    }).start();
                }
                break;
            case R.id.GoBack:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.blister);
                    ((LinearLayout) UI.findViewById(this, R.id.MainSelected)).setVisibility(View.GONE);
                }
                break;
            case R.id.WheelOK:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // Maps the picker position to the row code. For example, position 3 gives
                    // ArticleId[3], which loadTop then matches against code.
                    ClickKind = ArticleId[WheelIndex];
                    ((LinearLayout) UI.findViewById(this, R.id.MainSelected)).setVisibility(View.GONE);
                    dialog = LogDialog.Dialoging(ActivityArticle.this, getString(R.string.MegTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadTop();
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
                break;
        }
    }

    public void OpenSntenceDesc(String code) {
        // The code argument is not read here. The started screen always receives an empty txt
        // extra.
        Intent intent = new Intent(this, ActivitySntenceDesc.class);
        intent.putExtra("txt", "");
        startActivity(intent);
    }

}
