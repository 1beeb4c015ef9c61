/*
 * Shows one poem from the local database in a WebView and plays its audio through the player kept
 * in Config. On start, a worker thread builds the page HTML from the bt_poem and bt_author rows
 * into fields, then posts message 0 to mHandler, which sets the title and WebView on the main
 * thread. The play button toggles playback. When a track completes and ActivityPrick.isGoOn is
 * true, the next poem id is loaded the same way, and message 3 also starts its audio. A
 * phone-state listener pauses playback during calls and is removed in onDestroy.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class PoetryPrickChild extends AppCompatActivity {

    WebView WebData;
    Dialog dialog;
    Html html = null;
    /**
     * htmlStr, PoemTitle, FileName and NextPoemID are written by loadHtml on a worker thread and
     * read on the main thread by mHandler and PlayStart, only after the worker has posted its
     * message.
     */
    String htmlStr = "";
    String PoemId = "";
    String PoemTitle = "";
    String FileName = "";
    /**
     * "-1" marks the last poem and ends the continue chain in Finish_Play; the starting "0" is
     * replaced by next_id once a row loads.
     */
    String NextPoemID = "0";
    TelephonyManager m_TelephonyMgr;
    btingPhoneListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The translucent status flag is only added on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_poetry_prick_child);

        Config.GGINDEX= Config.GGINDEX+1;
        SysApplication.getinstance().AddActivity(this);
        Intent it = this.getIntent();
        // The extra may be missing; toSqlInteger then turns the null id into a query that matches
        // no row.
        PoemId = it.getStringExtra("poemId");

        html = new Html(this);
        init();
        initPhoneStatus();
    }

    /**
     * 取得歌词
     */
    void loadHtml() {
        String htmls = "";
        Cursor cur = null;
        try{
            // The id goes in as a plain integer literal from toSqlInteger. Because poem_id=null is
            // never true in SQL, a non-numeric id loads no rows, and htmlStr becomes MakeHtml of
            // an empty string. Column indexes below follow the select list, so 11 is next_id, 0 is
            // poem_link and 4 is title.
            cur = Config.Poetry.Query("select poem_link,image_url,author,author_py,title,title_py,content,content_py,poem_desc,poem_desc2,poem_desc3,next_id  from bt_poem where poem_id=" + toSqlInteger(PoemId));
            while (cur.moveToNext()) {
                NextPoemID = cur.getString(11);
                FileName = cur.getString(0);
                PoemTitle = cur.getString(4);

                String title = "<p><h3>" + cur.getString(5) + "</h3></p>";
                title += "<p><h5>" + cur.getString(4) + "</h5></p>";
                title += html.getFG("10");
                title += "<p><h3>" + cur.getString(3) + "</h3></p>";
                title += "<p><h4>" + cur.getString(2) + "</h4></p>";
                title += html.getFG("5");

                String content = title + "<br>" + html.getPoemJU(cur.getString(6), cur.getString(7));
                // The count is derived from the number of "<p>" pieces. Content that begins with
                // "<p>" and holds six of them splits into 7 pieces, giving (7 - 2) / 2 = 2 by
                // integer division.
                htmls += html.MakeChild(getString(R.string.ChildTitle1), content, (content.split("<p>").length - 2) / 2, "");
                htmls += html.getFG();

                // Each description section uses pieces / 2, so text that splits into 7 pieces
                // gives 3.
                htmls += html.MakeChild(getString(R.string.ChildTitle2), cur.getString(8), cur.getString(8).split("<p>").length / 2, "class=\"td_desc\"");
                htmls += html.getFG();
                htmls += html.MakeChild(getString(R.string.ChildTitle3), cur.getString(9), cur.getString(9).split("<p>").length / 2, "class=\"td_desc\"");
                htmls += html.getFG();
                htmls += html.MakeChild(getString(R.string.ChildTitle4), cur.getString(10), cur.getString(10).split("<p>").length / 2, "class=\"td_desc\"");
                htmls += html.getFG();
                // An author with no bt_author row yields "", which splits into one piece, so its
                // section count is 1 / 2 = 0.
                String author = loadAuthorHtml(cur.getString(2));
                htmls += html.MakeChild(getString(R.string.ChildTitle5), author, author.split("<p>").length / 2, "class=\"td_desc\"");
            }
            // An exception anywhere above skips this assignment, so htmlStr keeps whatever it held
            // before.
            htmlStr = html.MakeHtml(htmls);
        }
        catch (Exception e)
        {

        }
        finally
        {
            // The cursor is closed whether the query succeeded or threw.
            if (cur!=null)
            {
                cur.close();;
            }
        }

    }

    /**
     * 取得作者歌词
     *
     * @param author 作者
     */
    String loadAuthorHtml(String author) {
        String htmls = "";
        Cursor cur = null;
        try{
            // 单引号转义，避免作者名破坏SQL
            String safeAuthor = author == null ? null : author.replace("'", "''");
            // Doubling quotes keeps the literal intact, so O'Neil is sent as 'O''Neil'.
            cur = Config.Poetry.Query("select author,author_py,image_url,author_desc,author_desc2,author_desc3,author_desc4,author_desc5  from bt_author where author='" + safeAuthor + "'");
            while (cur.moveToNext()) {
                htmls += "<p><h5>" + cur.getString(0) + "</h5></p>";
                htmls += "<p><h5>" + cur.getString(1) + "</h5></p>";
                htmls += html.getFG("30");
                // Appending "" lets equals run even when the column reads as null. Each optional
                // block adds its heading, its text and a separator only when the column is
                // non-empty.
                if (!(cur.getString(2) + "").equals("")) {
                    // Author images are loaded from the app's assets folder "author" by the stored
                    // file name.
                    htmls += "<p><img src=\"file:///android_asset/author/" + cur.getString(2) + "\" style=\"max-width:99%;\"/></p>";
                    htmls += html.getFG("30");
                }
                if (!(cur.getString(3) + "").equals("")) {
                    htmls += "<p><h5>" + cur.getString(3) + "</h5></p>";
                    htmls += html.getFG("30");
                }
                if (!(cur.getString(4) + "").equals("")) {
                    htmls += "<p><h6>" + getString(R.string.ChildAuthor1) + "</h6></p>";
                    htmls += "<h5><p>" + cur.getString(4) + "</h5></p>";
                    htmls += html.getFG("30");
                }
                if (!(cur.getString(5) + "").equals("")) {
                    htmls += "<p><h6>" + getString(R.string.ChildAuthor2) + "</h6></p>";
                    htmls += "<p><h5>" + cur.getString(5) + "</h5></p>";
                    htmls += html.getFG("30");
                }
                if (!(cur.getString(6) + "").equals("")) {
                    htmls += "<p><h6>" + getString(R.string.ChildAuthor3) + "</h6></p>";
                    htmls += "<p><h5>" + cur.getString(6) + "</h5></p>";
                    htmls += html.getFG("30");
                }
                if (!(cur.getString(7) + "").equals("")) {
                    htmls += "<p><h6>" + getString(R.string.ChildAuthor4) + "</h6></p>";
                    htmls += "<p><h5>" + cur.getString(7) + "</h5></p>";
                    htmls += html.getFG("30");
                }
            }

        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cur!=null)
            {
                cur.close();;
            }
        }
        // Returns "" when no author row matches.
        return htmls;
    }

    /**
     * 初始化相关控件
     */
    void init() {
        WebData = (WebView) findViewById(R.id.WebData);
        WebData.setBackgroundColor(Color.parseColor("#ffffff"));
        WebData.setWebChromeClient(new WebChromeClient());
        WebData.getSettings().setJavaScriptEnabled(true);
        //播放／暂停按钮
        ((ImageView) UI.findViewById(this, R.id.PlayStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come too fast are ignored; an accepted click plays a click sound and
                // then toggles playback.
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(PoetryPrickChild.this, R.raw.click);
                    PlayStart();
                }
            }
        });
        // The icon follows the shared Config.isPlay flag, so a screen opened while audio plays
        // shows pause.
        if (Config.isPlay) {
            ((ImageView) UI.findViewById(this, R.id.PlayStart)).setImageResource(R.mipmap.ic_pause);
        } else {
            ((ImageView) UI.findViewById(this, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);
        }
    }

    /**
     * 播放／暂停
     */
    public void PlayStart() {
        // isLoad is false when no player exists yet for the current FileName. The raw resource
        // name is that file name without ".mp3", so "a.mp3" resolves the raw entry "a".
        if (!Config.isLoad) {
            int rawId = Config.get_path(PoetryPrickChild.this, FileName.replace(".mp3", ""), "raw", Config.PageNameParent);
            // The previous shared player is released before it is replaced, so only one
            // MediaPlayer is held at a time.
            Config.myPlay.release();
            Config.myPlay = MediaPlayer.create(PoetryPrickChild.this, rawId);
            Config.isLoad = true;
            // A listen is recorded only when a player is built, not each time playback resumes
            // from pause.
            InsertListen(PoemId);
        }
        if (Config.myPlay.isPlaying()) {
            Config.myPlay.pause();
            Config.isPlay = false;
            ((ImageView) UI.findViewById(PoetryPrickChild.this, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);
        } else {
            // The completion listener is attached again every time playback starts, on whichever
            // player is current.
            Config.myPlay.start();
            Config.isPlay = true;
            //健听循环方式
            Finish_Play();
            ((ImageView) UI.findViewById(PoetryPrickChild.this, R.id.PlayStart)).setImageResource(R.mipmap.ic_pause);
        }
    }

    /**
     * 完成播放事件
     */
    public void Finish_Play() {
        Config.myPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, isGoOn chooses between moving on to the next poem and simply
                // stopping.
                if (ActivityPrick.isGoOn) {
                    // Clearing isLoad makes the next PlayStart build a player for the new FileName
                    // instead of reusing this one.
                    Config.isLoad = false;
                    Config.isPlay = false;
                    if (Config.myPlay.isPlaying()) {
                        Config.myPlay.stop();
                    }
                    if (NextPoemID.equals("-1")) {
                        //没了
                        LogDialog.MegChang(PoetryPrickChild.this, getString(R.string.ChildOver));
                    } else {
                        //没结束，继续下一曲
                        dialog = LogDialog.Dialoging(PoetryPrickChild.this, getString(R.string.MegTitle));
                        dialog.show();
                        // Database work runs off the main thread, and message 3 brings the result
                        // back to the thread that owns mHandler to update the views and play it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // PoemId is switched before loadHtml so that the query, and the
                                // later InsertListen, use the next poem.
                                PoemId = NextPoemID;
                                loadHtml();
                                mHandler.sendEmptyMessage(3);
                            }
                        }).start();

                    }
                } else {
                    // When not continuing, playback is stopped, the flags are reset and the icon
                    // returns to play.
                    Config.isLoad = false;
                    Config.isPlay = false;
                    if (Config.myPlay.isPlaying()) {
                        Config.myPlay.stop();
                    }
                    ((ImageView) UI.findViewById(PoetryPrickChild.this, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);
                }
            }
        });
    }

    /**
     * 播放歌词后添加到听歌列表
     *
     * @param poemid 诗词编号
     */
    public void InsertListen(String poemid) {
        // The new id is the highest existing id plus one; if the highest is 41, the new row gets
        // 42.
        int listenId = Config.Poetry.getNumber("select id from my_listen order by id desc limit 1") + 1;
        String sql = "insert into my_listen(id,poem_id,code,date)values(";
        // The row stores the poem id as an integer literal, the ListenCodeOne string and today's
        // date as year-month-day text.
        sql += listenId + "," + toSqlInteger(poemid) + ",'" + getString(R.string.ListenCodeOne) + "','" + DateTime.getDate("yyyy-MM-dd") + "')";
        Config.Poetry.ExcSQL(sql);
    }

    /**
     * 将编号转为SQL整数字面量，非数字时为null
     *
     * @param value 编号
     */
    private static String toSqlInteger(String value) {
        // A null id becomes the SQL keyword null rather than throwing.
        if (value == null) {
            return "null";
        }
        try {
            // Surrounding spaces are trimmed, so " 7 " becomes "7"; text such as "abc" fails to
            // parse and also yields "null".
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * 点击按钮事件设置
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        boolean bool = true;
        // Only the first back event counts, not repeats from holding the key; it plays a sound and
        // closes the screen unless it arrives too fast.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home pauses shared playback and then opens the launcher home screen itself.
            if (Config.IsPlay()) {
                Config.myPlay.pause();
                Config.isPlay = false;
            }
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        // true consumes the key. Keys other than back and home fall back to the default handling.
        return bool;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page is rebuilt each time the activity starts, including when it returns from
        // another screen, under a progress dialog that mHandler dismisses.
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
        // The page name "PickChild" starts its tracking here and ends it in onPause.
        MobclickAgent.onPageStart("PickChild");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PickChild");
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
        // LISTEN_NONE stops call-state callbacks to the listener registered in initPhoneStatus.
        m_TelephonyMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        System.gc();
        finish();
    }

    /**
     * 初始化电话状态监听
     */
    private void initPhoneStatus() {
        m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        listener = new btingPhoneListener();
        // Only call-state changes are requested.
        m_TelephonyMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 设置电话状态，如果是通话时了，播放就暂停
     */
    class btingPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // An idle state does nothing, so playback paused for a call is not resumed by this
                // listener.
                case TelephonyManager.CALL_STATE_IDLE: //无活动
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //铃音
                    if (Config.IsPlay()) {
                        Config.myPlay.pause();
                        Config.isPlay = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //摘机
                    if (Config.IsPlay()) {
                        Config.myPlay.pause();
                        Config.isPlay = false;
                    }
                    break;
            }
        }
    }

    /**
     * Created during construction on the main thread, this Handler delivers messages there, where
     * the views can be touched.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg) {
            // Worker threads can finish after the activity is destroyed, so late messages are
            // dropped instead of touching the destroyed WebView.
            if (isDestroyed()) return;
            // Messages 0 and 3 both show the loaded title and HTML and close the progress dialog.
            if (msg.what == 0 || msg.what == 3) {
                //标题
                ((TextView) UI.findViewById(PoetryPrickChild.this, R.id.PlayTitle)).setText(PoemTitle);
                //内容
                WebData.loadDataWithBaseURL("about:blank", htmlStr, "text/html", "UTF-8", "");
                dialog.dismiss();
            }
            if (msg.what == 3) {
                // 继续下一曲: completion cleared isLoad, so PlayStart makes a player for the new
                // FileName and starts it, as a tap on play does.
                PlayStart();
            }
        }
    };

}
