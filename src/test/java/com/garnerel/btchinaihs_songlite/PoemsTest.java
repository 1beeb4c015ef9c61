/*
 * Robolectric tests walk the poem screens: the find list, the flip-through play screen, the detail
 * page, the listen screen and the bound music service. The helpers read each screen's WebView
 * through the last HTML its shadow recorded, count and read rows of my_listen through
 * Config.Poetry, and send raw touch drags to the wheel and flip views. The static Config.myPlay
 * player and Config.Poetry database are shared by the screens, so assertions check both the
 * widgets and those statics. Timing comes from idling the main looper, and some tests swap in
 * longer media through setMediaInfoProvider.
 */
package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.myview.flip.FlipViewController;
import com.galrolor.service.MusicService;
import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** C1-C5: find, read and play, poem detail, listen, playback service. */
@RunWith(RobolectricTestRunner.class)
public class PoemsTest extends AppRun {

    private static String html(Activity a) {
        // Takes the data argument of the most recent loadDataWithBaseURL call, so it reflects the
        // latest full render of the list or page, not any later script changes.
        return shadowOf((WebView) a.findViewById(R.id.WebData)).getLastLoadDataWithBaseURL().data;
    }

    private void shows(Activity a, String s) throws Exception {
        // Rechecks through waitFor, so a page that is loaded after this call still satisfies it.
        waitFor(() -> html(a).contains(s));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap icon(Activity a, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable type fails here with
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static int listens() {
        // One row per recorded listen, so tests compare counts to prove a play or resume added
        // exactly one or none.
        return Config.Poetry.getNumber("select count(*) from my_listen");
    }

    private static String lastListen() { // poem and source
        // Joins poem_id and code with a space, e.g. poem 2 played from the play screen reads "2
        // 诗文播放"; ordering by id desc picks the newest row.
        return Config.Poetry.getData2("select poem_id || ' ' || code from my_listen order by id desc limit 1");
    }

    private void playToEnd() { // the media lasts 500 ms
        // 600 ms is 100 ms past the 500 ms media length, so the completion callback fires; settle
        // then runs whatever that callback posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
    }

    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t and are spaced 20 ms apart, forming one quick gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Scrolls the listen screen's wheel (5 rows shown) on by n items. */
    private void spin(ActivityPrick p, int n) {
        View wheel = p.findViewById(R.id.SizeWV);
        // The wheel shows 5 rows, so one row is a fifth of its height and the centre row's middle
        // sits at 2.5 rows.
        float item = wheel.getHeight() / 5f;
        // Drags from n rows below the centre up to the centre, moving the list on by n items; e.g.
        // height 500 and n = 1 gives item 100, a drag from y 350 to y 250.
        drag(wheel, 10, item * (2.5f + n), 10, item * 2.5f);
        settle();
    }

    private static String dialogText() {
        // Reads DialogMeg of the most recently shown dialog; if no dialog was shown,
        // getLatestDialog gives null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogMeg)).getText().toString();
    }

    private PoetryPlay play(Activity from) throws Exception {
        PoetryPlay play = follow(from, PoetryPlay.class);
        // Waits until PlayTitle exists so the callers' text lookups on it do not hit null.
        waitFor(() -> play.findViewById(R.id.PlayTitle) != null);
        return play;
    }

    private ActivityPrick openListen() {
        return listenScreen().get();
    }

    private ActivityController<ActivityPrick> listenScreen() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuLinten));
        // Returns the controller so listenScreen callers can drive the lifecycle, while openListen
        // only needs the activity.
        return open(menu, ActivityPrick.class);
    }

    /** Closes the screen; tells whether its phone listener is still registered. */
    private static boolean hearsCallsWhenClosed(ActivityController<?> c) {
        TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Runs the full close sequence, so any listener the screen removes in these callbacks is
        // gone before the check.
        c.pause().stop().destroy();
        // The shadow keeps the flags of the last listen call; LISTEN_NONE means the screen
        // unregistered its listener.
        return shadowOf(tm).getEventFlags() != PhoneStateListener.LISTEN_NONE;
    }

    // C1: a category lists its poems; typing filters by title (a quote is harmless); a link opens the poem.
    @Test
    public void findListsCategoryFiltersAndOpensThePoem() throws Exception {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.MainTangShi));
        // The wheel is not moved, so OK confirms its first entry.
        tap(main.findViewById(R.id.WheelOK)); // first entry: 唐诗
        ActivityFind find = follow(main, ActivityFind.class);
        shows(find, "静夜思");
        assertTrue(html(find).contains("绝句"));
        assertFalse(html(find).contains("水调歌头"));

        SearchView search = (SearchView) find.findViewById(R.id.SView);
        search.setQuery("春望", false);
        // Waits for 静夜思 to vanish, which shows the filter has run, then checks the match is there.
        waitFor(() -> !html(find).contains("静夜思"));
        // List links have the form poemid::<id>; 春望 is poem 4.
        assertTrue(html(find).contains("href=\"poemid::4\""));

        // A lone single quote in the title filter; the test only needs the list to change to one
        // without 春望.
        search.setQuery("'", false);
        waitFor(() -> !html(find).contains("春望"));
        search.setQuery("静夜", false);
        shows(find, "静夜思");

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        WebView web = (WebView) find.findViewById(R.id.WebData);
        // Calls the WebViewClient directly with the link of poem 1, as a tapped link would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "poemid::1");
        PoetryPlay play = play(find);
        assertEquals("静夜思", text(play, R.id.PlayTitle));
        // Opening a poem from the list also finishes the find screen.
        assertTrue(find.isFinishing());
    }

    // C2: opens on the asked poem, a swipe shows the next one, play/pause records one listen, menu and back.
    @Test
    public void playOpensOnThePoemFlipsPlaysAndCloses() throws Exception {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnNext)); // 望庐山瀑布
        PoetryPlay play = play(main);
        assertEquals("望庐山瀑布", text(play, R.id.PlayTitle));

        // The flip controller is the single root child of the content frame.
        FlipViewController flip = (FlipViewController) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        // An upward swipe, from y 400 to 100, shows the following poem; the reverse drag below
        // goes back.
        drag(flip, 100, 400, 100, 100); // finger up: the following poem
        settle();
        assertEquals("早发白帝城", text(play, R.id.PlayTitle));
        drag(flip, 100, 100, 100, 400);
        settle();
        assertEquals("望庐山瀑布", text(play, R.id.PlayTitle));

        tap(play.findViewById(R.id.PlayStart));
        assertTrue(Config.myPlay.isPlaying());
        tap(play.findViewById(R.id.PlayStart));
        assertFalse(Config.myPlay.isPlaying());
        // A play then a pause count as one listen, not two.
        assertEquals(1, listens());
        assertEquals("2 诗文播放", lastListen());

        tap(play.findViewById(R.id.PlayMenu));
        // PlayMenu opens the detail screen on the same poem, shown by its first line.
        shows(follow(play, PoetryPrickChild.class), "日照香炉生紫烟");
        tap(play.findViewById(R.id.GoBack));
        assertTrue(play.isFinishing());

        touch(main.findViewById(R.id.BtnLast));
        PoetryPlay again = play(main);
        assertEquals("静夜思", text(again, R.id.PlayTitle));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    // C2: playing on the next page stops the poem that still sounds from the page before.
    @Test
    public void playOnTheNextPageStopsThePoemBefore() throws Exception {
        // 60 s media keeps the first player sounding while the page is flipped.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnNext));
        PoetryPlay play = play(main);
        tap(play.findViewById(R.id.PlayStart));
        MediaPlayer before = Config.myPlay;
        assertTrue(before.isPlaying());
        drag(((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0), 100, 400, 100, 100);
        settle();
        assertEquals("早发白帝城", text(play, R.id.PlayTitle));
        tap(play.findViewById(R.id.PlayStart));
        // Starting on the new page puts a new player into Config.myPlay.
        assertNotSame(before, Config.myPlay);
        assertTrue(Config.myPlay.isPlaying());
        assertFalse(before.isPlaying());
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    // C2: a closed play screen no longer listens to calls.
    @Test
    public void closedPlayScreenStopsListeningToCalls() throws Exception {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnNext));
        assertFalse(hearsCallsWhenClosed(open(main, PoetryPlay.class)));
    }

    // C3: the detail page holds text, pinyin, notes and the author; play records a listen; the end goes on to next_id.
    @Test
    public void detailShowsThePoemAndGoesOnToNextId() throws Exception {
        // 1500 ms media keeps the audio running through the taps, so the pause comes before the
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0)); // paused before its end
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnNext)); // 望庐山瀑布, next_id 1
        PoetryPlay play = play(main);
        tap(play.findViewById(R.id.PlayMenu));
        PoetryPrickChild child = follow(play, PoetryPrickChild.class);
        shows(child, "望庐山瀑布");
        String page = html(child);
        // Covers text, pinyin, a note, the translation, the appreciation, the author's title and
        // the author image path.
        for (String s : new String[]{"日照香炉生紫烟", "rì zhào xiāng lú shēng zǐ yān", "香炉：指庐山香炉峰",
                "太阳照耀着香炉峰", "夸张和比喻", "诗仙", "author/a1.jpg"})
            assertTrue(s, page.contains(s));

        tap(child.findViewById(R.id.PlayStart));
        assertTrue(Config.myPlay.isPlaying());
        tap(child.findViewById(R.id.PlayStart));
        assertFalse(Config.myPlay.isPlaying());
        assertEquals("2 诗文播放", lastListen());
        tap(child.findViewById(R.id.PlayStart));
        // Resuming after a pause adds no listen; the count stays 1.
        assertEquals(1, listens());

        playToEnd();
        // At the end the page loads next_id 1, 静夜思, and keeps playing it.
        shows(child, "床前明月光");
        assertEquals("静夜思", text(child, R.id.PlayTitle));
        assertTrue(Config.myPlay.isPlaying());
    }

    // C3: with auto-continue off, playing the finished poem again records a listen again.
    @Test
    public void detailReplayAfterTheEndRecordsAListen() throws Exception {
        ActivityPrick p = openListen();
        // The first tap turns auto-continue off, as the toggle test further down shows.
        tap(p.findViewById(R.id.PrickGoOn));
        tap(p.findViewById(R.id.PrickDesc));
        PoetryPrickChild child = follow(p, PoetryPrickChild.class);
        tap(child.findViewById(R.id.PlayStart));
        playToEnd();
        tap(child.findViewById(R.id.PlayStart));
        assertTrue(Config.myPlay.isPlaying());
        // The first play and the replay after the end each add a listen, giving 2.
        assertEquals(2, listens());
    }

    // C4: play/pause, category wheel, next/last, favourite, auto-continue, share, detail, end of audio.
    @Test
    public void listenScreenPlaysMovesAndKeepsFavourites() throws Exception {
        ActivityPrick p = openListen();
        shows(p, "静夜思");
        assertNotNull(icon(p, R.id.PrickBg));

        tap(p.findViewById(R.id.PrickPlay));
        assertTrue(Config.myPlay.isPlaying());
        tap(p.findViewById(R.id.PrickPlay));
        assertFalse(Config.myPlay.isPlaying());
        // The listen screen records its plays with code 收听.
        assertEquals("1 收听", lastListen());

        tap(p.findViewById(R.id.PrickMenu));
        assertEquals(View.VISIBLE, p.findViewById(R.id.PlayMenu).getVisibility());
        // One item on from the first category moves to the second, 宋词.
        spin(p, 1); // 宋词
        tap(p.findViewById(R.id.WheelOK));
        assertEquals(View.GONE, p.findViewById(R.id.PlayMenu).getVisibility());
        shows(p, "水调歌头");

        tap(p.findViewById(R.id.PrickNext));
        shows(p, "如梦令");
        // Moving to the next poem keeps playback going.
        assertTrue(Config.myPlay.isPlaying());
        tap(p.findViewById(R.id.PrickLast));
        shows(p, "水调歌头");
        tap(p.findViewById(R.id.PrickPlay)); // pause: taps move the clock on

        // Legacy graphics draws no pixels on a Canvas, so the icon can only be seen to be redrawn.
        Bitmap sc = icon(p, R.id.PrickSC);
        tap(p.findViewById(R.id.PrickSC));
        // The shown 宋词 poem is poem 6; one tap adds its bt_collection row, and the second tap
        // deletes it, leaving the table empty.
        assertEquals(1, Config.Poetry.getNumber("select count(*) from bt_collection where c_id=6"));
        // sc is reassigned inside the assert, so the next check compares against the redrawn icon.
        assertNotSame(sc, sc = icon(p, R.id.PrickSC));
        tap(p.findViewById(R.id.PrickSC));
        assertEquals(0, Config.Poetry.getNumber("select count(*) from bt_collection"));
        assertNotSame(sc, icon(p, R.id.PrickSC));

        tap(p.findViewById(R.id.PrickGoOn));
        assertFalse(ActivityPrick.isGoOn);
        tap(p.findViewById(R.id.PrickGoOn));
        // Two taps bring the flag back to true.
        assertTrue(ActivityPrick.isGoOn);

        tap(p.findViewById(R.id.PrickShare));
        Intent share = started(p, WXEntryActivity.class);
        // The share link carries UID 0, code 702 and the shown poem's id, 6.
        assertEquals("?UID=0&CODE=702&PID=6", share.getStringExtra("url"));
        tap(p.findViewById(R.id.PrickDesc));
        shows(follow(p, PoetryPrickChild.class), "明月几时有");

        tap(p.findViewById(R.id.PrickPlay));
        // Taken after play starts, so only the listen recorded at the end counts.
        int before = listens();
        playToEnd();
        // With auto-continue on, the end moves to the next poem, plays it and records one listen.
        shows(p, "如梦令");
        assertTrue(Config.myPlay.isPlaying());
        assertEquals(before + 1, listens());
    }

    // C4: after a move, a category pick shows that category's first poem, as on a fresh screen.
    @Test
    public void categoryPickAfterAMoveShowsItsFirstPoem() throws Exception {
        ActivityPrick p = openListen();
        shows(p, "静夜思");
        tap(p.findViewById(R.id.PrickNext));
        shows(p, "望庐山瀑布");
        tap(p.findViewById(R.id.PrickMenu));
        spin(p, 1); // 宋词
        tap(p.findViewById(R.id.WheelOK));
        // After moving to 望庐山瀑布, the pick still opens on the category's first poem.
        shows(p, "水调歌头");
    }

    // C4: with auto-continue off, the next tap after a poem's end plays it again.
    @Test
    public void listenReplayAfterTheEndPlays() throws Exception {
        ActivityPrick p = openListen();
        tap(p.findViewById(R.id.PrickGoOn));
        tap(p.findViewById(R.id.PrickPlay));
        playToEnd();
        // With auto-continue off, the tap after the end replays the same poem.
        tap(p.findViewById(R.id.PrickPlay));
        assertTrue(Config.myPlay.isPlaying());
    }

    // C4: a move releases the player of the poem before.
    @Test
    public void listenMoveReleasesThePlayerBefore() throws Exception {
        ActivityPrick p = openListen();
        tap(p.findViewById(R.id.PrickPlay));
        MediaPlayer before = Config.myPlay;
        tap(p.findViewById(R.id.PrickNext));
        shows(p, "望庐山瀑布");
        // Moving to the next poem released the previous player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    // C4: a closed listen screen no longer listens to calls.
    @Test
    public void closedListenScreenStopsListeningToCalls() throws Exception {
        assertFalse(hearsCallsWhenClosed(listenScreen()));
    }

    // C4: closed while playing (the player released) and opened again, the screen moves on before play.
    @Test
    public void reopenedListenScreenMovesBeforePlay() throws Exception {
        ActivityController<ActivityPrick> c = listenScreen();
        tap(c.get().findViewById(R.id.PrickPlay));
        c.pause().stop().destroy();
        // EMULATE makes calls on the released player behave as on a device instead of throwing,
        // while the reopened screen moves and plays.
        shadowOf(Config.myPlay).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
        ActivityPrick p = openListen();
        tap(p.findViewById(R.id.PrickNext));
        shows(p, "望庐山瀑布");
        assertTrue(Config.myPlay.isPlaying());
    }

    // C3/C4: at the end of the chain (next_id / last_id "-1") both screens show ChildOver.
    @Test
    public void endOfTheChainShowsChildOver() throws Exception {
        ActivityMain main = startApp();
        // 静夜思 has next_id -1, so its end has no poem to go on to.
        touch(main.findViewById(R.id.BtnLast)); // 静夜思, next_id -1
        PoetryPlay play = play(main);
        tap(play.findViewById(R.id.PlayMenu));
        PoetryPrickChild child = follow(play, PoetryPrickChild.class);
        shows(child, "床前明月光");
        tap(child.findViewById(R.id.PlayStart));
        playToEnd();
        // At the chain's end a dialog shows ChildOver and the title stays on 静夜思.
        assertEquals(child.getString(R.string.ChildOver), dialogText());
        assertEquals("静夜思", text(child, R.id.PlayTitle));

        ActivityPrick p = openListen();
        tap(p.findViewById(R.id.PrickMenu));
        // Two items on from the first category; 天净沙·秋思 has last_id -1.
        spin(p, 2); // 元曲: 天净沙·秋思, last_id -1
        tap(p.findViewById(R.id.WheelOK));
        shows(p, "天净沙");
        tap(p.findViewById(R.id.PrickPlay));
        playToEnd();
        assertEquals(p.getString(R.string.ChildOver), dialogText());
    }

    // C5: the bound service plays the poem once prepared, records one listen, toggles; the timer limit pauses.
    @Test
    public void musicServicePlaysTheBoundPoem() throws Exception {
        startApp();
        Intent intent = new Intent(app(), MusicService.class);
        // resolveService returns null unless the service is declared in the manifest.
        assertNotNull(app().getPackageManager().resolveService(intent, 0));
        ServiceController<MusicService> sc = Robolectric.buildService(MusicService.class, intent).create().bind();
        // onBind returns a MyBinder, whose getService gives the running instance.
        MusicService s = (MusicService) ((MusicService.MyBinder) sc.get().onBind(intent)).getService();

        Map<String, Object> poem = new HashMap<String, Object>();
        poem.put("poem_id", "3");
        poem.put("poem_link", Config.Poetry.getData2("select poem_link from bt_poem where poem_id=3"));
        s.BindUrl(poem);
        // The player is private, so it is read by reflection to drive its prepared callback.
        MediaPlayer player = ReflectionHelpers.getField(s, "mediaPlayer");
        // Firing the prepared listener is what starts playback and records the listen.
        shadowOf(player).invokePreparedListener();
        assertTrue(s.isNewPlaying());
        assertEquals("3 诗文播放", lastListen());
        assertEquals(1, listens());

        s.play();
        assertFalse(s.isNewPlaying());
        // play toggles: the first call paused, this one resumes.
        s.play();
        assertTrue(s.isNewPlaying());
        // Setting PlayTimerCode past PlayTimer trips the timer limit; the service then pauses and
        // sets isPlayTimerStop.
        s.PlayTimerCode = s.PlayTimer + 1;
        waitFor(() -> !s.isNewPlaying());
        assertTrue(s.isPlayTimerStop);
        // Unbinding and destroying ends the service, so its player does not outlive the test.
        sc.unbind().destroy();
    }
}
