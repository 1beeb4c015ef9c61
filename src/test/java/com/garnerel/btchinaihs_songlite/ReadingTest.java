package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.Html;
import com.galrolor.myview.sign.SignCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

/** E1-E4: famous lines, line detail, articles, study log. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppRun {

    /** main -> MainMenu -> the given menu tile -> its screen. */
    private <T extends Activity> T fromMenu(ActivityMain main, int tile, Class<T> cls) {
        ActivityMenu menu = openMenu(main);
        touch(menu.findViewById(tile));
        return follow(menu, cls);
    }

    private static String html(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.WebData)).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link in the screen's WebView. */
    private void link(Activity a, String url) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        WebView web = (WebView) a.findViewById(R.id.WebData);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        settle();
    }

    private static int lines(String html) {
        return html.split("getClick\\('t::", -1).length - 1;
    }

    // E1: the list shows the tabs and the lines; an era tab keeps that era, the last tab the rest, 0 all.
    @Test
    public void sentenceTabsFilterTheLinesByEra() {
        ActivitySentence s = fromMenu(startApp(), R.id.MenuMJ, ActivitySentence.class);
        String all = html(s);
        assertTrue(all.contains("href=\"v::8\""));
        assertTrue(all.contains("唐代"));
        assertEquals(14, lines(all));

        link(s, "v::4"); // 唐代
        String tang = html(s);
        assertEquals(2, lines(tang));
        assertTrue(tang.contains("海内存知己") && tang.contains("会当凌绝顶"));
        assertFalse(tang.contains("路漫漫其修远兮"));

        link(s, "v::8"); // 其他: every era not in the tabs
        String rest = html(s);
        assertEquals(2, lines(rest));
        assertTrue(rest.contains("我自横刀向天笑") && rest.contains("寄意寒星荃不察"));

        link(s, "v::0");
        assertEquals(14, lines(html(s)));

        link(s, "t::1");
        Intent desc = started(s, ActivitySntenceDesc.class);
        assertEquals("学而不思则罔，思而不学则殆。", desc.getStringExtra("txt"));
    }

    // E2: a line opened from the list shows the line, its author and its description.
    @Test
    public void sentenceDetailShowsLineAuthorAndDescription() {
        ActivitySentence s = fromMenu(startApp(), R.id.MenuMJ, ActivitySentence.class);
        link(s, "v::5"); // 宋代
        link(s, "t::1");
        // Opened as follow() does, with a look at which thread sets the title (only the UI thread may).
        ActivityController<ActivitySntenceDesc> c =
                Robolectric.buildActivity(ActivitySntenceDesc.class, shadowOf(s).getNextStartedActivity()).create();
        ActivitySntenceDesc d = c.get();
        final List<Thread> setters = new ArrayList<Thread>();
        ((TextView) d.findViewById(R.id.DescTitle)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int n) { }
            public void onTextChanged(CharSequence t, int a, int b, int n) { setters.add(Thread.currentThread()); }
            public void afterTextChanged(Editable e) { }
        });
        c.start().postCreate(null).resume().visible();
        settle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), setters);
        assertEquals("陆游《游山西村》", ((TextView) d.findViewById(R.id.DescTitle)).getText().toString());
        String h = html(d);
        assertTrue(h.contains("山重水复疑无路，柳暗花明又一村。"));
        assertTrue(h.contains("陆游《游山西村》"));
        assertTrue(h.contains("常比喻困境中出现转机"));
    }

    // E3: the latest-read article shows; Next/Last follow next_id/last_id; the wheel's third pick shows the third.
    @Test
    public void articlesMoveAndTheWheelPicksOne() {
        ActivityArticle a = fromMenu(startApp(), R.id.MenuGW, ActivityArticle.class);
        assertTrue(html(a).contains("陋室铭"));
        tap(a.findViewById(R.id.ArticleNext));
        assertTrue(html(a).contains("爱莲说"));
        tap(a.findViewById(R.id.ArticleNext));
        assertTrue(html(a).contains("马说"));
        tap(a.findViewById(R.id.ArticleLast));
        assertTrue(html(a).contains("爱莲说"));

        pick(a, 2);
        String h = html(a);
        assertTrue(h.contains("马说") && h.contains("唐·韩愈") && h.contains("世有伯乐"));
    }

    // E3: an article whose code ends in 0 is shown when picked, not the latest read.
    @Test
    public void articleWithCodeTenCanBePicked() {
        ActivityMain main = startApp();
        Config.Poetry.ExcSQL("update Rhesis2 set code=10 where code=2");
        ActivityArticle a = fromMenu(main, R.id.MenuGW, ActivityArticle.class);
        assertTrue(html(a).contains("陋室铭"));
        pick(a, 1);
        assertTrue(html(a).contains("爱莲说"));
    }

    // E3: back on the articles after Next (from another screen) the same article shows.
    @Test
    public void articleStaysWhenComingBack() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuGW));
        ActivityController<ActivityArticle> c = open(menu, ActivityArticle.class);
        tap(c.get().findViewById(R.id.ArticleNext));
        assertTrue(html(c.get()).contains("爱莲说"));
        c.pause().stop().restart().start().resume();
        settle();
        assertTrue(html(c.get()).contains("爱莲说"));
    }

    // E1: when the lines cannot be read, the loading dialog still closes.
    @Test
    public void sentenceLoadingClosesWhenTheReadFails() {
        ActivityMain main = startApp();
        Config.Poetry.ExcSQL("alter table Rhesis rename to Rhesis0");
        fromMenu(main, R.id.MenuMJ, ActivitySentence.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // C1: a search typed while the one before is still running shows its own results.
    @Test
    public void findShowsTheLastSearchTyped() throws Exception {
        final ActivityFind find = fromMenu(startApp(), R.id.MenuFind, ActivityFind.class);
        final CountDownLatch slow = new CountDownLatch(1);
        find.html = new Html(find) {
            @Override
            public String MakeHtml(String s) {
                if (s.contains("静夜思") && slow.getCount() > 0) { // the first search takes a while
                    slow.countDown();
                    LockSupport.parkNanos(300000000L);
                }
                return super.MakeHtml(s);
            }
        };
        SearchView search = (SearchView) find.findViewById(R.id.SView);
        search.setQuery("静夜", false);
        slow.await();
        search.setQuery("春望", false);
        Thread.sleep(1500);
        settle();
        assertTrue(html(find).contains("春望"));
        assertFalse(html(find).contains("静夜思"));
    }

    /** ArticleMenu, the wheel dragged on by n items, OK. */
    private void pick(ActivityArticle a, int n) {
        tap(a.findViewById(R.id.ArticleMenu));
        assertEquals(View.VISIBLE, a.findViewById(R.id.MainSelected).getVisibility());
        View wheel = a.findViewById(R.id.SizeWV);
        settle();
        assertTrue(wheel.getHeight() > 0);
        int item = wheel.getHeight() / 5;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - n * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - n * item, 0));
        tap(a.findViewById(R.id.WheelOK));
        assertEquals(View.GONE, a.findViewById(R.id.MainSelected).getVisibility());
    }

    // E4: while another day loads, the list shown keeps its rows until the new ones are bound.
    @Test
    public void studyLogListKeepsItsRowsWhileLoading() throws Exception {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnLast));
        tap(follow(main, PoetryPlay.class).findViewById(R.id.PlayStart));
        ActivityStudylog log = fromMenu(main, R.id.MenuLog, ActivityStudylog.class);
        ListView list = (ListView) log.findViewById(R.id.LogData);
        assertEquals(1, list.getAdapter().getCount());
        tap(log.findViewById(R.id.DateLast));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        ((ViewGroup) log.findViewById(R.id.SignData)).getChildAt(0).findViewWithTag(
                String.format(Locale.US, "%04d-%02d-01", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1)).performClick();
        Thread.sleep(1000);   // the loader is done, its message not yet handled
        assertEquals(1, list.getAdapter().getCount());
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    // E4: after a poem is played, today lists it; another month shows its days; an empty day lists nothing.
    @Test
    public void studyLogListsTheDaysListening() {
        ActivityMain main = startApp();
        touch(main.findViewById(R.id.BtnLast));
        PoetryPlay play = follow(main, PoetryPlay.class);
        tap(play.findViewById(R.id.PlayStart));

        ActivityStudylog log = fromMenu(main, R.id.MenuLog, ActivityStudylog.class);
        SignCalendar cal = (SignCalendar) ((ViewGroup) log.findViewById(R.id.SignData)).getChildAt(0);
        String today = DateTime.getDate("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String prevFirst = String.format(Locale.US, "%04d-%02d-01", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);

        tap(log.findViewById(R.id.DateLast));
        assertTrue(cal.findViewWithTag(prevFirst) != null);
        assertTrue(cal.findViewWithTag(today) == null);
        tap(cal.findViewWithTag(prevFirst));
        TextView title = (TextView) log.findViewById(R.id.Title);
        assertEquals("学习记录 " + prevFirst, title.getText().toString());
        ListView list = (ListView) log.findViewById(R.id.LogData);
        assertEquals(0, list.getAdapter().getCount());

        tap(log.findViewById(R.id.DateNext));
        View day = cal.findViewWithTag(today);
        tap(day);
        assertEquals(Color.parseColor("#e65d25"), ((ColorDrawable) day.getBackground()).getColor());
        assertEquals("学习记录 " + today, title.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("静夜思", ((TextView) row.findViewById(R.id.LogName)).getText().toString());
        assertEquals("来源：诗文播放", ((TextView) row.findViewById(R.id.LogCode)).getText().toString());
        assertEquals("日期：" + today, ((TextView) row.findViewById(R.id.LogTDate)).getText().toString());
    }
}
