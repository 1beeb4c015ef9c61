package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.myview.wheel.view.WheelCrossPicker;
import com.garnerel.btchinaihs_songlite.prose.ActivityPores;
import com.garnerel.btchinaihs_songlite.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppRun {

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((AlertDialog) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the wheel, drags it up by some items, checks what it draws, confirms; returns the list's HTML. */
    private String pickOnWheel(ActivityMain main, int opener, int items, String... shows) {
        touch(main.findViewById(opener));
        WheelCrossPicker wheel = (WheelCrossPicker) main.findViewById(R.id.SizeWV);
        assertTrue("wheel not laid out", wheel.isShown() && wheel.getHeight() > 0);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - wheel.getHeight() / 5f * items;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        settle();
        final List<String> drawn = new ArrayList<String>();
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList(shows), drawn);
        assertTrue(main.findViewById(R.id.WheelOK).isEnabled());
        tap(main.findViewById(R.id.WheelOK));
        assertFalse(main.findViewById(R.id.MainSelected).isShown());
        ActivityFind find = follow(main, ActivityFind.class);
        return shadowOf((WebView) find.findViewById(R.id.WebData)).getLastLoadDataWithBaseURL().data;
    }

    // A2: the buttons offer the first poem and the one its last_id names and open PoetryPlay on them; after a
    // poem is listened to, the next start offers that one.
    @Test
    public void lastAndNextOpenPoetryPlayAndFollowTheListenLog() {
        ActivityMain main = startApp();
        assertEquals("上次收听：静夜思", text(main, R.id.BtnLast));
        touch(main.findViewById(R.id.BtnLast));
        Intent last = next();
        assertEquals(PoetryPlay.class.getName(), last.getComponent().getClassName());
        assertEquals("1", last.getStringExtra("poemId"));
        touch(main.findViewById(R.id.BtnNext));
        PoetryPlay play = follow(main, PoetryPlay.class);
        assertEquals("望庐山瀑布", text(play, R.id.PlayTitle));
        tap(play.findViewById(R.id.PlayStart));
        assertTrue(Config.IsPlay());

        main = startApp();
        assertEquals("上次收听：望庐山瀑布", text(main, R.id.BtnLast));
        assertEquals("接着听：早发白帝城", text(main, R.id.BtnNext));
    }

    // A3: the category wheel shows the bt_kind rows with code 0; OK lists only the picked category's poems;
    // GoBack closes the wheel without a search.
    @Test
    public void categoryWheelListsOnlyThatCategory() {
        ActivityMain main = startApp();
        String html = pickOnWheel(main, R.id.MainTangShi, 1, "唐诗", "宋词", "元曲", "李白诗选");
        assertTrue(html, html.contains("水调歌头") && html.contains("如梦令"));
        assertFalse(html, html.contains("静夜思") || html.contains("天净沙"));
        touch(main.findViewById(R.id.MainTangShi));
        tap(main.findViewById(R.id.GoBack));
        assertFalse(main.findViewById(R.id.MainSelected).isShown());
        assertNull(next());
    }

    // A4: the author wheel shows bt_author; OK lists only that author's poems.
    @Test
    public void authorWheelListsOnlyThatAuthor() {
        String html = pickOnWheel(startApp(), R.id.MainAuthor, 1, "李白", "杜甫", "苏轼", "李清照", "马致远");
        assertTrue(html, html.contains("春望") && html.contains("绝句"));
        assertFalse(html, html.contains("静夜思") || html.contains("水调歌头"));
    }

    private Intent notification(String title, String description, String poemId) {
        return new Intent(app(), ActivityMain.class).putExtra("title", title)
                .putExtra("description", description).putExtra("poemId", poemId);
    }

    // A5: a notification's message shows and its poem opens; an update title gets the update dialog; a
    // later notification (onNewIntent) shows its message without opening the poem.
    @Test
    public void notificationShowsItsMessageAndOpensItsPoem() {
        startApp();
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class,
                notification("新诗上线", "今天读《春望》", "4")).setup();
        settle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新诗上线", text(dlg, R.id.textView1));
        assertEquals("今天读《春望》", text(dlg, R.id.DialogMeg));
        Intent play = next();
        assertEquals(PoetryPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("4", play.getStringExtra("poemId"));

        c.newIntent(notification("小学生必背古诗80首版本更新", "修正错误", "5"));
        settle();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", text(dlg, R.id.textView1));
        assertEquals("修正错误", text(dlg, R.id.DialogMeg));
        assertNull(next());
        dlg.findViewById(R.id.DialogOk).performClick();
        assertEquals(app().getString(R.string.AppDown), next().getDataString());
    }

    private AlertDialog back(Activity a) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // A7: Back shows the exit dialog: stay, the download page in the browser, or close every activity.
    @Test
    public void backShowsTheExitDialog() {
        ActivityMain main = startApp();
        AlertDialog dlg = back(main);
        dlg.findViewById(R.id.DialogOut1).performClick();
        assertFalse(dlg.isShowing() || main.isFinishing());

        back(main).findViewById(R.id.DialogOut2).performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app().getString(R.string.AppDown), browser.getDataString());

        ActivityMenu menu = openMenu(main);
        back(main).findViewById(R.id.DialogOut3).performClick();
        assertTrue(main.isFinishing() && menu.isFinishing());
    }

    // A8: the system's home broadcast pauses the playing poem and goes to the launcher.
    @Test
    public void homeKeyPausesAudioAndGoesHome() {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnLast));
        tap(follow(main, PoetryPlay.class).findViewById(R.id.PlayStart));
        assertTrue(Config.IsPlay());

        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle();
        assertFalse(Config.IsPlay() || Config.isPlay);
        Intent home = next();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    private void opens(ActivityMenu menu, int tile, Class<?> screen) {
        assertNotNull(((ImageView) menu.findViewById(tile)).getDrawable());
        touch(menu.findViewById(tile));
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertNotNull(screen.getSimpleName() + " not registered", app().getPackageManager().resolveActivity(i, 0));
    }

    // B1: every menu tile shows its picture and opens its screen; MENU_CHILD opens its page; GoBack and Back
    // close the menu (Prose and Scan close it too).
    @Test
    public void menuTilesOpenTheirScreens() {
        ActivityMain main = startApp();
        ActivityMenu menu = openMenu(main);
        opens(menu, R.id.MenuFind, ActivityFind.class);
        opens(menu, R.id.MenuLinten, ActivityPrick.class);
        opens(menu, R.id.MenuExam, ActivityPractice.class);
        opens(menu, R.id.MenuTest, ActiityExam.class);
        opens(menu, R.id.MenuMJ, ActivitySentence.class);
        opens(menu, R.id.MenuGW, ActivityArticle.class);
        opens(menu, R.id.MenuLog, ActivityStudylog.class);
        opens(menu, R.id.MenuShare, WXEntryActivity.class);
        opens(menu, R.id.MenuAbout, ActivityAbout.class);
        touch(menu.findViewById(R.id.MENU_CHILD));
        assertEquals("http://zhushou.360.cn/detail/index/soft_id/780182", next().getDataString());
        assertFalse(menu.isFinishing());
        tap(menu.findViewById(R.id.GoBack));
        assertTrue(menu.isFinishing());

        opens(menu = openMenu(main), R.id.MenuProse, ActivityPores.class);
        assertTrue(menu.isFinishing());
        opens(menu = openMenu(main), R.id.MenuScan, MipcaActivityCapture.class);
        assertTrue(menu.isFinishing());
        back(menu = openMenu(main));
        assertTrue(menu.isFinishing());
    }

    // B2: About shows the installed version; each button opens its page; A_Share opens the share screen.
    @Test
    public void aboutShowsVersionAndOpensPages() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuAbout));
        ActivityAbout about = follow(menu, ActivityAbout.class);
        assertEquals("版本：1.2", text(about, R.id.AboutV));
        List<String> pages = new ArrayList<String>();
        for (int id : new int[] {R.id.A_Bting, R.id.A_English, R.id.A_Leisure, R.id.A_NotEnglish, R.id.A_Sian}) {
            tap(about.findViewById(id));
            Intent web = next();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            pages.add(web.getDataString().replace("http://m.vendor.example/apple.net/products_android/", ""));
        }
        assertEquals(Arrays.asList("http://www.vendor.example", "man/cn/intro.html", "english/cn/intro.html",
                "child/cn/intro.html", "http://weibo.com/exampleaccount"), pages);
        tap(about.findViewById(R.id.A_Share));
        Intent share = next();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(app().getString(R.string.share_fx), share.getStringExtra("txt"));
    }

    // B1/B2: without the stock browser the menu's and About's pages go to any browser.
    @Test
    public void pagesOpenWithoutTheStockBrowser() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MENU_CHILD));
        assertNull(next().getComponent());
        touch(menu.findViewById(R.id.MenuAbout));
        tap(follow(menu, ActivityAbout.class).findViewById(R.id.A_Sian));
        assertNull(next().getComponent());
    }

    // B3: sharing from the menu hands WeChat a text message with the app name and the share text, and closes;
    // WeChat's answer comes back to the share screen, which closes without sharing again.
    @Test
    public void shareFromMenuSendsTheMessageToWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuShare));
        WXEntryActivity share = follow(menu, WXEntryActivity.class);
        Intent wx = next();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(app().getString(R.string.app_name), wx.getStringExtra("_wxobject_title"));
        assertEquals(app().getString(R.string.share_fx), wx.getStringExtra("_wxobject_description"));
        assertEquals(app().getString(R.string.share_fx), wx.getStringExtra("_wxtextobject_text"));
        assertTrue(share.isFinishing());

        // WeChat's answer, signed the way the SDK checks it
        Bundle resp = new Bundle();
        new SendMessageToWX.Resp().toBundle(resp);
        String content = "weixin://sendresp?appid=" + app().getString(R.string.WXAppId);
        int sdk = wx.getIntExtra("_mmessage_sdkVersion", 0);
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtras(resp)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertNull(next());
    }

    // A poem link ("?UID=..", as the Listen screen shares) goes to WeChat as a web page on the share URL.
    @Test
    public void sharedPoemLinkBecomesAWebPage() {
        startApp();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app(), WXEntryActivity.class)
                .putExtra("title", "春望").putExtra("txt", "国破山河在").putExtra("url", "?UID=0&CODE=702&PID=4")
                .putExtra("img", "-1").putExtra("code", "code_meg")).setup();
        assertEquals(app().getString(R.string.WXShareUrl) + "?UID=0&CODE=702&PID=4",
                next().getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    // A7: with no stock browser, the exit dialog's download button opens the page in any browser.
    @Test
    public void exitDownloadOpensAnyBrowser() {
        back(startApp()).findViewById(R.id.DialogOut2).performClick();
        assertNull(next().getComponent());
    }
}
