/*
 * Plays a bundled raw audio track for a poem and lets bound clients control it through MyBinder.
 * BindUrl swaps in a new MediaPlayer for a track map, and its prepared callback starts playback,
 * reports a status code through FinishFileID and writes one listen row to the database. A timer
 * task counts 20 ms ticks while audio plays and pauses once PlayTimerCode ticks have passed. A
 * phone-state listener pauses on ringing or active calls. onDestroy tears down the timer, the
 * listener and the player in that order.
 */
package com.galrolor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {

    public static  ArrayList<Map<String, Object>> cData = new ArrayList<Map<String, Object>>();
    public  int stop_time=0;
    public int PlayTimer_index=0;
    /**
     * Number of 20 ms timer ticks counted while audio plays; no method here resets it.
     */
    public int PlayTimer=0;
    /**
     * Tick limit for the sleep timer; 0 disables it, and 3000 pauses after about 60 seconds of
     * playback.
     */
    public int PlayTimerCode=0;
    IBinder musicBinder = new MyBinder();
    MediaPlayer mediaPlayer=new MediaPlayer() ;
    boolean isPlayIng=false;
    public boolean isPlayTimerStop=false;

    public boolean isAdd=false;
    Map<String, Object> map = new HashMap<String, Object>();
    public  int Index=0;
    public int FIndex=0;
    Timer timer;
    TelephonyManager m_TelephonyMgr;
    btingPhoneListener phoneListener;
    @Override
    public void onCreate(){
        super.onCreate();

        // Counts playback ticks and pauses once the configured limit is reached
        timer = new Timer();
        // Runs on the Timer's background thread every 20 ms, starting immediately.
        timer.schedule(new TimerTask() {
            public void run() {
                if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                    PlayTimer++;
                    if (PlayTimerCode!=0 && PlayTimerCode<=PlayTimer){
                        TimePause();
                        isPlayTimerStop=true;
                    }
                }
            }
        }, 0, 20);
        initPhoneStatus();
    }
    public void BindUrl(Map<String, Object> m) {
        FIndex =0;
        try {
            map = m;
            isAdd=false;
            mediaPlayer.reset();
            // Drops the .mp3 suffix and resolves the remaining name to a raw resource id, so
            // ode.mp3 becomes the raw resource ode.
            int poem_id = Config.get_path(this,map.get("poem_link").toString().replace(".mp3", ""), "raw",Config.PageNameParent);
            MediaPlayer last=mediaPlayer;
            // The new player is created before the old one is released, so the field is never left
            // holding a released player.
            mediaPlayer=MediaPlayer.create(this, poem_id);
            last.release();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    isPlayIng=true;
                    FinishFileID("play");

                    // isAdd was cleared above, so only the first preparation after a bind writes a
                    // listen row.
                    if(!isAdd){
                        InsertListen(map.get("poem_id").toString());
                        isAdd=true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fraction played, e.g. a position of 30000 ms on a 120000 ms track gives 0.25.
     */
    public double getProgress(){
        int position = mediaPlayer.getCurrentPosition();
        int time = mediaPlayer.getDuration();

        return ((double)position) / ((double)time);
    }

    public int getDuration(){
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition(){
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Maps dest on a scale of last units to milliseconds using integer math, e.g. dest 25 of last
     * 100 on a 120000 ms track seeks to 30000.
     */
    public void setProgress(int last, int dest){
        int time = mediaPlayer.getDuration();
        mediaPlayer.seekTo(time * dest / last);
    }

    @Override
    public IBinder onBind(Intent i) {
        return musicBinder;
    }


    public boolean isNewPlaying(){
        if(mediaPlayer!=null && mediaPlayer.isPlaying()) return true;
        else return false;
    }
    /**
     * Toggles between pause and play and reports the new state; with no player it reports the code
     * errey instead.
     */
    public void play() {
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlayIng=false;
                FinishFileID("pause");
            } else {
                mediaPlayer.start();
                isPlayIng=true;
                FinishFileID("play");
            }
        }else{
            FinishFileID("errey");
        }
    }
    /**
     * Starts only when paused, but with isSend it reports play even if audio was already playing.
     */
    public void start(boolean isSend) {
        if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlayIng=true;
        }
        if(isSend){
            FinishFileID("play");
        }
    }
    public void pause(boolean isSend) {
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlayIng=false;
            FinishFileID("pause");
        }
    }
    public void pause() {
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            isPlayIng=false;
            FinishFileID("pause");
        }
    }
    public void TimePause() {
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            isPlayIng=false;
            FinishFileID("Timer");
        }
    }
    public void FinishFileID(String code){

    }

    private void initPhoneStatus() {
        m_TelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new btingPhoneListener();
        m_TelephonyMgr.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Pauses when a call rings or goes off-hook; going back to idle does not resume playback.
     */
    class btingPhoneListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:{
                    pause();
                }
                break;
                case TelephonyManager.CALL_STATE_RINGING:{
                    pause();
                }
                break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onDestroy(){
        // The timer is cancelled first so no further ticks poll the player once it is released and
        // nulled.
        timer.cancel();
        m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    public class MyBinder extends Binder {

        /**
         * Gives bound clients in the same process the service itself, so they can call its methods
         * directly.
         */
        public Service getService(){
            return MusicService.this;
        }
    }
    public void InsertListen(String poemid){
        // The next id is one past the highest existing id.
        int listenId= Config.Poetry.getNumber("select id from my_listen order by id desc limit 1")+1;
        String sql="insert into my_listen(id,poem_id,code,date)values(";
        // The row stores the poem id, the ListenCodeOne string resource and today's date as
        // yyyy-MM-dd.
        sql+=listenId+","+poemid+",'"+getString(R.string.ListenCodeOne)+"','"+DateTime.getDate("yyyy-MM-dd")+"')";
        Config.Poetry.ExcSQL(sql);
    }

}
