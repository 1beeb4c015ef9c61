/*
 * onCreate shows a loading dialog and reads the question row on a worker thread, and the handler
 * then fills the views on the main thread and dismisses the dialog. The first option chosen writes
 * one practice row, marks the options and reveals the answer panel. Next picks a random remaining
 * entry of Config.PracticeData, opens the screen matching its question_type, removes that entry
 * and finishes this screen.
 */
package com.garnerel.btchinaihs_songlite.Practice;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

/**
 * One practice question (extra "id", a bt_train question_id) and its three options. Choosing an
 * option records one practice row and shows right or wrong, the answer and the poem's title; Next
 * opens another random question from Config.PracticeData until it is empty.
 */
public class PracticeKind3 extends AppCompatActivity implements View.OnClickListener {
    /**
     * The question_id taken from the "id" extra; it is the query parameter and is also stored in
     * the practice row.
     */
    String Id = "0";
    /**
     * Filled by loadData on the worker thread and read on the main thread only after the handler's
     * message arrives.
     */
    String Question, RightKey, AnswerA, AnswerB, AnswerC, PoemTitle;
    // One answer per question
    boolean IsAnswer = false;
    Dialog dialog;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The load may end after the activity is destroyed; in that case its views are not
            // touched.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                initView();
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_kind3);
        SysApplication.getinstance().AddActivity(this);
        Id = getIntent().getStringExtra("id");
        init();
        // Loaded once here (not in onStart), so coming back does not redraw an answered question.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        // The database read runs off the main thread, and message 0 signals that it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    void init() {
        ((Button) UI.findViewById(this, R.id.AnswerA)).setOnClickListener(this);
        ((Button) UI.findViewById(this, R.id.AnswerB)).setOnClickListener(this);
        ((Button) UI.findViewById(this, R.id.AnswerC)).setOnClickListener(this);
        ((Button) UI.findViewById(this, R.id.Next)).setOnClickListener(this);
        // Practice has no way back, no timer and nothing to send.
        UI.findViewById(this, R.id.Last).setVisibility(View.GONE);
        UI.findViewById(this, R.id.ExamTime).setVisibility(View.GONE);
        UI.findViewById(this, R.id.Send).setVisibility(View.GONE);
        UI.findViewById(this, R.id.AnswerDesc).setVisibility(View.GONE);
        // Same top height as ExamKind3: 350 on a 640-pixel-wide layout.
        View top = UI.findViewById(this, R.id.Top);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
        // Scales 350 by the screen width over 640: on a 1080-pixel-wide screen the top is 590
        // pixels high.
        lp.height = (int) (Config.width / 640f * 350);
        top.setLayoutParams(lp);
    }

    // Runs on a worker thread
    void loadData() {
        Cursor cur = null;
        try {
            // The left join keeps the question even when its poem is missing, leaving PoemTitle
            // null.
            cur = Config.Poetry.getReadableDatabase().rawQuery("select t.question,t.answer,t.answer_a,t.answer_b,t.answer_c,p.title"
                    + " from bt_train t left join bt_poem p on p.poem_id=t.poem_id where t.question_id=?", new String[]{Id});
            // Only the first matching row is read.
            if (cur.moveToNext()) {
                Question = cur.getString(0);
                RightKey = cur.getString(1);
                AnswerA = cur.getString(2);
                AnswerB = cur.getString(3);
                AnswerC = cur.getString(4);
                PoemTitle = cur.getString(5);
            }
        } finally {
            // The cursor is closed even if reading it throws.
            if (cur != null) {
                cur.close();
            }
        }
    }

    void initView() {
        // Question text, with the bracketed part highlighted in red
        ((TextView) UI.findViewById(this, R.id.Title)).setText(Html.fromHtml(Question.replace("(", "<font color=\"red\">(").replace(")", ")</font>")));
        ((Button) UI.findViewById(this, R.id.AnswerA)).setText("\t\t" + AnswerA);
        ((Button) UI.findViewById(this, R.id.AnswerB)).setText("\t\t" + AnswerB);
        ((Button) UI.findViewById(this, R.id.AnswerC)).setText("\t\t" + AnswerC);
        AnswerBtn("A").setCompoundDrawablesRelativeWithIntrinsicBounds(ImgAction.getDrawable2(this, R.mipmap.ic_answer_a, 100), null, null, null);
        AnswerBtn("B").setCompoundDrawablesRelativeWithIntrinsicBounds(ImgAction.getDrawable2(this, R.mipmap.ic_answer_b, 100), null, null, null);
        AnswerBtn("C").setCompoundDrawablesRelativeWithIntrinsicBounds(ImgAction.getDrawable2(this, R.mipmap.ic_answer_c, 100), null, null, null);
    }

    // The option button for key A, B or C
    Button AnswerBtn(String key) {
        // Any key other than A or B maps to option C.
        int id = key.equals("A") ? R.id.AnswerA : key.equals("B") ? R.id.AnswerB : R.id.AnswerC;
        return (Button) UI.findViewById(this, id);
    }

    // Records the choice in practice (sRight 0 right, 1 wrong) and shows the result
    void Answer(String key) {
        // Only the first choice counts; later taps leave the recorded row and the marks as they
        // are.
        if (IsAnswer) {
            return;
        }
        IsAnswer = true;
        // The choice is right only when the chosen letter equals the answer column exactly.
        boolean right = key.equals(RightKey);
        // The row id is the current time to the second, and Date is the day alone.
        Config.Poetry.getWritableDatabase().execSQL("insert into practice(id,question_id,sRight,Date)values(?,?,?,?)",
                new Object[]{DateTime.getDate("yyyyMMddHHmmss"), Id, right ? 0 : 1, DateTime.getDate("yyyy-MM-dd")});
        // The right option is marked, and the chosen one as wrong if it differs
        AnswerBtn(RightKey).setCompoundDrawablesRelativeWithIntrinsicBounds(ImgAction.getDrawable2(this, R.mipmap.ic_answer_right, 80), null, null, null);
        if (!right) {
            AnswerBtn(key).setCompoundDrawablesRelativeWithIntrinsicBounds(ImgAction.getDrawable2(this, R.mipmap.ic_answer_err, 80), null, null, null);
        }
        ((TextView) UI.findViewById(this, R.id.PracticeAnswer)).setText(getString(right ? R.string.PracticeRight : R.string.PracticeWrong)
                + "\n" + getString(R.string.AnswerDesc2) + "\n" + RightKey);
        ((TextView) UI.findViewById(this, R.id.PoemName)).setText(getString(R.string.AnswerDesc3) + "\n" + PoemTitle);
        // The answer panel, hidden in init, appears only after a choice.
        UI.findViewById(this, R.id.AnswerDesc).setVisibility(View.VISIBLE);
    }

    // Opens the next random question by its type, as ActivityPractice.OpenPractice does
    void OpenPractice() {
        // With no questions left, Next only closes the screen.
        if (Config.PracticeData.size() > 0) {
            int num = Config.get_Random(0, Config.PracticeData.size() - 1);
            Intent i;
            // question_type 1 and 2 open their own subclasses; any other value opens this class.
            if (Config.PracticeData.get(num).get("question_type").toString().equals("1")) {
                i = new Intent(this, PracticeKind1.class);
            } else if (Config.PracticeData.get(num).get("question_type").toString().equals("2")) {
                i = new Intent(this, PracticeKind2.class);
            } else {
                i = new Intent(this, PracticeKind3.class);
            }
            i.putExtra("id", Config.PracticeData.get(num).get("question_id").toString());
            startActivity(i);
            // The entry is removed once its screen is started, so the same entry cannot be picked
            // again.
            Config.PracticeData.remove(num);
        }
        // This screen closes in both cases, so Back from the next question does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        // When Config.isFastDoubleClick reports true, the tap is dropped without sound.
        if (Config.isFastDoubleClick()) {
            return;
        }
        Config.playMusic(this, R.raw.click);
        switch (v.getId()) {
            case R.id.AnswerA:
                Answer("A");
                break;
            case R.id.AnswerB:
                Answer("B");
                break;
            case R.id.AnswerC:
                Answer("C");
                break;
            case R.id.Next:
                OpenPractice();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held Back is handled, and the key is consumed even when the
        // double-click check drops it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the name PracticeKind3, also when a subclass is showing.
        MobclickAgent.onPageStart("PracticeKind3");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PracticeKind3");
        MobclickAgent.onPause(this);
    }
}
