/*
 * Shows one poem at a time from the Config.Poetry database in a WebView and plays its bundled
 * audio through the shared static Config.myPlay player. The user can step between poems, pick a
 * category from a wheel, toggle a favourite, share, or open details. Every poem change follows one
 * path: a click or the end of playback rewrites the PoemYsql/PoemCode filter, a background thread
 * runs loadData() into PoetryData, and mHandler on the main thread renders the page and, for
 * message 3, starts playback. Config.isLoad and Config.isPlay are shared flags; isLoad false means
 * the next StartPlay() builds a fresh player. AdMob ads, Umeng page tracking and a call-state
 * listener that pauses audio are wired in around this flow.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.Html;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.wheel.core.AbstractWheelPicker;
import com.galrolor.myview.wheel.view.WheelCrossPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ActivityPrick extends AppCompatActivity implements View.OnClickListener {
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    WebView WebData;
    private AdView mAdView;
    Dialog dialog;
    /**
     * Holds the wheel position last reported by onWheelSelected; the WheelOK branch uses it as an
     * index into PlayYID, so it must stay below that array's length.
     */
    int index = 0;
    Html html = null;
    String htmlStr = "";
    /**
     * Filled from the sql column of bt_kind; the chosen entry is appended after " and " in
     * loadData's WHERE clause, so each entry is a SQL condition fragment.
     */
    String[] PlayYID = null;// 播放专辑的id
    String[] PlayYDesc = null;// 播放专辑的描述
    /**
     * Static, so the auto-continue choice outlives this activity instance and applies to the next
     * one opened in the same process.
     */
    public static boolean isGoOn = true;
    /**
     * loadWheel fills this only while it is empty, so the category query and picker setup run once
     * per activity instance.
     */
    List<String> WheelData = new ArrayList<String>() {
    };
    /**
     * Written by loadData under eight fixed keys and never cleared, so a query that returns no row
     * leaves the previous poem's values in place; mHandler treats an empty map as not yet loaded.
     */
    Map<String, Object> PoetryData = new HashMap<String, Object>();
    // 存储唐诗的值
    String PoemCode = " order by poem_id limit 1";
    /**
     * Category condition chosen on the wheel; empty means no category filter.
     */
    String PoemYsql = "";// 唐诗取值
    /**
     * True until an interstitial has been shown; after that, pausing shows the in-layout MyAdmob
     * panel instead of another interstitial.
     */
    boolean isAll = true;
    TelephonyManager m_TelephonyMgr;
    btingPhoneListener listener;

    protected InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 顶部透明
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        // The layout must be set before initView and loadBanner look up their views.
        setContentView(R.layout.activity_prick);
        SysApplication.getinstance().AddActivity(this);
        // Increments a shared counter in Config each time this activity is created.
        Config.GGINDEX++;
        // Resetting both shared flags makes the first StartPlay() here build a player for this
        // activity's poem rather than toggle an existing one.
        Config.isLoad= false;
        Config.isPlay= false;
        html=new Html(this);
        initView();
        // Registers the call-state listener; onDestroy unregisters it with LISTEN_NONE, so the two
        // must stay paired.
        initPhoneStatus();
        this.loadBanner();
        this.loadAdmob();

    }

    /**
     * admob插屏广告
     */
    public void loadAdmob() {
        // The close listener requests a new ad, so after one is shown the next pause can find
        // another ready.
        interstitial = new InterstitialAd(this);
        // 设置广告单元ID
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // 广告关闭后重新加载
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startGame();

            }
        });
        // Starts the first request right away so an ad may be loaded by the time the user first
        // pauses.
        startGame();
    }

    /**
     * Requests an ad only when none is loading or loaded, so repeated calls from pauses and closes
     * do not stack duplicate requests.
     */
    private void startGame() {
        // 在调用show之前加载广告.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * When no ad is ready the pause passes without an ad and a load is requested for a later
     * pause.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            // From now on StartPlay shows the MyAdmob panel on pause instead of calling here
            // again.
            isAll = false;

        } else {
            startGame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key (repeat count 0) can finish the activity;
        // repeats fall to the final branch.
        int repeatCount = event.getRepeatCount();
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();

            }
            // Returning true consumes the back key even when the tap is rejected, so super never
            // handles it.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {// 截获home键
            // Pauses the shared player and syncs the play icon before leaving, so audio does not
            // keep running behind the home screen.
            if (Config.IsPlay()) {
                Config.myPlay.pause();
                Config.isPlay= false;
                ImageView PrickPlay = (ImageView) UI.findViewById(this,
                        R.id.PrickPlay);
                PrickPlay.setImageResource(R.drawable.ic_playbtn_play);
            }
            // Sends the user to the launcher with a HOME intent in a new task, leaving this
            // activity in place.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载admob广告
     */
    public void loadBanner() {
        mAdView = (AdView) findViewById(R.id.ad_view);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);

    }

    /**
     * 播放列表
     */
    public void loadWheel() {
        // Guarding on the list size keeps a second menu open from appending the categories again.
        if (WheelData.size() == 0) {
            Cursor cur = null;

            try {

                cur = Config.Poetry
                        .Query("select sql,kind_name from bt_kind where code in (1,0) order by poem_kind");
                // Both arrays are sized from the row count, and num keeps PlayYID, PlayYDesc and
                // WheelData aligned by position, so wheel index i maps to PlayYID[i].
                PlayYID = new String[cur.getCount()];
                PlayYDesc = new String[cur.getCount()];
                int num = 0;
                while (cur.moveToNext()) {
                    PlayYID[num] = cur.getString(0);
                    // The three tabs are part of the displayed text, shifting each label on the
                    // wheel.
                    PlayYDesc[num] = "\t\t\t" + cur.getString(1);
                    WheelData.add("\t\t\t" + cur.getString(1));
                    num++;
                }
                cur.close();// 关闭游标


            } catch (Exception e) {
            } finally {
                if (cur != null)
                    cur.close();

            }
            WheelCrossPicker SizeWV = (WheelCrossPicker) UI.findViewById(this,
                    R.id.SizeWV);
            SizeWV.setData(WheelData);
            SizeWV.setItemIndex(0);
            // Scales a spacing of 30 from a 640-wide reference to the screen width: with
            // Config.width 1080, 1080 / 640 * 30 = 50.625, cast to 50.
            SizeWV.setItemSpace((int)(Config.width/640f*30));
            // Refreshes the favourite and auto-continue icons when the menu is first built; both
            // read the current state.
            this.setCollection();
            this.setGoOn();
        }
    }

    /**
     * 加载数据
     */
    void loadData() {
        // The "where 1=1" lets both appended fragments start with "and". With no category and the
        // start code the query ends "where 1=1   order by poem_id limit 1"; after a step with id
        // 42 it ends "where 1=1    and poem_id=42".
        String sql = "select poem_id,poem_link,image_url,author,title,content,last_id,next_id from bt_poem where 1=1  "
                + PoemYsql + " " + PoemCode;
        Cursor cur = null;

        try {

            cur = Config.Poetry.Query(sql);
            // Each row overwrites the same keys, so if several rows match, the last one read wins.
            while (cur.moveToNext()) {
                PoetryData.put("poem_id", cur.getString(0));
                PoetryData.put("poem_link", cur.getString(1));
                PoetryData.put("image_url", cur.getString(2));
                PoetryData.put("author", cur.getString(3));
                PoetryData.put("title", cur.getString(4));
                PoetryData.put("content", cur.getString(5));
                PoetryData.put("last_id", cur.getString(6));
                PoetryData.put("next_id", cur.getString(7));
            }
            cur.close();// 关闭游标


        } catch (Exception e) {
        } finally {
            if (cur != null)
                cur.close();

        }

    }

    /**
     * 显示页面
     */
    public void ShowPage() {
        // Requires title, author and content in PoetryData; it only builds htmlStr, and the caller
        // loads it into the WebView.
        String poemHtml = "<p>&nbsp;</p><p><h7>" + PoetryData.get("title").toString()
                + "</h7></p>";
        poemHtml = poemHtml + "<p><h4>" + PoetryData.get("author").toString() + "</h4></p>";
        poemHtml = poemHtml + html.getFG("5");
        poemHtml = poemHtml + html.getPoemJU(PoetryData.get("content").toString());
        // The assembled title, author and verse fragments are wrapped by Html into a full page
        // stored in htmlStr for mHandler to display.
        htmlStr = html.MakeHtml(html.getTable(poemHtml));
    }

    /**
     * 初始化控件
     */
    public void initView() {
        RelativeLayout GoBack = (RelativeLayout) UI.findViewById(this,
                R.id.GoBack);
        GoBack.setOnClickListener(this);

        ((ImageView) UI.findViewById(this, R.id.PrickMenu)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickNext)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickLast)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickPlay)).setOnClickListener(this);
        ((Button) UI.findViewById(this, R.id.WheelOK)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickDesc)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickGoOn)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickShare)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickSC)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PrickDesc)).setImageBitmap(ImgAction._getMenu(this, R.drawable.img_prick_desc, getString(R.string.PrickDesc)));
        ((ImageView) UI.findViewById(this, R.id.PrickShare)).setImageBitmap(ImgAction._getMenu(this, R.drawable.img_prick_share, getString(R.string.PrickShare)));
        // 网页显示
        WebData = (WebView) findViewById(R.id.WebData);

        // A transparent colour plus a near-zero alpha (2 of 255) on any background lets the
        // PrickBg image behind show through the page.
        WebData.setBackgroundColor(this.getResources().getColor(
                R.color.TRANSPARENT));
        if (WebData.getBackground() != null) {
            WebData.getBackground().setAlpha(2);
        }
        WebData.setWebChromeClient(new WebChromeClient() {
        });
        // 网页的监听

        WebData.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link in the poem page from navigating; a tap only
                // plays a click sound.
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActivityPrick.this, R.raw.click);
                }
                return true;

            }
        });

        // 音框
        WheelCrossPicker straightPicker = (WheelCrossPicker) findViewById(R.id.SizeWV);

        // The picker listener feeds index and gates the confirm button.
        straightPicker
                .setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {

                    @Override
                    public void onWheelSelected(int index, String data) {
                        ActivityPrick.this.index = index;
                    }

                    @Override
                    public void onWheelScrollStateChanged(int state) {
                        // Any nonzero scroll state disables WheelOK, so a confirm cannot read an
                        // index from a wheel still in motion.
                        if (state != 0) {
                            Button WheelOK = (Button) UI.findViewById(
                                    ActivityPrick.this, R.id.WheelOK);
                            WheelOK.setEnabled(false);
                        } else {
                            Button WheelOK = (Button) UI.findViewById(
                                    ActivityPrick.this, R.id.WheelOK);
                            WheelOK.setEnabled(true);
                        }

                    }

                });

    }

    /**
     * 设置播放连接
     */
    public void setGoOn() {
        // Defaults to the "off" icon and text; isGoOn true switches both to the "on" pair.
        int GoONID = R.drawable.img_prick_not;
        String GoONstr = this.getString(R.string.PrickGoOn1);
        if (isGoOn) {
            GoONstr = this.getString(R.string.PrickGoOn);
            GoONID = R.drawable.img_prick_yes;
        }
        ((ImageView) UI.findViewById(this, R.id.PrickGoOn))
                .setImageBitmap(ImgAction._getMenu(this, GoONID, GoONstr));
    }

    /**
     * 设置收藏
     */
    public void setCollection() {

        // Requires poem_id in PoetryData. Any positive count of bt_collection rows for this poem
        // shows the favourited icon and text.
        int SCID = R.drawable.img_prick_sc_not;
        String SCstr = this.getString(R.string.PrickSC);
        int CNT = Config.Poetry
                .getNumber("select count(*) from bt_collection where c_id="
                        + PoetryData.get("poem_id").toString());
        if (CNT > 0) {
            SCID = R.drawable.img_prick_sc_yes;
            SCstr = this.getString(R.string.PrickSC1);
        }
        ((ImageView) UI.findViewById(this, R.id.PrickSC))
                .setImageBitmap(ImgAction._getMenu(this, SCID, SCstr));
    }

    /**
     * 收藏处
     */
    public void ClickCollection() {
        // Toggles the favourite: if any row exists for this poem all of them are deleted,
        // otherwise one row is inserted with a yyyyMMddHHmmss timestamp.
        int CNT = Config.Poetry
                .getNumber("select count(*) from bt_collection where c_id="
                        + PoetryData.get("poem_id").toString());
        if (CNT > 0) {
            String sql = "delete from   bt_collection where c_id="
                    + PoetryData.get("poem_id").toString();
            Config.Poetry.ExcSQL(sql);

        } else {
            String sql = "insert into bt_collection(c_id,date) values(";
            sql = sql + PoetryData.get("poem_id").toString() + ",'"
                    + DateTime.getDate("yyyyMMddHHmmss") + "')";
            Config.Poetry.ExcSQL(sql);

        }
        // Re-reads the table so the icon reflects the new state.
        this.setCollection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the current poem, chosen by the
        // unchanged PoemCode, is reloaded and redrawn behind a progress dialog.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                // Message 0 renders the poem without starting playback.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
        MobclickAgent.setDebugMode(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityPrick");// 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onResume(this);

        // The banner view is paused and resumed with the activity, and destroyed in onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityPrick");
        MobclickAgent.onPause(this);

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The page view and call listener are torn down before the shared player is handled below.
        WebData.destroy();
        m_TelephonyMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        // Config.myPlay is static and shared. It is stopped if it is playing at this point, and
        // released.
        if (Config.IsPlay()) {
            Config.myPlay.stop();
        }
        Config.myPlay.release();// 释放音乐资源
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed on the main thread, so worker threads post here to
     * touch views. Message 0 checks data and renders, 2 shows the page and image, 3 renders, shows
     * and starts playback.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        public void handleMessage(Message msg) {
            // A worker may finish after the activity is gone; this stops it touching destroyed
            // views.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                // 数据未就绪时继续加载
                if (PoetryData.size() == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                } else {
                    ShowPage();
                    // Rendering is split into message 2, which loads the page and background image
                    // and closes the dialog.
                    mHandler.sendEmptyMessage(2);

                }

            } else if (msg.what == 2) {
                WebData.loadDataWithBaseURL("about:blank", htmlStr,
                        "text/html", "UTF-8", "");
                String filename = "icon/icon.png";
                // An empty image_url falls back to the app icon; otherwise the file is looked up
                // under "images/".
                if (!PoetryData.get("image_url").toString().equals("")) {
                    filename = "images/"
                            + PoetryData.get("image_url").toString();
                }
                ((ImageView) UI.findViewById(ActivityPrick.this, R.id.PrickBg))
                        .setImageBitmap(ImgAction._getPlayImg_F(ActivityPrick.this,
                                filename));
                // Dismisses whichever dialog the field holds last, since each navigation replaces
                // it.
                dialog.dismiss();
            } else if (msg.what == 3) {
                ShowPage();
                WebData.loadDataWithBaseURL("about:blank", htmlStr,
                        "text/html", "UTF-8", "");
                String filename = "icon/icon.png";
                if (!PoetryData.get("image_url").toString().equals("")) {
                    filename = "images/"
                            + PoetryData.get("image_url").toString();
                }
                ((ImageView) UI.findViewById(ActivityPrick.this, R.id.PrickBg))
                        .setImageBitmap(ImgAction._getPlayImg_F(ActivityPrick.this,
                                filename));
                // Callers set Config.isPlay false and Config.isLoad false first, so StartPlay
                // builds a new player and takes its play branch.
                ActivityPrick.this.StartPlay();
                dialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every branch is skipped when Config.isFastDoubleClick() returns true, and all but GoBack
        // hide the MyAdmob panel first.
        if (v.getId() == R.id.GoBack) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                RelativeLayout PlayMenu = (RelativeLayout) UI.findViewById(
                        this, R.id.PlayMenu);
                PlayMenu.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.PrickPlay) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                this.StartPlay();
            }
        } else if (v.getId() == R.id.PrickMenu) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                this.loadWheel();
                RelativeLayout PlayMenu = (RelativeLayout) UI.findViewById(
                        this, R.id.PlayMenu);
                PlayMenu.setVisibility(View.VISIBLE);

            }
        } else if (v.getId() == R.id.PrickLast) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                // Moves to the poem in next_id; the next button and auto-continue both follow
                // last_id instead.
                PoemCode = "  and poem_id="
                        + PoetryData.get("next_id").toString();
                // Resetting isLoad makes the next StartPlay build a player for the new poem;
                // isPlay false lets message 3 start it.
                Config.isLoad= false;
                Config.isPlay= false;
                if (Config.IsPlay())
                    Config.myPlay.stop();
                ImageView PrickPlay = (ImageView) UI.findViewById(this,
                        R.id.PrickPlay);
                PrickPlay.setImageResource(R.drawable.ic_playbtn_play);
                // A new dialog replaces the field, and mHandler dismisses this one when the load
                // completes.
                dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        // Message 3 renders the new poem and starts its audio at once.
                        mHandler.sendEmptyMessage(3);
                    }
                }).start();

            }
        } else if (v.getId() == R.id.PrickNext) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                // last_id acts as the forward link here: auto-continue follows it too and treats
                // -1 as the end.
                PoemCode = "  and poem_id="
                        + PoetryData.get("last_id").toString();
                Config.isLoad= false;
                Config.isPlay= false;
                if (Config.IsPlay())
                    Config.myPlay.stop();
                ImageView PrickPlay = (ImageView) UI.findViewById(this,
                        R.id.PrickPlay);
                PrickPlay.setImageResource(R.drawable.ic_playbtn_play);
                dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        loadData();
                        mHandler.sendEmptyMessage(3);
                    }
                }).start();
            }
        } else if (v.getId() == R.id.WheelOK) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                // The selected category replaces the filter and starts again at its first poem.
                PoemYsql = " and " + PlayYID[index];
                // Resetting the code drops any poem_id step so the query picks the lowest poem_id
                // in the new category.
                PoemCode = " order by poem_id limit 1";
                Config.isLoad= false;
                Config.isPlay= false;
                if (Config.IsPlay())
                    Config.myPlay.stop();
                ImageView PrickPlay = (ImageView) UI.findViewById(this,
                        R.id.PrickPlay);
                PrickPlay.setImageResource(R.drawable.ic_playbtn_play);
                dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        // Message 0 renders the first poem of the category without starting
                        // playback.
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
                // The menu closes right away; the load finishes in the background behind the
                // dialog.
                RelativeLayout PlayMenu = (RelativeLayout) UI.findViewById(
                        this, R.id.PlayMenu);
                PlayMenu.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.PrickSC) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                this.ClickCollection();
            }
        } else if (v.getId() == R.id.PrickGoOn) {

            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                // Flips the static auto-continue flag, read by PlayFinish's completion listener,
                // then redraws its icon.
                if (isGoOn) {
                    isGoOn = false;

                } else {
                    isGoOn = true;
                }
                this.setGoOn();
            }
        } else if (v.getId() == R.id.PrickShare) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                String title = PoetryData.get("title").toString();
                String txt = PoetryData.get("content").toString();
                // With poem_id 42 this builds "?UID=0&CODE=" + Config.AppCode + "&PID=42".
                String link = "?UID=0&CODE=" + Config.AppCode + "&PID="
                        + PoetryData.get("poem_id").toString();

                this.OpenShare(title, txt, link);

            }
        } else if (v.getId() == R.id.PrickDesc) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.click);
                ((RelativeLayout) UI.findViewById(this, R.id.MyAdmob))
                        .setVisibility(View.GONE);
                // PoetryPrickChild gets the poem id under the "poemId" extra.
                Intent intent = new Intent(this, PoetryPrickChild.class);
                intent.putExtra("poemId", PoetryData.get("poem_id").toString());
                startActivity(intent);
            }
        }

    }

    public void PlayStart() {
        // The player is created only once per poem. Every path that changes poem resets
        // Config.isLoad, so the next StartPlay() releases the old player, creates one for the new
        // poem_link and logs one listen.
        if (!Config.isLoad) {
            // poem_link such as "abc.mp3" becomes "abc" and is looked up as a raw resource.
            int rawId= Config.get_path(this, PoetryData.get("poem_link").toString().replace(".mp3", ""), "raw", Config.PageNameParent);

            // The old player is released before the field is replaced, so only one player holds
            // audio resources.
            Config.myPlay.release();
            Config.myPlay = MediaPlayer.create(this,rawId
                    );
            Config.isLoad= true;
            // One listen row is logged each time a player is built, not on every resume.
            InsertListen(PoetryData.get("poem_id").toString());
        }
    }

    /**
     * Toggles playback on the shared Config.isPlay flag: pausing switches the icon to play and
     * shows an ad, playing switches it to pause.
     */
    public void StartPlay() {
        this.PlayStart();
        ImageView PrickPlayTD = (ImageView) UI.findViewById(this,
                R.id.PrickPlay);
        int PlayID = R.drawable.ic_playbtn_pause;
        if (Config.isPlay) {
            Config.isPlay= false;
            Config.myPlay.pause();// 暂停
            PlayID = R.drawable.ic_playbtn_play;
            // Only the first pause goes to the interstitial; later ones show the MyAdmob panel.
            if (isAll) {
                showInterstitial();
            } else {
                RelativeLayout MyAdmob = (RelativeLayout) UI.findViewById(this,
                        R.id.MyAdmob);
                MyAdmob.setVisibility(View.VISIBLE);
            }
        } else {
            Config.isPlay= true;
            Config.myPlay.start();// 播放
        }
        PrickPlayTD.setImageResource(PlayID);

        // 设置播放完成的监听，在onCompletion回调方法中再播放下一首
        this.PlayFinish();
    }

    /**
     * 分享
     *
     * @param title
     * @param txt
     * @param link
     */
    public void OpenShare(String title, String txt, String link) {


        // Hands title, text and link to WXEntryActivity with fixed "img" and "code" extras.
        Intent Share = new Intent(this, WXEntryActivity.class);
        Share.putExtra("title", title);
        Share.putExtra("txt", txt);
        Share.putExtra("url", link);
        Share.putExtra("img", "-1");
        Share.putExtra("code", "code_meg");

        startActivity(Share);
    }

    public void PlayFinish() {
        // Runs when the current track ends; the isGoOn branch advances and plays, the other resets
        // to a stopped state.
        Config.myPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (isGoOn) {
                    // -1 in last_id marks the final poem; a message is shown and the player is
                    // left where it stopped.
                    if(PoetryData.get("last_id").toString().equals("-1")){
                        LogDialog.MegChang(ActivityPrick.this,getString(R.string.ChildOver));
                    }else{
                        // Same step as the next button: loads the poem named in last_id and posts
                        // message 3 to play it.
                        PoemCode = "  and poem_id="
                                + PoetryData.get("last_id").toString();
                        Config.isLoad= false;
                        Config.isPlay= false;
                        if (Config.myPlay.isPlaying())
                            Config.myPlay.stop();

                        dialog = LogDialog.Dialoging(ActivityPrick.this, getString(R.string.MegTitle));
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                                mHandler.sendEmptyMessage(3);
                            }
                        }).start();
                    }

                } else {
                    // With auto-continue off, clearing isLoad makes the next play tap build a new
                    // player from the start.
                    Config.isLoad = false;
                    Config.isPlay = false;
                    if (Config.myPlay.isPlaying()) {
                        Config.myPlay.stop();
                    }

                    ImageView PrickPlayTD = (ImageView) UI.findViewById(ActivityPrick.this,
                            R.id.PrickPlay);
                    PrickPlayTD.setImageResource(R.drawable.ic_playbtn_play);
                }

            }

        });
    }

    /**
     * 电话监听
     */
    private void initPhoneStatus() {
        // 电话服务
        m_TelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // 电话监听
        listener = new btingPhoneListener();
        // Only call-state changes are listened for; onDestroy removes the listener.
        m_TelephonyMgr.listen(listener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 监听是否有电话进入
     */
    class btingPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both pause audio and reset the icon; idle does nothing, so
            // playback never resumes by itself after a call.
            switch (state) {
                // 等待接电话
                case TelephonyManager.CALL_STATE_RINGING:
                    if (Config.IsPlay()) {

                        Config.myPlay.pause();
                        Config.isPlay= false;
                        ImageView PrickPlayTD = (ImageView) UI.findViewById(
                                ActivityPrick.this, R.id.PrickPlay);
                        PrickPlayTD
                                .setImageResource(R.drawable.ic_playbtn_play);
                    }
                    break;
                // 电话摘机
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (Config.IsPlay()) {
                        Config.myPlay.pause();
                        Config.isPlay= false;
                        ImageView PrickPlayTD = (ImageView) UI.findViewById(
                                ActivityPrick.this, R.id.PrickPlay);
                        PrickPlayTD
                                .setImageResource(R.drawable.ic_playbtn_play);
                    }
                    break;
                // 电话闲置
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    }

    /**
     * The new id is the highest id in my_listen plus one: a latest id of 17 gives 18. The row also
     * stores the poem id, a code from a string resource and the date as yyyy-MM-dd.
     */
    public void InsertListen(String PoemID) {

        int listenId = Config.Poetry.getNumber("select id from my_listen order by id desc limit 1")+1;
        String sql = "insert into my_listen(id,poem_id,code,date)values(";
        sql=sql+listenId + "," + PoemID + ",'" + this.getString(R.string.ListenCodeTow) + "','"+ DateTime.getDate("yyyy-MM-dd")+"')";
        Config.Poetry.ExcSQL(sql);
    }
}
