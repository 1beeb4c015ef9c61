/*
 * Robolectric tests that drive the practice, exam, exam-list and review screens from the menu, as
 * a user would, and check each screen against the Poetry database read back with SQL. Each test
 * starts the app through menu(), steps through the screens with AppRun's tap and touch, and opens
 * every newly started screen with question() or controller(). takeExam runs a five-question exam
 * and copies Config.ExamData into taken, so later checks can compare the saved rows with the order
 * the questions were served. mark and color compare an option's icon with a mipmap by one pixel.
 * rows and row turn query results into maps of column name to string.
 */
package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.config.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// D1-D4 from the menu's tiles. Category wheel rows: 0 唐诗, 2 元曲 (no questions), 3 李白诗选 (three).
@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppRun {
    // D1: an empty category says so; a wrong and a right choice are marked and recorded; Next until none is left.
    @Test
    public void practiceMarksAndRecordsAnswers() throws Exception {
        // The menu is reached fresh in every test; the static Config state behind it was reset by
        // AppRun before the test.
        ActivityMenu menu = menu();
        touch(menu.findViewById(R.id.MenuExam));
        ActivityPractice practice = follow(menu, ActivityPractice.class);
        // Dragging two items up moves the category wheel from row 0 to row 2, 元曲, which has no
        // questions, so Start only shows the not-enough-questions dialog.
        spin(practice.findViewById(R.id.SizeWV), 2);
        tap(practice.findViewById(R.id.PtacticeStart));
        assertEquals(practice.getString(R.string.PracticeTitleNotCountMeg), text(ShadowDialog.getLatestDialog().findViewById(R.id.DialogMeg)));
        // No question screen may have been started for the empty category.
        assertNull(shadowOf(practice).getNextStartedActivity());

        // One more item up: row 2 plus 1 is row 3, 李白诗选, with its three questions.
        spin(practice.findViewById(R.id.SizeWV), 1);
        tap(practice.findViewById(R.id.PtacticeStart));
        HashSet<String> seen = new HashSet<>();
        Activity q = question(practice);
        for (int n = 0; n < 3; n++) {
            String id = q.getIntent().getStringExtra("id");
            // HashSet.add returns false for an id already seen, so each of the three screens must
            // show a new question.
            assertTrue(seen.add(id));
            // Joining bt_train with bt_poem gives the question's type, text, right key, option A
            // text and the poem's title in one row.
            Map<String, String> row = row("select question_type,question,answer,answer_a,title from bt_train t join bt_poem p on p.poem_id=t.poem_id where question_id=" + id);
            assertEquals("PracticeKind" + row.get("question_type"), q.getClass().getSimpleName());
            assertEquals(row.get("question"), text(q.findViewById(R.id.Title)));
            assertEquals("\t\t" + row.get("answer_a"), text(q.findViewById(R.id.AnswerA)));
            // Only the first question is answered wrongly; wrong() turns "A" into "B" and any
            // other key into "A".
            String right = row.get("answer"), chosen = n == 0 ? wrong(right) : right;
            tap(q.findViewById(btn(chosen)));
            // A second, different choice must change nothing: the marks and the recorded row
            // checked below still belong to the first choice.
            tap(q.findViewById(btn(wrong(chosen))));   // one answer per question
            assertEquals(color(R.mipmap.ic_answer_right), mark(q, right));
            assertEquals(color(n == 0 ? R.mipmap.ic_answer_err : R.mipmap.ic_answer_right), mark(q, chosen));
            assertTrue(text(q.findViewById(R.id.PracticeAnswer)).startsWith(q.getString(n == 0 ? R.string.PracticeWrong : R.string.PracticeRight)));
            assertTrue(text(q.findViewById(R.id.PoemName)).endsWith(row.get("title")));
            // group_concat joins every practice row for the question, so a single row is required;
            // a wrong answer is stored as sRight 1 and a right one as 0.
            assertEquals(n == 0 ? "1" : "0", row("select group_concat(sRight) s from practice where question_id=" + id).get("s"));
            tap(q.findViewById(R.id.Next));
            // After the third question Next starts no screen, so only the first two Nexts lead to
            // a new question screen.
            if (n < 2)
                q = question(q);
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), seen);
        assertTrue(Config.PracticeData.isEmpty());
        assertNull(shadowOf(q).getNextStartedActivity());
        assertTrue(q.isFinishing());
    }

    // D1/D2: a category whose condition names IsRight (practice's column is sRight) gives the questions its count found.
    @Test
    public void categoryOnTheRightColumnOpensItsQuestions() throws Exception {
        ActivityMenu menu = menu();
        // A category row with id 0 whose condition names the column IsRight; the practice row
        // below is the one it should select.
        Config.Poetry.ExcSQL("insert into bt_kind values(0,'错题','question_id in (select question_id from practice where IsRight=1)',1)");
        Config.Poetry.ExcSQL("insert into practice values(1,2,1,'2026-01-01')");
        touch(menu.findViewById(R.id.MenuExam));
        ActivityPractice practice = follow(menu, ActivityPractice.class);
        tap(practice.findViewById(R.id.PtacticeStart));
        // No spin was made, so the wheel is expected to stand on the inserted category, and Start
        // must open question 2, the one in that practice row.
        assertEquals("2", shadowOf(practice).getNextStartedActivity().getStringExtra("id"));
        touch(menu.findViewById(R.id.MenuTest));
        tap(follow(menu, ActiityExam.class).findViewById(R.id.PtacticeStart));
        assertEquals("错题", Config.RangeTxt);
        // Even after the exam is filled up to its size, the category's own question appears
        // exactly once.
        assertEquals(1, Config.ExamData.stream().filter(m -> m.get("question_id").equals("2")).count());
    }

    // D2: a timed 5-question exam; the choices are marked, Send saves the exam and its rows and shows the score.
    @Test
    public void examIsTimedSavedAndScored() throws Exception {
        // Question 0 is answered right, question 1 wrong, question 2 right, and questions 3 and 4
        // are left unanswered.
        ExamSummary summary = takeExam(menu(), true, false, true);
        Map<String, String> exam = row("select examId,examName,IsValid,Range,number from exam");
        assertEquals("唐诗", exam.get("Range"));
        assertEquals("5", exam.get("number"));
        // IsValid holds the elapsed seconds; every tap and touch moves the clock on by one second,
        // and more than five come before Send.
        assertTrue(Integer.parseInt(exam.get("IsValid")) >= 5);   // a second per tap
        assertEquals(summary.getIntent().getStringExtra("id"), exam.get("examId"));
        String cat = row("select sql from bt_kind where kind_name='唐诗'").get("sql");
        // The category's own SQL condition is appended, so only rows of that category and of this
        // exam are counted, in the order they were saved.
        List<Map<String, String>> rows = rows("select question_id,IsRight,UserAnswer from exam_list where ExamCode=" + exam.get("examId") + " and " + cat);
        assertEquals(5, rows.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(taken.get(i).get("question_id"), rows.get(i).get("question_id"));
            // IsRight is 0 for the two right answers and 1 for the wrong and the unanswered ones.
            assertEquals(i == 0 || i == 2 ? "0" : "1", rows.get(i).get("IsRight"));
        }
        // Two right out of five at 20 points each: 2 × 20 = 40.
        assertEquals("40", text(summary.findViewById(R.id.Right)));
        assertEquals(exam.get("examName"), text(summary.findViewById(R.id.Title)));
        assertEquals(summary.getString(R.string.ExamSummaryRange) + "唐诗", text(summary.findViewById(R.id.Range)));
        assertEquals("题数：5道", text(summary.findViewById(R.id.Number)));
        assertEquals(summary.getString(R.string.ExamSummaryTime) + DateTime._ExamTime(Integer.parseInt(exam.get("IsValid"))), text(summary.findViewById(R.id.Time)));
        assertEquals(summary.getString(R.string.ExamSummaryDate) + DateTime.getDate("yyyy-MM-dd"), text(summary.findViewById(R.id.Date)));
    }

    // D2: after an exam left with Back, the next exam's timer counts one second a second.
    @Test
    public void examLeftWithBackDoesNotSpeedUpTheNextTimer() throws Exception {
        ActivityMenu menu = menu();
        for (int n = 0; n < 2; n++) {
            touch(menu.findViewById(R.id.MenuTest));
            ActiityExam exam = follow(menu, ActiityExam.class);
            tap(exam.findViewById(R.id.PtacticeStart));
            Activity q = question(exam);
            if (n == 0) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                // The first exam is left with Back a second after it starts, while its clock is
                // running.
                q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(q.isFinishing());
            }
        }
        int start = Config.TimeNumber;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time must add exactly 5; a clock left running by the first exam
        // would make it 10.
        assertEquals(5, Config.TimeNumber - start);
    }

    // D2: a question screen that is gone no longer updates its clock.
    @Test
    public void leftQuestionStopsItsClock() throws Exception {
        ActivityController<? extends Activity> q = firstQuestion(menu());
        TextView time = q.get().findViewById(R.id.ExamTime);
        q.pause().stop().destroy();
        // The text is cleared after destroy, so any later tick would show up as new text.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(time));
    }

    // D2: a choice made before the screen is recreated (e.g. turned) is still the answer sent.
    @Test
    public void choiceSurvivesARecreatedScreen() throws Exception {
        ActivityController<? extends Activity> q = firstQuestion(menu());
        // The right answer of the first served question is chosen before the screen is rebuilt.
        tap(q.get().findViewById(btn(Config.ExamData.get(0).get("answer").toString())));
        q.recreate();
        settle();
        tap(q.get().findViewById(R.id.Send));
        // One right out of five gives 20.
        assertEquals("20", text(follow(q.get(), ExamSummary.class).findViewById(R.id.Right)));
    }

    // D2 top-up: a category with fewer questions than asked is filled up from the others, up to 30.
    @Test
    public void shortCategoryIsToppedUp() throws Exception {
        ActivityMenu menu = menu();
        // Two rounds, one asking for 5 questions and one for 30, both from the three-question
        // 李白诗选.
        for (int count : new int[]{5, 30}) {
            touch(menu.findViewById(R.id.MenuTest));
            ActiityExam exam = follow(menu, ActiityExam.class);
            spin(exam.findViewById(R.id.SizeWV), 3);
            // The size wheel is taken to list counts in steps of five from 5, so count / 5 - 1
            // gives row 0 for 5 and row 5 for 30.
            spin(exam.findViewById(R.id.SizeWV2), count / 5 - 1);
            tap(exam.findViewById(R.id.PtacticeStart));
            HashSet<String> ids = new HashSet<>();
            for (Map<String, Object> m : Config.ExamData)
                ids.add(m.get("question_id").toString());
            assertEquals(count, Config.ExamData.size());
            // Equal sizes of list and id set mean the top-up added no duplicate question.
            assertEquals(count, ids.size());
            assertTrue(ids.containsAll(Arrays.asList("1", "2", "3")));
            assertEquals("李白诗选", Config.RangeTxt);
            // The question screen is started with the extra code "test".
            assertEquals("test", question(exam).getIntent().getStringExtra("code"));
        }
    }

    // D3: the list shows the saved exam with its score; its link opens the summary.
    @Test
    public void examListOpensTheSummary() throws Exception {
        ActivityMenu menu = menu();
        String id = takeExam(menu, true).getIntent().getStringExtra("id");
        touch(menu.findViewById(R.id.MenuTest));
        ActiityExam exam = follow(menu, ActiityExam.class);
        tap(exam.findViewById(R.id.ExamList));
        ExamList list = follow(exam, ExamList.class);
        WebView web = list.findViewById(R.id.WebData);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Splitting on the link prefix gives one more piece than there are links, so exactly one
        // exam is listed.
        assertEquals(1, html.split("href=\"ExamId::").length - 1);
        assertTrue(html.contains("href=\"ExamId::" + id + "\""));
        // The score cell spans the exam's five table rows and shows 20 for one right answer.
        assertTrue(html.contains("rowspan=\"5\">20</td>"));
        // The clock is moved past the double-click window, or the link press would be dropped as a
        // fast second click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // True means the list handles the ExamId link itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ExamId::" + id));
        assertEquals("20", text(follow(list, ExamSummary.class).findViewById(R.id.Right)));
    }

    // D3: leaving the list while it loads closes its loading dialog, and the page is not loaded afterwards.
    @Test
    public void examListLeftWhileLoading() throws Exception {
        ActivityMenu menu = menu();
        touch(menu.findViewById(R.id.MenuTest));
        ActiityExam exam = follow(menu, ActiityExam.class);
        tap(exam.findViewById(R.id.ExamList));
        SQLiteDatabase db = Config.Poetry.getWritableDatabase();
        // The open transaction holds the database, so the list's loader cannot finish until
        // endTransaction.
        db.beginTransaction();   // the list's loader waits for the database
        // The list is built without settle(), so its loading dialog is still the latest dialog
        // shown.
        ActivityController<? extends Activity> list = controller(exam);
        Dialog loading = ShadowDialog.getLatestDialog();
        list.pause().stop().destroy();
        assertFalse(loading.isShowing());
        db.endTransaction();
        settle();
        // No page may be loaded into the WebView of a screen that was destroyed before its loader
        // finished.
        assertNull(shadowOf((WebView) list.get().findViewById(R.id.WebData)).getLastLoadDataWithBaseURL());
    }

    // D4: the review shows each saved question, the user's and the right answer; Last/Next step; nothing is written.
    @Test
    public void reviewShowsSavedAnswersAndWritesNothing() throws Exception {
        // Question 0 gets a wrong choice and question 1 a right one; the other three are left
        // blank.
        ExamSummary summary = takeExam(menu(), false, true);
        // A snapshot of the answer tables; the review must leave it unchanged.
        String before = dump();
        // rowid order is the order the rows were written, which the review is expected to follow.
        List<Map<String, String>> saved = rows("select question_type,question,answer,UserAnswer,title from exam_list e join bt_poem p on p.poem_id=e.poem_id order by e.rowid");
        tap(summary.findViewById(R.id.ExamSummaryDesc));
        Activity q = question(summary);
        for (int i = 0; i < 5; i++) {
            Map<String, String> s = saved.get(i);
            assertEquals("ExamDescKind" + s.get("question_type"), q.getClass().getSimpleName());
            assertEquals(s.get("question"), text(q.findViewById(R.id.Title)));
            assertEquals(View.VISIBLE, q.findViewById(R.id.AnswerDesc).getVisibility());
            assertTrue(text(q.findViewById(R.id.PracticeAnswer)).endsWith("\n" + s.get("answer")));
            assertTrue(text(q.findViewById(R.id.PoemName)).endsWith("\n" + s.get("title")));
            if (i < 2)   // the answered ones: the right option marked, and the first one's wrong choice
                assertEquals(color(R.mipmap.ic_answer_right), mark(q, s.get("answer")));
            if (i == 0)
                assertEquals(color(R.mipmap.ic_answer_err), mark(q, s.get("UserAnswer")));
            // Last and Next each start a new screen, so q is replaced after each step.
            if (i == 1) {   // back to the first and forward again
                tap(q.findViewById(R.id.Last));
                q = question(q);
                assertEquals(saved.get(0).get("question"), text(q.findViewById(R.id.Title)));
                tap(q.findViewById(R.id.Next));
                q = question(q);
            }
            tap(q.findViewById(R.id.Next));
            // Next on the fifth question starts nothing, so no screen is opened after it.
            if (i < 4)
                q = question(q);
        }
        assertNull(shadowOf(q).getNextStartedActivity());
        assertTrue(q.isFinishing());
        assertEquals(before, dump());
    }

    // A 5-question 唐诗 exam: right[i] picks the right or a wrong option of question i, the rest stay unanswered.
    private final List<Map<String, Object>> taken = new ArrayList<>();

    /**
     * right may hold fewer than five values; questions past its end stay unanswered.
     */
    private ExamSummary takeExam(ActivityMenu menu, boolean... right) throws Exception {
        touch(menu.findViewById(R.id.MenuTest));
        ActiityExam exam = follow(menu, ActiityExam.class);
        tap(exam.findViewById(R.id.PtacticeStart));
        // The served questions are copied before any screen opens, keeping their order for the
        // checks.
        taken.addAll(Config.ExamData);
        Activity q = question(exam);
        for (int i = 0; i < 5; i++) {
            assertEquals("ExamKind" + taken.get(i).get("question_type"), q.getClass().getSimpleName());
            assertEquals(taken.get(i).get("question").toString(), text(q.findViewById(R.id.Title)));
            if (i < right.length) {
                String answer = taken.get(i).get("answer").toString(), key = right[i] ? answer : wrong(answer);
                tap(q.findViewById(btn(key)));
                // A chosen option shows ic_answer_a1, marked as picked but not yet judged right or
                // wrong.
                assertEquals(color(R.mipmap.ic_answer_a1), mark(q, key));
            }
            if (i < 4) {
                tap(q.findViewById(R.id.Next));
                q = question(q);
            }
        }
        // Moving the clock on lets the screen's timer post at least one more second before its
        // text is read.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));   // the screen's clock shows a second later
        settle();
        assertTrue(Config.TimeNumber > 0);
        // The clock must read between 00:00:01 and 00:00:59.
        assertTrue(text(q.findViewById(R.id.ExamTime)).matches("00:00:(0[1-9]|[1-5]\\d)"));
        // On the last question the Next button carries the AnswerBtn4 text.
        assertEquals(q.getString(R.string.AnswerBtn4), text(q.findViewById(R.id.Next)));
        tap(q.findViewById(R.id.Send));
        return follow(q, ExamSummary.class);
    }

    /** The screen started from {@code from}, set up, with its controller. */
    private ActivityController<? extends Activity> controller(Activity from) throws Exception {
        // getNextStartedActivity removes the intent, so the same screen is not opened twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** The first question of a 5-question 唐诗 exam, with its controller. */
    private ActivityController<? extends Activity> firstQuestion(ActivityMenu menu) throws Exception {
        touch(menu.findViewById(R.id.MenuTest));
        ActiityExam exam = follow(menu, ActiityExam.class);
        tap(exam.findViewById(R.id.PtacticeStart));
        // Keeping the controller lets the tests pause, destroy or recreate the question screen.
        ActivityController<? extends Activity> q = controller(exam);
        settle();
        return q;
    }

    private ActivityMenu menu() {
        return openMenu(startApp());
    }

    /** Opens the question screen (any Kind1/2/3) started from {@code from}. */
    private Activity question(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so follow() can take it and check
        // its class.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return follow(from, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
    }

    /** A finger dragging the wheel up by {@code steps} items. */
    private void spin(View wheel, int steps) {
        // The drag starts one pixel above the wheel's bottom and moves up one fifth of the height
        // per item; with a height of 500, two steps go from 499 to 299.
        float y = wheel.getHeight() - 1, to = y - steps * (wheel.getHeight() / 5);
        long t = SystemClock.uptimeMillis();
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], 10, i == 0 ? y : to, 0));
    }

    private static String wrong(String key) {
        return key.equals("A") ? "B" : "A";
    }

    private static int btn(String key) {
        // Any key other than A or B is taken as C.
        return key.equals("A") ? R.id.AnswerA : key.equals("B") ? R.id.AnswerB : R.id.AnswerC;
    }

    /** The colour of the icon before an option (the picture it was scaled from). */
    private int mark(Activity a, String key) {
        // The first relative compound drawable is the icon before the option's text.
        BitmapDrawable d = (BitmapDrawable) ((Button) a.findViewById(btn(key))).getCompoundDrawablesRelative()[0];
        // The scaled bitmap's source picture is read, so it can be compared with the unscaled
        // mipmap at the same pixel.
        return shadowOf(d.getBitmap()).getCreatedFromBitmap().getPixel(32, 32);
    }

    private int color(int mipmap) {
        // The same pixel of the decoded mipmap, so equal values mean the option shows that icon.
        return BitmapFactory.decodeResource(app().getResources(), mipmap).getPixel(32, 32);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String dump() {
        // The counts of practice and exam rows plus every exam_list row's fields in one string;
        // any write to these tables changes it.
        return rows("select (select count(*) from practice) p,(select count(*) from exam) e,"
                + "(select group_concat(question_id||IsRight||UserAnswer||ExamCode) from exam_list) l").toString();
    }

    private Map<String, String> row(String sql) {
        // Fails with an index error when the query returns no row.
        return rows(sql).get(0);
    }

    private List<Map<String, String>> rows(String sql) {
        List<Map<String, String>> out = new ArrayList<>();
        // The cursor is closed by try-with-resources; every column is read as a string, and the
        // LinkedHashMap keeps the query's column order.
        try (Cursor c = Config.Poetry.Query(sql)) {
            while (c.moveToNext()) {
                Map<String, String> m = new LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++)
                    m.put(c.getColumnName(i), c.getString(i));
                out.add(m);
            }
        }
        return out;
    }

    // D3: the list scores an exam of 3 questions, all right, as 100.
    @Test
    public void examListScoresEveryCount() throws Exception {
        ActivityMenu menu = menu();
        Config.Poetry.ExcSQL("insert into exam values(9,'x','2026-12-17',5,'唐诗',3)");
        // Three rows of exam 9, each with IsRight 0, meaning right, so the list is expected to
        // score 3 of 3 as 100.
        Config.Poetry.ExcSQL("insert into exam_list(IsRight,ExamCode) values(0,9),(0,9),(0,9)");
        touch(menu.findViewById(R.id.MenuTest));
        ActiityExam exam = follow(menu, ActiityExam.class);
        tap(exam.findViewById(R.id.ExamList));
        WebView web = follow(exam, ExamList.class).findViewById(R.id.WebData);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("rowspan=\"5\">100</td>"));
    }
}
