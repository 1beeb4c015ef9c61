/*
 * Shows one prose piece: its text in a WebView, its picture, title, author and favourite mark, and
 * controls for its recorded reading. onCreate reads the "pid" extra, and a worker thread runs
 * loadData, which fills DataMap from the database and builds htmlStr. mHandler then calls ShowPage
 * and loads the text on the main thread. ShowPage starts buffering the audio through loadMusic
 * without playing it, and the Play button toggles playback once isLoad reports that the stream is
 * prepared. Next replaces this screen with the following piece, List opens the index, and SC flips
 * the favourite flag in both the database and DataMap.
 */
package com.garnerel.btchinaihs_songlite.prose;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.R;
import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;
import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.layout.kenburnsview.KenBurnsView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail page for one prose piece, chosen by the "pid" extra. Audio goes through the shared static
 * Config.myPlay, so playback is paused before any navigation away.
 */
public class ActivityProseDesc extends AppCompatActivity implements View.OnClickListener {
    // 数据
    String PID="0";
    Dialog dialog;
    String htmlStr="";
    /**
     * Column values of the current piece, keyed by column name. loadData fills it before message 0
     * is posted; ShowPage, the click handlers and the share and navigation methods read it
     * afterwards.
     */
    Map<String,String> DataMap=new HashMap<>();
    Html html = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_prose_desc);
        SysApplication.getinstance().AddActivity(this);


		/* 屏幕计数器 + 1 */
        Config.GGINDEX = Config.GGINDEX + 1;
        html = new Html(ActivityProseDesc.this);
        /* GET */
        if (getIntent() != null) {
            // getStringExtra gives null when the extra is absent, which then replaces the default
            // "0".
            PID = getIntent().getStringExtra("pid");
        }
        /* INIT */
        init();
        // Cleared before any stream exists, so a Play tap calls loadMusic(true) until a prepare
        // has completed.
        isLoad =false;
        // Each detail screen releases the player in the shared field and installs a new one.
        Config.myPlay.release();
        Config.myPlay=new MediaPlayer() ;
        // Wait Cur
        dialog = LogDialog.Dialoging(ActivityProseDesc.this,
                getString(R.string.MegTitle));
        dialog.show();
        /* 读取数据 */
        new Thread(new Runnable() {
            public void run() {
                // loadData finishes before the message is sent on the same thread, so DataMap and
                // htmlStr are complete when mHandler runs ShowPage.
                loadData();
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * 初始化
     */
    @SuppressLint("JavascriptInterface")
    void init() {
        ((WebView) UI.findViewById(this, R.id.WebData))
                .setBackgroundColor(getResources().getColor(R.color.book_loading_page));
        ((WebView) UI.findViewById(this, R.id.WebData))
                .setWebChromeClient(new WebChromeClient() {
                });
        ((WebView) UI.findViewById(this, R.id.WebData)).getSettings()
                .setJavaScriptEnabled(true);
        ((ImageView) UI.findViewById(this, R.id.Share)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.Play)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.Next)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.List)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.SC)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.P_IMG_AUTHOR)).setOnClickListener(this);
    }

    /* 显示页面 */
    void ShowPage() {
        ((KenBurnsView) UI.findViewById(this, R.id.P_IMG)).setImageBitmap(ImgAction._getAssetsImg(this, "prose/img/p"+ DataMap.get("p_img")));
        ((TextView) UI.findViewById(this, R.id.P_NAME)).setText(DataMap.get("p_name"));
        ((TextView) UI.findViewById(this, R.id.P_AUTHOR)).setText( DataMap.get("a_name"));
        ((ImageView) UI.findViewById(this, R.id.P_IMG_AUTHOR)).setImageBitmap(ImgAction.toRoundCorner(ActivityProseDesc.this,ImgAction._getAssetsImg(this, "prose/author/"+ DataMap.get("a_img"))));
        // A p_sc of "0" means the piece is not marked as a favourite; any other value shows the
        // marked icon.
        if(DataMap.get("p_sc").toString().equals("0")){
            ((ImageView) UI.findViewById(this, R.id.SC)).setImageResource(R.drawable.img_prick_sc_not);
        }else{
            ((ImageView) UI.findViewById(this, R.id.SC)).setImageResource(R.drawable.img_prick_sc_yes);
        }

        // 音乐缓冲
        loadMusic(false);
    }

    /**
     * True only from a completed prepare of the current stream until the next loadMusic call; Play
     * uses it to choose between toggling playback and loading.
     */
    boolean isLoad=false;
    /**
     * Loads the piece's audio into the shared player. With isplay true, playback starts as soon as
     * the stream is prepared; with false it only buffers. Without a network it shows the WifiMeg
     * notice and leaves isLoad false.
     */
    public void loadMusic(final boolean isplay){
        isLoad=false;
        if(Config.isNetworkInfo(ActivityProseDesc.this)){
            try {
                // reset() returns the player to idle, which setDataSource requires, also after an
                // earlier load failed. prepareAsync() does not block; onPrepared follows when the
                // stream is ready, onError when it cannot be loaded.
                Config.myPlay.reset();
                // The address is a fixed base path followed by the p_url column, so a p_url of
                // 12.mp3 ends the address in /prose/12.mp3.
                Config.myPlay.setDataSource("http://media.example/android/poetry/prose/"+ DataMap.get("p_url").toString());
                Config.myPlay.prepareAsync();
                Config.myPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Set only once preparation succeeds, so a later Play tap toggles playback
                        // instead of loading again.
                        isLoad = true;
                        if (isplay) {
                            Config.myPlay.start();
                            ((ImageView) UI.findViewById(ActivityProseDesc.this, R.id.Play)).setImageResource(R.drawable.ic_p_play_pause);
                        }
                    }
                });
                Config.myPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The literal 《》 in the ProseMusic_load text is replaced by the piece's
                        // name, and the Play icon returns to its start state.
                        LogDialog.MegChang(ActivityProseDesc.this, getString(R.string.ProseMusic_load).replace("《》", DataMap.get("p_name").toString() + ""));
                        ((ImageView) UI.findViewById(ActivityProseDesc.this, R.id.Play)).setImageResource(R.drawable.ic_p_play_start);
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call an OnCompletionListener.
                        return true;
                    }
                });
            } catch (IllegalArgumentException e) {
                // Synchronous failures from reset, setDataSource or prepareAsync get the same
                // notice and icon as the asynchronous onError path.
                e.printStackTrace();
                LogDialog.MegChang(ActivityProseDesc.this, getString(R.string.ProseMusic_load).replace("《》",DataMap.get("p_name").toString() +""));
                ((ImageView) UI.findViewById(this, R.id.Play)).setImageResource(R.drawable.ic_p_play_start);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogDialog.MegChang(ActivityProseDesc.this, getString(R.string.ProseMusic_load).replace("《》", DataMap.get("p_name").toString()+""));
                ((ImageView) UI.findViewById(this, R.id.Play)).setImageResource(R.drawable.ic_p_play_start);
            } catch (IOException e) {
                e.printStackTrace();
                LogDialog.MegChang(ActivityProseDesc.this, getString(R.string.ProseMusic_load).replace("《》", DataMap.get("p_name").toString() +""));
                ((ImageView) UI.findViewById(this, R.id.Play)).setImageResource(R.drawable.ic_p_play_start);
            }
        }else{
            LogDialog.MegChang(ActivityProseDesc.this,getString(R.string.WifiMeg));
        }
    }





    /* 读取数据 */
    void loadData() {
        // Cleared first so values from a previously loaded piece cannot linger.
        DataMap.clear();
        Cursor   cur = null;
        try {
            // The column order here fixes indexes 0 to 10 in the getString calls below; adding or
            // moving a column means renumbering them.
            cur = Config.Prose.Query("select p_id,p_url,p_img,p_name,p_desc,p_desc1, a_name,a_img,p_next,p_sc,a_id from porse where p_id="+PID);
            // If several rows match, the values of the last one remain in DataMap.
            while (cur.moveToNext()) {
                DataMap.put("p_id", cur.getString(0));
                DataMap.put("p_url", cur.getString(1));
                DataMap.put("p_img", cur.getString(2));
                DataMap.put("p_name", cur.getString(3));
                DataMap.put("p_desc", cur.getString(4));
                DataMap.put("p_desc1", cur.getString(5));
                DataMap.put("a_name", cur.getString(6));
                DataMap.put("a_img", cur.getString(7));
                DataMap.put("p_next", cur.getString(8));
                DataMap.put("p_sc", cur.getString(9));
                DataMap.put("a_id", cur.getString(10));
            }
            cur.close();

            String str=DataMap.get("p_desc").toString();
            // The second description is appended after two line breaks only when it is non-empty,
            // with each h2 heading rewritten as a span of class prose_t; for example,
            // <h2>Notes</h2> becomes <p><span class="prose_t">Notes</span></p>.
            if(DataMap.get("p_desc1").toString().length()>0)
                str+="<br><br>"+DataMap.get("p_desc1").toString().replace("<h2>","<p><span class=\"prose_t\">").replace("</h2>","</span></p>");

            // Title, author and the combined body go into the page text; MakeHtml wraps it later
            // on the main thread.
            htmlStr=html.getProseDesc(DataMap.get("p_name").toString(),
                    DataMap.get("a_name").toString(),str);
        } catch (Exception e) {
            // Any failure in the query or in building the string ends here, leaving htmlStr with
            // its previous value.
            if (cur != null)
                if (cur != null) cur.close();
        } finally {
            if (cur != null)
                cur.close();
        }
    }


    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        public void handleMessage(Message msg) {
            // Skips all view work if the screen was destroyed while the worker was still loading.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                // ShowPage fills the header views and starts buffering before the text goes into
                // the WebView.
                ShowPage();
                ((WebView) UI.findViewById(ActivityProseDesc.this, R.id.WebData))
                        .loadDataWithBaseURL("about:blank",
                                html.MakeHtml(htmlStr), "text/html", "UTF-8",
                                "");
                dialog.dismiss();
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        // Every button is ignored while Config.isFastDoubleClick reports a repeated tap.
        if (!Config.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.Next:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    OpenProseDesc();
                    break;
                case R.id.P_IMG_AUTHOR:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    OpenAuthor(DataMap.get("a_id").toString());
                    break;
                case R.id.Play:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    // Before the stream is prepared, a tap starts a load that begins playback by
                    // itself once ready; afterwards, taps switch between pause and start.
                    if (isLoad) {
                        if (Config.myPlay.isPlaying()) {
                            Config.myPlay.pause();
                            ((ImageView) UI.findViewById(this, R.id.Play)).setImageResource(R.drawable.ic_p_play_start);
                        }else{
                            Config.myPlay.start();
                            ((ImageView) UI.findViewById(this, R.id.Play)).setImageResource(R.drawable.ic_p_play_pause);
                        }
                    }else{
                        loadMusic(true);
                    }
                    break;
                case R.id.List:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    OpenProse();
                    break;
                case R.id.Share:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    // The share text is SharePMeg with its 《》 replaced by the piece's name; the
                    // link argument is "-1".
                    OpenShare("-1",getString(R.string.app_name),getString(R.string.SharePMeg).replace("《》",""+ DataMap.get("p_name").toString()),"-1");
                    break;
                case R.id.SC:
                    Config.playMusic(ActivityProseDesc.this, R.raw.click);
                    // Flips the favourite flag. The database row, DataMap through setSC and the
                    // icon are updated together, so the next tap reads the new state.
                    if(DataMap.get("p_sc").toString().equals("0")){
                        Config.Prose.ExcSQL("update p_file set p_sc=1 where p_id="+ DataMap.get("p_id").toString());
                        setSC("1");
                        ((ImageView) UI.findViewById(this, R.id.SC)).setImageResource(R.drawable.img_prick_sc_yes);
                    }else{
                        Config.Prose.ExcSQL("update p_file set p_sc=0 where p_id="+ DataMap.get("p_id").toString());
                        setSC("0");
                        ((ImageView) UI.findViewById(this, R.id.SC)).setImageResource(R.drawable.img_prick_sc_not);

                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Keeps DataMap's p_sc in step with the value just written to the database, so repeated SC
     * taps alternate between 0 and 1.
     */
    public void setSC(String code){
        DataMap.remove("p_sc");
        DataMap.put("p_sc",code);
    }
    /**
     * 分享
     */
    public void OpenShare(String isImg, String title, String txt, String link) {
        // The share screen receives title, text and link as extras; the image extra is always "-1"
        // and the code extra is fixed to code_meg.
        Intent share = new Intent(ActivityProseDesc.this, WXEntryActivity.class);
        share.putExtra("title", title);
        share.putExtra("txt", txt);
        share.putExtra("url", link);
        share.putExtra("img", "-1");
        share.putExtra("code", "code_meg");
        startActivity(share);
    }

    /**
     * 诗词首页
     */
    public void OpenProse() {
        if(Config.myPlay.isPlaying()){
            Config.myPlay.pause();
        }
        // This screen stays on the back stack; only the audio is paused before the index opens.
        Intent i = new Intent(ActivityProseDesc.this, ActivityPores.class);
        startActivity(i);
    }

    /**
     * 下一首
     */
    public void OpenProseDesc() {
        // A p_next of "-1" marks the last piece, and the ChildOver notice is shown instead of
        // navigating.
        if (!DataMap.get("p_next").toString().equals("-1")) {
            if(Config.myPlay.isPlaying()){
                Config.myPlay.pause();
            }
            // The next piece opens in a new instance with p_next as its pid, and this one
            // finishes, so stepping through pieces does not pile up screens. The new instance's
            // onCreate releases and replaces the shared player.
            Intent i = new Intent(ActivityProseDesc.this,ActivityProseDesc.class);
            i.putExtra("pid",DataMap.get("p_next").toString());
            startActivity(i);
            this.finish();
        } else {
            LogDialog.MegChang(ActivityProseDesc.this, getString(R.string.ChildOver));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityProseDesc"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityProseDesc");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();// 释放内存
        // Inside the double-click guard the shared player is paused and the closing sound plays;
        // when the guard trips, both are skipped.
        if (!Config.isFastDoubleClick()) {
            if (Config.myPlay.isPlaying()) {
                Config.myPlay.pause();
            }
            Config.playMusic(this, R.raw.blister);
            this.finish();
        }
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        int repeatCount = event.getRepeatCount();
        // The first back event pauses the shared player and plays the closing sound before
        // finishing. It is consumed even when the guard drops it; repeats and other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (!Config.isFastDoubleClick()) {
                if (Config.myPlay.isPlaying()) {
                    Config.myPlay.pause();
                }
                Config.playMusic(this, R.raw.blister);
                this.finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    /**
     * 作者信息
     */
    public void OpenAuthor(String AID) {
        // Passes the author id as the "aid" extra that PoresAuthor reads.
        Intent i = new Intent(ActivityProseDesc.this,PoresAuthor.class);
        i.putExtra("aid",AID);
        startActivity(i);
    }
}
