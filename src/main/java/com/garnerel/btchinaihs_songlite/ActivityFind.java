/*
 * Lists rows of bt_poem as a numbered HTML list in a WebView, filtered by an SQL fragment from the
 * launching intent plus a fragment built from the search box text. ShowPage runs on worker threads
 * started from onStart and from every search change or submit. It builds the markup into htmlStr,
 * and message 0 to mHandler loads that markup on the UI thread. Tapping an entry opens PoetryPlay
 * with its poem_id and closes this screen.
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
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;

import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class ActivityFind extends AppCompatActivity {
    WebView WebData;
    Html html = null;
    String htmlStr = "";
    String sqlContent = "";
    String sql = "";
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SysApplication.getinstance().AddActivity(this);
        Config.GGINDEX++;
        html = new Html(this);
        // Appended right after "where 1=1", so the fragment is expected to start with a joiner
        // such as "and".
        sql = getIntent().getStringExtra("sql");
        init();
    }

    /**
     * Synchronized so that overlapping search threads build pages one at a time. Whichever call
     * finishes last leaves its result in htmlStr.
     */
    synchronized void ShowPage() {
        String html_ = "";
        Cursor cur = null;
        try {
            int index = 1;
            // "1=1" lets the intent fragment and the search fragment both be optional and-clauses.
            cur = Config.Poetry.Query("select poem_id,author,title,content from bt_poem where 1=1  " + sql + "   " + sqlContent + " order by poem_id ");
            while (cur.moveToNext()) {
                // Each entry links to "poemid::<id>", which shouldOverrideUrlLoading splits on
                // "::".
                html_ += "<div style=\"border-bottom: 1px dotted #cccccc;margin-top: 5px;margin-bottom: 5px;\" ><a href=\"poemid::" + cur.getString(0) + "\">";
                html_ += "<table style=\"width:100%;\" cellspacing=0> <tr><td rowspan=\"2\" style=\"width:12%;\" class=\"td1\">" + index + ".</td>";
                html_ += "<td style=\"width:88%;\" class=\"td2\">" + cur.getString(2) + "&nbsp;&nbsp;" + cur.getString(1) + "</td></tr>";
                // Paragraph and line-break tags are stripped so the preview cell shows the content
                // as one run of text.
                html_ += "<tr><td  style=\"width:88%;\"  class=\"td3\">" + cur.getString(3).replace("<br>", "").replace("<p>", "").replace("</p>", "") + "</td></tr></table>";
                html_ += "</a></div>";
                index++;
            }
            cur.close();
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Wrapped only after the loop, so a failed query still yields a page with whatever entries
        // were built before the failure.
        htmlStr = html.MakeHtml(html_);
    }

    public void OpenPlay(String poemId) {
        Intent intent = new Intent(this, PoetryPlay.class);
        intent.putExtra("poemId", poemId);
        startActivity(intent);
        // Finishing here means pressing back in the player does not return to this list.
        this.finish();
    }

    void init() {
        WebData = (WebView) findViewById(R.id.WebData);
        WebData.setBackgroundColor(Color.parseColor("#ffffff"));
        WebData.setWebChromeClient(new WebChromeClient() {
        });
        WebData.getSettings().setJavaScriptEnabled(true);
        WebData.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String href) {
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActivityFind.this, R.raw.click);
                    String[] u = href.split("::");
                    if (u[0].equals("poemid")) {
                        OpenPlay(u[1]);
                    }
                }
                return true;
            }
        });
        ((SearchView) UI.findViewById(ActivityFind.this, R.id.SView)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String strText) {
                // 单引号转义，避免拼接出错误的SQL
                String text = strText.replace("'", "''");
                // Matches the text anywhere in title, author or content. For example, typing "li"
                // adds "and ( title like '%li%' or author like '%li%' or content like '%li%' )".
                // An empty box gives '%%', which matches every non-null value.
                sqlContent = "  and ( title like '%" + text + "%'  or author like '%" + text + "%'  or content like '%" + text + "%' ) ";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShowPage();
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // 单引号转义，避免拼接出错误的SQL
                String text = newText.replace("'", "''");
                sqlContent = "  and ( title like '%" + text + "%'  or author like '%" + text + "%'  or content like '%" + text + "%' ) ";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShowPage();
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
                return false;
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
            if (isDestroyed()) return;
            if (msg.what == 0) {
                WebData.loadDataWithBaseURL("about:blank", htmlStr, "text/html", "UTF-8", "");
                // Search threads also post this message, so a dialog that is already dismissed
                // gets dismissed again.
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The first list is built with only the intent fragment, because sqlContent is still empty
        // at this point.
        dialog = LogDialog.Dialoging(ActivityFind.this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShowPage();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Find");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Find");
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

}
