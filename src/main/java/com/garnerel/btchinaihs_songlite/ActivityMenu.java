/*
 * Shows the main menu. Each tile's image is read from a language folder in assets. Touching a tile
 * dims it, and releasing it calls onClick directly, which plays a click sound and starts the
 * matching screen. Every onClick branch and the back key first check Config.isFastDoubleClick, so
 * a second press that comes too soon does nothing. After the views are wired, one banner ad
 * request is made. Scan and prose finish the menu after starting their screen, while the other
 * entries leave it on the back stack.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnerel.btchinaihs_songlite.prose.ActivityPores;
import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galrolor.config.Config;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class ActivityMenu extends Activity implements View.OnClickListener {

    /**
     * Every tile uses this listener instead of a click listener. ACTION_UP calls onClick even if
     * the finger has moved off the tile, because UP goes to the view that got DOWN. ACTION_CANCEL
     * only restores the alpha, so a cancelled gesture opens nothing. If any step throws, false is
     * returned so the view's own handling can run.
     */
    public View.OnTouchListener MyTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        onClick(v);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // The event must be consumed on ACTION_DOWN, or Android sends this view no later
                // UP or CANCEL. The tile would then stay dimmed and never fire.
                consume = true;
            } catch (Exception e) {
                consume = false;
            }
            return consume;
        }
    };
    /**
     * Assigned in loadBanner. It holds the banner that the ad request is loaded into.
     */
    private AdView mAdView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat (API 19) and later the status bar is made translucent, so the layout draws
        // under it. Older versions keep the normal bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout must be inflated before initView and loadBanner look up views by id.
        // Otherwise the casts and calls there would act on missing views.
        setContentView(R.layout.activity_menu);
        SysApplication.getinstance().AddActivity(this);
        initView();
        loadBanner();

    }

    public void loadBanner() {
        mAdView = (AdView) findViewById(R.id.ad_view);
        // The emulator is registered as a test device, so requests from an emulator get test ads.
        // Requests from real devices are unchanged.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Each bitmap path is html/ + R.string.lag + / + file name, so the folder follows the locale's
     * string resource. With lag set to "en", MenuFind loads html/en/menu_find.png. MENU_CHILD gets
     * the touch listener but no bitmap here, so its image comes from the layout. GoBack uses a
     * plain click listener, so it is not dimmed on touch.
     */
    public void initView() {

        ((ImageView) UI.findViewById(this, R.id.MenuFind)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_find.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuLinten)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_listen.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuExam)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_ex.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuTest)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_books.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuMJ)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_log.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuGW)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_content.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuLog)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_myexam.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuShare)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_share.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuAbout)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_about.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuScan)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_scan.png"));
        ((ImageView) UI.findViewById(this, R.id.MenuProse)).setImageBitmap(ImgAction._getAssetsImg(this, "html/" + getString(R.string.lag) + "/menu_prose.png"));

        ((ImageView) UI.findViewById(this, R.id.MenuFind)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuLinten)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuExam)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuTest)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuMJ)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuLog)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuShare)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuAbout)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuGW)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuScan)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MenuProse)).setOnTouchListener(MyTouch);
        ((ImageView) UI.findViewById(this, R.id.MENU_CHILD)).setOnTouchListener(MyTouch);

        ((RelativeLayout) UI.findViewById(this, R.id.GoBack)).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Tiles arrive here from MyTouch and GoBack from its click
        // listener. A press that fast-double-click suppresses is still consumed by MyTouch and
        // simply has no effect.
        switch (v.getId()) {
            // Plays the back sound instead of the click sound and closes the menu, the same as the
            // back key in onKeyDown.
            case R.id.GoBack:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.blister);
                    finish();
                }
                break;

            case R.id.MENU_CHILD:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // This entry opens an external page through OpenUrl instead of starting a
                    // screen inside the app.
                    OpenUrl("http://zhushou.360.cn/detail/index/soft_id/780182");
                }
                break;


            case R.id.MenuFind://搜索
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // ActivityFind receives an empty "sql" extra from this entry.
                    OpenFind("");
                }
                break;


            case R.id.MenuLinten://朗读
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // "all" is passed to ActivityPrick as its "kind" extra.
                    OpenPrick("all");
                }
                break;


            case R.id.MenuExam://测试
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    OpenPractice();

                }
                break;


            case R.id.MenuTest://考试
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    OpenExam();
                }
                break;


            case R.id.MenuScan://扫描
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    startActivity(new Intent(this, MipcaActivityCapture.class));
                    // Finishing here means back from the scanner does not return to the menu. The
                    // prose entry below does the same.
                    finish();
                }
                break;


            case R.id.MenuMJ://句子
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    OpenSentence();
                }
                break;


            case R.id.MenuGW://文章
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    OpenArticle();
                }
                break;
            case R.id.MenuProse://散文
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    startActivity(new Intent(this, ActivityPores.class));
                    finish();
                }
                break;

            case R.id.MenuLog://学习经历
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // No finish here, so the study log returns to the menu on back, as do about,
                    // practice, exam, sentence and article.
                    startActivity(new Intent(this, ActivityStudylog.class));
                }
                break;


            case R.id.MenuShare://分享
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // The share title is the app name and the text is the share_fx string. The
                    // isImg and link arguments are both "-1".
                    OpenShare("-1", getString(R.string.app_name), getString(R.string.share_fx), "-1");
                }
                break;


            case R.id.MenuAbout://关于
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    startActivity(new Intent(this, ActivityAbout.class));
                }
                break;
            default:
                break;
        }


    }

    /**
     * The intent prefers the com.android.browser activity; where that is not installed, the
     * system picks a handler.
     */
    public void OpenUrl(String url) {
        LogDialog.OpenUrl(this, url);
    }

    /**
     * Passes the share content to WXEntryActivity as string extras keyed title, txt, url, img and
     * code. img is always "-1" and code is always "code_meg" from this method.
     */
    public void OpenShare(String isImg, String title, String txt, String link) {
        Intent share = new Intent(this, WXEntryActivity.class);
        share.putExtra("title", title);
        share.putExtra("txt", txt);
        share.putExtra("url", link);
        share.putExtra("img", "-1");
        share.putExtra("code", "code_meg");
        startActivity(share);
    }


    public void OpenPractice() {
        startActivity(new Intent(this, ActivityPractice.class));
    }

    public void OpenExam() {
        startActivity(new Intent(this,ActiityExam.class));
    }


    public void OpenFind(String sql) {
        // Whatever string the caller gives becomes the "sql" extra. From the menu this is empty.
        Intent intent = new Intent(this, ActivityFind.class);
        intent.putExtra("sql", sql);
        startActivity(intent);
    }

    public void OpenPrick(String code) {
        Intent intent = new Intent(this, ActivityPrick.class);
        intent.putExtra("kind", code);
        startActivity(intent);
    }

    public void OpenSentence() {
        startActivity(new Intent(this, ActivitySentence.class));
    }

    public void OpenArticle() {
        startActivity(new Intent(this, ActivityArticle.class));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        // The MENUID analytics event fires on every resume, so returning from any sub-screen logs
        // it again, not only the first display.
        MobclickAgent.onEvent(this, "MENUID");
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here. Held-key repeats (repeat count above 0) go to
        // the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
            // true is returned even when the fast-double-click guard skips finishing, so a quick
            // second back press is swallowed instead of reaching the default handler.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
