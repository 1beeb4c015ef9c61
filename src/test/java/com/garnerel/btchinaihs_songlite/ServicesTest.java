package com.garnerel.btchinaihs_songlite;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.service.MusicService;
import com.garnerel.btchinaihs_songlite.baidu.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The outside services the main screen talks to: the version check (A6), the push id upload (A9)
 * and the launcher badge (A10). Both remote hosts are reached through a local server set as the
 * JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppRun {

    private static final String VERSION_PATH = "/app/idea/com.garnerel.bt_shool_lite.1.tif";

    private HttpServer server;
    private final AtomicInteger versionAnswers = new AtomicInteger();
    private final List<String> registrations = new CopyOnWriteArrayList<String>();
    private volatile String build = "12";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String in = read(ex.getRequestBody());
            byte[] out = new byte[0];
            if (path.equals(VERSION_PATH))
                out = ("{\"version\":\"1.3\",\"description\":\"新增名句赏析\",\"build\":\"" + build
                        + "\",\"url\":\"http://www.appsite.example/app.apk\"}").getBytes(UTF_8);
            else if (path.equals("/push/register") && ex.getRequestMethod().equals("POST"))
                registrations.add(in);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
            if (path.equals(VERSION_PATH))
                versionAnswers.incrementAndGet();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // A6: a build above the installed versionCode (12) shows the update dialog with the description.
    @Test
    public void newerBuildShowsTheUpdateDialog() throws Exception {
        build = "13";
        startApp();
        waitFor(() -> !shownTexts().isEmpty());
        assertEquals("[发现新版本，更新内容：\n新增名句赏析]", shownTexts().toString());
    }

    // A6: the installed build itself shows no dialog.
    @Test
    public void equalBuildShowsNothing() throws Exception {
        startApp();
        waitFor(() -> versionAnswers.get() == 1);
        settle();
        assertEquals("[]", shownTexts().toString());
    }

    // A9: the push bind reaches the app's receiver; the next resume of the main screen registers
    // the device once, a later resume does not.
    @Test
    public void pushBindIsUploadedOnceOnTheNextResume() throws Exception {
        ActivityController<ActivityMain> main = startMain();
        String log = Utils.getLogText(main.get());
        assertTrue(log, log.startsWith("onBind errorCode=0 "));
        String userId = log.substring(log.indexOf("userId=") + "userId=".length());
        assertTrue(userId.matches("\\d+"));
        assertEquals(0, registrations.size()); // the bind came after the first resume

        main.pause().stop().restart().resume(); // the user leaves the main screen and comes back
        waitFor(() -> registrations.size() == 1);
        Map<String, String> form = form(registrations.get(0));
        assertEquals("9774d56d682e549c", form.get("deviceId"));
        assertEquals("702", form.get("appCode"));
        assertEquals("0", form.get("lang"));
        assertEquals(userId, form.get("userId"));

        main.pause().stop().restart().resume();
        settle();
        assertEquals(1, registrations.size());
    }

    // A10: the main screen sets the launcher badge to 1 for the app's launcher activity.
    @Test
    public void badgeBroadcastCarriesCountOne() {
        startApp();
        Intent badge = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                badge = i;
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(ActivityStart.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    // A6: OK in the update dialog opens the download page; with no stock browser, in any browser.
    @Test
    public void updateOkOpensTheDownloadPage() throws Exception {
        build = "13";
        ActivityMain main = startApp();
        waitFor(() -> !shownTexts().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogOk).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(app().getString(R.string.AppDown), it.getDataString());
        assertNull(it.getComponent());
    }

    // C5: start() plays a paused poem again.
    @Test
    public void musicServiceStartResumesAPausedPoem() {
        startApp();
        MusicService s = Robolectric.buildService(MusicService.class).create().get();
        play(s, "3");
        s.pause();
        s.start(true);
        assertTrue(s.isNewPlaying());
    }

    // C5: the next poem's player replaces the last one, which is released.
    @Test
    public void musicServiceReleasesTheLastPlayer() {
        startApp();
        MusicService s = Robolectric.buildService(MusicService.class).create().get();
        MediaPlayer last = play(s, "3");
        play(s, "1");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    // C5: the service's timer thread ends with the service.
    @Test
    public void musicServiceTimerEndsWithTheService() throws Exception {
        List<Thread> before = timers();
        ServiceController<MusicService> sc = Robolectric.buildService(MusicService.class).create();
        List<Thread> started = timers();
        started.removeAll(before);
        assertEquals(1, started.size());
        sc.destroy();
        waitFor(() -> !started.get(0).isAlive());
    }

    private static MediaPlayer play(MusicService s, String poemId) {
        Map<String, Object> poem = new HashMap<String, Object>();
        poem.put("poem_id", poemId);
        poem.put("poem_link", Config.Poetry.getData2("select poem_link from bt_poem where poem_id=" + poemId));
        s.BindUrl(poem);
        MediaPlayer p = ReflectionHelpers.getField(s, "mediaPlayer");
        shadowOf(p).invokePreparedListener();
        return p;
    }

    private static List<Thread> timers() {
        List<Thread> t = new ArrayList<Thread>();
        for (Thread th : Thread.getAllStackTraces().keySet())
            if (th.getName().startsWith("Timer-"))
                t.add(th);
        return t;
    }

    /** The message texts of the dialogs showing. */
    private static List<String> shownTexts() {
        List<String> texts = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                texts.add(((TextView) d.findViewById(R.id.DialogMeg)).getText().toString());
        return texts;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&"))
            m.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
