/*
 * Robolectric tests that drive the prose part of the app from the main menu: the piece list, a
 * piece's screen with its player and buttons, and an author's page. Each of these screens shows
 * its content in the WebData WebView. The tests read what a screen rendered from the last
 * loadDataWithBaseURL call, and they simulate a link tap by handing an href straight to the
 * WebView's client. Several tests also check state that outlives a single screen: the static
 * player Config.myPlay and the Config.Prose database.
 */
package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.myview.layout.kenburnsview.KenBurnsView;
import com.garnerel.btchinaihs_songlite.prose.ActivityPores;
import com.garnerel.btchinaihs_songlite.prose.ActivityProseDesc;
import com.garnerel.btchinaihs_songlite.prose.PoresAuthor;
import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProseTest extends AppRun {

    /** Main screen -> MainMenu -> MenuProse: the prose list. */
    private ActivityPores openList() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuProse));
        return follow(menu, ActivityPores.class);
    }

    /** A tap on a link of the page: the WebView hands the href to the screen's client. */
    private void tapLink(Activity a, String href) {
        // The shadow clock moves on a second before each tap, so consecutive link taps in a test
        // are a second apart in app time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        WebView web = a.findViewById(R.id.WebData);
        // The client must return true, meaning the screen handled the href itself; a link left to
        // the WebView fails the test here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
        settle();
    }

    private static String html(Activity a) {
        // Throws if the screen has loaded no page yet, because the shadow then returns null (as
        // listClosedBeforeItLoads relies on).
        return shadowOf((WebView) a.findViewById(R.id.WebData)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Yields the resource id the drawable was built from, so icons can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String lastMessage() {
        // Only the most recently shown dialog is read; earlier dialogs go unchecked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogMeg)).getText().toString();
    }

    // F1: every piece with its author; "p::id" opens the piece, "au::id" the author.
    @Test
    public void listShowsEveryPieceAndOpensPieceAndAuthor() {
        ActivityPores list = openList();
        String page = html(list);
        // Each expected string doubles as the assertion message, so a failure names the missing
        // title, author, link or image path.
        for (String s : new String[]{"桃花源记（节选）", "五柳先生传（节选）", "岳阳楼记（节选）", "陶渊明", "范仲淹",
                "href=\"p::3\"", "href=\"au::2\"", "prose/img/p1.jpg"})
            assertTrue(s, page.contains(s));

        tapLink(list, "p::2");
        Intent desc = started(list, ActivityProseDesc.class);
        // The id after "p::" reaches the piece screen unchanged, as a string extra, not a number.
        assertEquals("2", desc.getStringExtra("pid"));

        tapLink(list, "au::2");
        Intent author = started(list, PoresAuthor.class);
        assertEquals("2", author.getStringExtra("aid"));
    }

    // F2: the piece shows; Play streams its media URL (start, then pause); SC flips p_sc and
    // back; Share, List, the author picture and Next open their screens.
    @Test
    public void pieceShowsPlaysSavesAndMovesOn() {
        ActivityPores list = openList();
        tapLink(list, "p::2");
        ActivityProseDesc desc = follow(list, ActivityProseDesc.class);
        assertEquals("五柳先生传（节选）", text(desc, R.id.P_NAME));
        assertEquals("陶渊明", text(desc, R.id.P_AUTHOR));
        assertNotNull(((KenBurnsView) desc.findViewById(R.id.P_IMG)).getDrawable());
        assertTrue(html(desc).contains("先生不知何许人也"));
        assertTrue(html(desc).contains("<p><span class=\"prose_t\">注释</span></p>"));

        // The stream is being prepared; the device reports it prepared.
        assertEquals(DataSource.toDataSource("http://media.example/android/poetry/prose/p2.mp3"),
                shadowOf(Config.myPlay).getDataSource());
        // Preparation is reported before Play is tapped, so start runs from the prepared state the
        // shadow player requires.
        shadowOf(Config.myPlay).invokePreparedListener();
        tap(desc.findViewById(R.id.Play));
        assertTrue(Config.myPlay.isPlaying());
        assertEquals(R.drawable.ic_p_play_pause, icon(desc, R.id.Play));
        tap(desc.findViewById(R.id.Play));
        assertFalse(Config.myPlay.isPlaying());
        assertEquals(R.drawable.ic_p_play_start, icon(desc, R.id.Play));

        tap(desc.findViewById(R.id.SC));
        // The flag is read back from the database, so the test proves the toggle is stored and not
        // only drawn.
        assertEquals(1, Config.Prose.getNumber("select p_sc from p_file where p_id=2"));
        assertEquals(R.drawable.img_prick_sc_yes, icon(desc, R.id.SC));
        tap(desc.findViewById(R.id.SC));
        assertEquals(0, Config.Prose.getNumber("select p_sc from p_file where p_id=2"));
        assertEquals(R.drawable.img_prick_sc_not, icon(desc, R.id.SC));

        tap(desc.findViewById(R.id.Share));
        Intent share = started(desc, WXEntryActivity.class);
        assertEquals("我正在读散文：五柳先生传（节选），推荐给你！", share.getStringExtra("txt"));
        tap(desc.findViewById(R.id.List));
        started(desc, ActivityPores.class);
        tap(desc.findViewById(R.id.P_IMG_AUTHOR));
        Intent author = started(desc, PoresAuthor.class);
        // Piece 2's author is author 1, the same 陶渊明 whose page au::1 opens in
        // authorPageShowsNameAndDescription.
        assertEquals("1", author.getStringExtra("aid"));

        // Next closes this piece and opens the following one: piece 2 leads to piece 3.
        tap(desc.findViewById(R.id.Next));
        assertTrue(desc.isFinishing());
        ActivityProseDesc next = follow(desc, ActivityProseDesc.class);
        assertEquals("岳阳楼记（节选）", text(next, R.id.P_NAME));
        assertEquals("范仲淹", text(next, R.id.P_AUTHOR));
    }

    // F2 edges: with no network the piece says so instead of loading; Next on the last piece
    // stays and says it is the last.
    @Test
    public void noNetworkAndLastPiece() {
        ActivityPores list = openList();
        // No active network is set before the tap, so the piece screen already finds itself
        // offline when it is created.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tapLink(list, "p::3");
        ActivityProseDesc desc = follow(list, ActivityProseDesc.class);
        assertEquals("请连接网络后再播放", lastMessage());
        // A null data source shows the player was never given the stream URL.
        assertNull(shadowOf(Config.myPlay).getDataSource());

        // Piece 3 is the last piece, so Next only shows a message: the screen stays open and
        // nothing is started.
        tap(desc.findViewById(R.id.Next));
        assertEquals("已经是最后一首了", lastMessage());
        assertFalse(desc.isFinishing());
        assertNull(shadowOf(desc).getNextStartedActivity());
    }

    // F1: the list closed (e.g. turned) before its read is done drops the late result.
    @Test
    public void listClosedBeforeItLoads() throws Exception {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuProse));
        SQLiteDatabase db = Config.Prose.getWritableDatabase();
        // While this transaction is open, the list's read cannot finish; the screen is built and
        // destroyed in the meantime.
        db.beginTransaction(); // holds the list's read back
        ActivityController<ActivityPores> c =
                Robolectric.buildActivity(ActivityPores.class, shadowOf(menu).getNextStartedActivity()).setup();
        c.pause().stop().destroy();
        // Ending the transaction frees the read, but by then the screen is already destroyed.
        db.endTransaction();
        // The sleep lets the background read finish, and idle() runs whatever it posted to the
        // main looper; no page may have been loaded after that.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((WebView) c.get().findViewById(R.id.WebData)).getLastLoadDataWithBaseURL());
    }

    /** The list -> piece 2. */
    private ActivityProseDesc openPiece() {
        ActivityPores list = openList();
        tapLink(list, "p::2");
        return follow(list, ActivityProseDesc.class);
    }

    // F2: Next releases the piece's player before the next piece makes its own.
    @Test
    public void nextReleasesThePlayer() {
        ActivityProseDesc desc = openPiece();
        // The first player is kept, because the next piece puts its own player in Config.myPlay.
        MediaPlayer first = Config.myPlay;
        tap(desc.findViewById(R.id.Next));
        follow(desc, ActivityProseDesc.class);
        // END is the shadow state after release(); any other state means the old player was left
        // open.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    // F2: a slow stream is prepared in the background; the page shows without waiting for it.
    @Test
    public void slowStreamDoesNotHoldThePage() {
        DataSource stream = DataSource.toDataSource("http://media.example/android/poetry/prose/p2.mp3");
        // MediaInfo takes a duration and a preparation delay: the piece's stream is 500 ms long
        // and takes 60000 ms to prepare, while every other source prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, ds.equals(stream) ? 60000 : 0));
        long t = SystemClock.uptimeMillis();
        ActivityProseDesc desc = openPiece();
        // If preparation ran on the screen's path, the shadow clock would have moved at least the
        // 60000 ms delay before the page showed.
        assertTrue(SystemClock.uptimeMillis() - t < 60000);
        assertTrue(html(desc).contains("先生不知何许人也"));
    }

    // F3: the author's name as title, picture and both parts of the description.
    @Test
    public void authorPageShowsNameAndDescription() {
        ActivityPores list = openList();
        tapLink(list, "au::1");
        PoresAuthor author = follow(list, PoresAuthor.class);
        assertEquals("陶渊明", text(author, R.id.Title));
        String page = html(author);
        // The author page must include author 1's picture and both parts of the description
        // checked below.
        assertTrue(page.contains("prose/author/a1.jpg"));
        assertTrue(page.contains("田园诗派之鼻祖"));
        assertTrue(page.contains("不为五斗米折腰"));
    }
}
