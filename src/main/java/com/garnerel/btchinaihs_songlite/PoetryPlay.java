package com.garnerel.btchinaihs_songlite;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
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
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.FlipViewController;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows every poem in Config.PoetryData as a page in a flip view and opens on the poem whose id
 * arrives in the "poemId" extra.
 */
public class PoetryPlay extends AppCompatActivity {

    private FlipViewController flipView = null;
    int PageIndex = 0;

    String PoemId = "1";

    Dialog dialog;
    TelephonyManager m_TelephonyMgr;
    btingPhoneListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 19 the status bar is made translucent, so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_poetry_play);
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        Intent intent = getIntent();
        PoemId = intent.getStringExtra("poemId");

        dialog = LogDialog.Dialoging(this, getString(R.string.DialogTitle));
        dialog.show();
        // The database read runs off the main thread. The view is built only after the handler
        // message returns to the main thread, and the progress dialog stays up until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                getClickPoemId();
                mHandler.sendEmptyMessage(0);
            }
        }).start();

        Config.OpenNum++;
        initPhoneStatus();

        // Config.OpenNum counts how many times this screen has opened. An interstitial is
        // requested from the fifth open on, and the counter drops back to 0 only once an ad is
        // actually shown.
        if(Config.OpenNum>=5)
        {
            loadAdmob();
        }
    }

    protected InterstitialAd interstitial;

    public void loadAdmob()
    {
        interstitial = new InterstitialAd(PoetryPlay.this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startGame();
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown only while the counter is still at 5 or more. A load that
                // finishes after a show has reset the counter, such as the preload requested in
                // onAdClosed, stays cached until a later open.
                if(Config.OpenNum>=5)
                {
                    showInterstitial();
                }
            }
        });

        startGame();
    }

    private void startGame() {
        // Skipping the request while one is loading or already loaded prevents duplicate ad
        // requests from onAdClosed, showInterstitial and loadAdmob.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();

            Config.OpenNum = 0;
        } else {
            startGame();
        }
    }

    /**
     * If no row matches, including when the extra is absent, PageIndex keeps its value and the
     * first page opens.
     */
    public void getClickPoemId() {
        for (int i = 0; i < Config.PoetryData.size(); i++) {
            if (Config.PoetryData.get(i).get("poem_id").equals(PoemId)) {
                PageIndex = i;
                break;
            }
        }
    }

    public void ShowPageView(){
        flipView = new FlipViewController(this);
        flipView.setAdapter(new TravelAdapter(this));
        flipView.setSelection(PageIndex);
        setContentView(flipView);
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            if (msg.what == 0) {
                ShowPageView();
            }

            // The dialog closes for any message, but the pages are built only for what == 0.
            dialog.dismiss();
        }
    };

    public class TravelAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public TravelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Config.PoetryData.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View layout = view;
            String content = "";
            // Short texts of 130 characters or fewer get a line break after each 。？；. Longer texts
            // are left as one block so they are not broken into too many lines.
            if(Config.PoetryData.get(position).get("content").toString().length()<=130) {
                content = Config.PoetryData.get(position).get("content").toString().replace("。","。<br>").replace("？","？<br>").replace("；","；<br>");
            }
            else
            {
                content = Config.PoetryData.get(position).get("content").toString();
            }

            // Each poem_kind picks its own layout and image loader. Kinds 8 to 10 set the picture
            // as a background instead of a bitmap, and kind 0 has no picture. Every layout must
            // still contain the title, author, content, play, menu, back and PlayTopHeight views,
            // because they are looked up below for every kind.
            if (Config.PoetryData.get(position).get("poem_kind").equals("1")||Config.PoetryData.get(position).get("poem_kind").equals("4")) {
                layout = inflater.inflate(R.layout.play_one, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("2")) {
                layout = inflater.inflate(R.layout.play_tow, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("3")) {
                layout = inflater.inflate(R.layout.play_ten, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("5")) {
                layout = inflater.inflate(R.layout.play_three, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg5(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("6")) {
                layout = inflater.inflate(R.layout.play_four, viewGroup, false);
                // Kind 6 also breaks after each comma.
                if(Config.PoetryData.get(position).get("content").toString().length()<=130) {
                    content = Config.PoetryData.get(position).get("content").toString().replace("。","。<br>").replace("？","？<br>").replace("；","；<br>").replace("，","，<br>");
                }
                else
                {
                    content = Config.PoetryData.get(position).get("content").toString();
                }
                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg6(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("7")) {
                layout = inflater.inflate(R.layout.play_five, viewGroup, false);

                ((ImageView) UI.findViewById(layout, R.id.Img)).setImageBitmap(ImgAction._getPlayImg(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("8")) {
                layout = inflater.inflate(R.layout.plai_six, viewGroup, false);
                ((TextView)UI.findViewById(layout,R.id.Preface)).setText(Config.PoetryData.get(position).get("foreword").toString());
                ((ImageView) UI.findViewById(layout, R.id.Img)).setBackground(ImgAction._getPlayImg8(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("9")) {
                layout = inflater.inflate(R.layout.play_seven, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setBackground(ImgAction._getPlayImg8(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("10")) {
                layout = inflater.inflate(R.layout.play_eight, viewGroup, false);
                ((ImageView) UI.findViewById(layout, R.id.Img)).setBackground(ImgAction._getPlayImg8(PoetryPlay.this,"images/"+Config.PoetryData.get(position).get("image_url").toString()));
            } else if (Config.PoetryData.get(position).get("poem_kind").equals("0")) {
                layout = inflater.inflate(R.layout.play_nine, viewGroup, false);
            }

            final View page = layout;
            final MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Config.isPlay = false;
                    ((ImageView) UI.findViewById(page, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);
                }
            };
            Config.myPlay.setOnCompletionListener(done);
            ((TextView) UI.findViewById(layout, R.id.PlayTitle)).setText(Config.PoetryData.get(position).get("title").toString());
            ((TextView) UI.findViewById(layout, R.id.Auther)).setText(Config.PoetryData.get(position).get("author").toString());

            ((TextView) UI.findViewById(layout, R.id.Contents)).setText(Html.fromHtml(content));

            ((ImageView) UI.findViewById(layout, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);

            ((ImageView) UI.findViewById(layout, R.id.GoBack)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ((LinearLayout) UI.findViewById(layout, R.id.PlayTopHeight)).getLayoutParams();
            linearParams.height = Config.TopHeight;
            ((LinearLayout) UI.findViewById(layout, R.id.PlayTopHeight)).setLayoutParams(linearParams);

            // Building a page clears the shared load and play flags, so the next tap on a play
            // button creates a player for that page's poem.
            Config.isLoad = false;
            Config.isPlay = false;

            ((ImageView) UI.findViewById(layout, R.id.PlayStart)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PlayStart runs before the toggle so that, on the first tap, a player exists
                    // before start() is called. isPlay then decides between pause and start.
                    if(!Config.isFastDoubleClick()) {
                        Config.playMusic(PoetryPlay.this,R.raw.click);
                        PlayStart(position);
                        Config.myPlay.setOnCompletionListener(done);
                        int imgId = R.mipmap.ic_start;
                        if (Config.isPlay) {
                            Config.myPlay.pause();
                            Config.isPlay = false;
                            imgId = R.mipmap.ic_start;
                        } else {
                            Config.myPlay.start();
                            Config.isPlay = true;
                            imgId = R.mipmap.ic_pause;
                        }

                        ((ImageView) v).setImageResource(imgId);
                    }
                }
            });

            ((ImageView) UI.findViewById(layout, R.id.PlayMenu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Config.isFastDoubleClick()) {
                        Config.playMusic(PoetryPlay.this,R.raw.click);
                        Intent intent = new Intent(PoetryPlay.this, PoetryPrickChild.class);
                        intent.putExtra("poemId", Config.PoetryData.get(position).get("poem_id").toString());
                        startActivity(intent);
                    }
                }
            });

            ((ImageView) UI.findViewById(layout, R.id.GoBack)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener replaces the one set earlier on GoBack, so a back tap always
                    // goes through the double-click guard and plays the blister sound.
                    if(!Config.isFastDoubleClick()) {
                        Config.playMusic(PoetryPlay.this,R.raw.blister);
                        finish();
                    }
                }
            });
            return layout;
        }
    }

    public void loadData() {
        // The list is filled only when it is empty, so the poems are read once and then shared
        // through Config. The map keys below rely on the column order of the select, indices 0 to
        // 16.
        if (Config.PoetryData.size() == 0) {

            Cursor cur = null;
            try {
                cur = Config.Poetry.Query("select poem_id,class_id,poem_link,poem_kind,image_url,author,author_py,title,title_py,foreword,content,content_py,poem_desc,poem_desc2,poem_desc3,next_id,last_id from bt_poem order by poem_id");
                Map<String, Object> map = null;
                while (cur.moveToNext()) {
                    map = new HashMap<String, Object>();
                    map.put("poem_id", cur.getString(0));
                    map.put("class_id", cur.getString(1));
                    map.put("poem_link", cur.getString(2));
                    map.put("poem_kind",cur.getString(3));
                    map.put("image_url",cur.getString(4));
                    map.put("author",cur.getString(5));
                    map.put("author_py",cur.getString(6));
                    map.put("title",cur.getString(7));
                    map.put("title_py",cur.getString(8));
                    map.put("foreword",cur.getString(9));
                    map.put("content",cur.getString(10));
                    map.put("content_py",cur.getString(11));
                    map.put("poem_desc",cur.getString(12));
                    map.put("poem_desc2",cur.getString(13));
                    map.put("poem_desc3",cur.getString(14));
                    map.put("next_id",cur.getString(15));
                    map.put("last_id",cur.getString(16));

                    Config.PoetryData.add(map);
                }
                cur.close();
            } catch (Exception ex) {
                if (cur != null)
                    cur.close();
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
    }

    public void PlayStart(int index){
        if (!Config.isLoad) {
            // The raw resource name is poem_link without its extension, for example "abc.mp3"
            // gives raw/abc, looked up in package Config.PageNameParent.
            int rawId = Config.get_path(this, Config.PoetryData.get(index).get("poem_link").toString().replace(".mp3",""), "raw", Config.PageNameParent);
            if (Config.IsPlay())
                Config.myPlay.stop();
            Config.myPlay.release();
            Config.myPlay = MediaPlayer.create(this, rawId);
            // isLoad keeps the player and the listen record to one per page build until the flags
            // are cleared.
            Config.isLoad = true;
            InsertListen(Config.PoetryData.get(index).get("poem_id").toString());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        int repeatCount = event.getRepeatCount();
        // Only the first key-down of a held back key is handled. true is returned even when the
        // double-click guard skips the action, so a rapid second press is consumed rather than
        // passed to the default handler.
        if( keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0 ){

            if(!Config.isFastDoubleClick()) {
                Config.playMusic(PoetryPlay.this,R.raw.blister);
                Config.isLoad = false;
                Config.isPlay = false;

                if(Config.IsPlay()){
                    Config.myPlay.stop();
                }

                finish();
            }
            result = true;

        }
        else if( keyCode == KeyEvent.KEYCODE_HOME) {

            if(Config.IsPlay())
            {
                Config.myPlay.pause();
                Config.isPlay = false;

                ((ImageView) UI.findViewById(PoetryPlay.this, R.id.PlayStart)).setImageResource(R.mipmap.ic_start);
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            result = true;

        }
        else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("PoetryPlay");
        MobclickAgent.onResume(this);

        if (flipView != null)
            flipView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("PoetryPlay");
        MobclickAgent.onPause(this);

        if (flipView != null)
            flipView.onPause();
    }

    @Override
    protected void onDestroy() {

        m_TelephonyMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        // The shared player is stopped if it is playing at this point, and released.
        if (Config.IsPlay()) {
            Config.myPlay.stop();
        }
        Config.myPlay.release();

        super.onDestroy();

        if (flipView != null)
            flipView = null;

        System.gc();

        finish();
    }

    private void initPhoneStatus() {
        m_TelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        listener = new btingPhoneListener();
        m_TelephonyMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    class btingPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Playback pauses when a call rings or is answered. The idle state is not handled, so
            // playback does not resume after the call.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (Config.IsPlay()) {
                        Config.myPlay.pause();
                        Config.isPlay = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (Config.IsPlay()) {
                        Config.myPlay.pause();
                        Config.isPlay = false;
                    }
                    break;
            }
        }
    }

    public void InsertListen(String poemid){
        // The new id is one more than the highest existing id, for example 41 gives 42. The poem
        // id is written unquoted, and the date is written as yyyy-MM-dd.
        int listenId = Config.Poetry.getNumber("select id from my_listen order by id desc limit 1") + 1;

        String sql = "insert into my_listen(id,poem_id,code,date)values(";
        sql += listenId + "," + poemid + ",'" + getString(R.string.ListenCodeOne) + "','" + DateTime.getDate("yyyy-MM-dd") + "')";

        Config.Poetry.ExcSQL(sql);
    }
}
