package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;



import com.galrolor.config.Config;
import com.garnerel.btchinaihs_songlite.baidu.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the app as the host does and waits for the screens' loader threads.
 */
public abstract class AppRun {

    @Before
    public void resetSharedState() {
        // Config is static and outlives each test's application.
        ReflectionHelpers.setStaticField(Config.class, "lastClickTime", Long.MIN_VALUE / 2);
        Config.myPlay = new MediaPlayer();
        Config.isPlay = false;
        Config.isLoad = false;
        Config.GGINDEX = 0;
        Config.OpenNum = 0;
        Config.IsUpload = true;
        Utils.logStringCache = "";
        ActivityPrick.isGoOn = true;
        // Every device has an id; Robolectric's has none until it is given one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Config.PoetryData.clear();
        Config.ExamData.clear();
        Config.PracticeData.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private final String proxyHost = System.getProperty("http.proxyHost");
    private final String proxyPort = System.getProperty("http.proxyPort");

    // The version check and the push upload name remote hosts: their HTTP goes to a closed local port.
    @Before
    public void noRemoteHosts() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
    }

    @After
    public void restoreProxy() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    protected static void restore(String key, String value) {
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher from the package manager's launch intent and follows it to the main screen. */
    protected ActivityMain startApp() {
        return startMain().get();
    }

    /** As startApp(), keeping the main screen's controller (to pause and resume it). */
    protected ActivityController<ActivityMain> startMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull(launch);
        Activity start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
        return open(start, ActivityMain.class);
    }

    /** Opens the activity that from started last, checking its class, and waits until it has loaded. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(from, cls).get();
    }

    /** The intent that from started last, checked to name cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** As follow(), keeping the controller (to close or restart the screen). */
    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, started(from, cls)).setup();
        settle();
        return c;
    }

    /** The main screen's MainMenu: the menu. */
    protected ActivityMenu openMenu(ActivityMain main) {
        touch(main.findViewById(R.id.MainMenu));
        return follow(main, ActivityMenu.class);
    }

    /** Runs the main looper until the screens' loader threads have posted their results (loading dialogs gone). */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; i < 30 || (loading() && System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.newton_cradle_loading) != null)
                return true;
        return false;
    }

    /** Waits (running the main looper) until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A click after the double-click window has passed. */
    protected void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        settle();
    }

    /** A finger down and up on a view that listens to touches (MyTouch). */
    protected void touch(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }
}
