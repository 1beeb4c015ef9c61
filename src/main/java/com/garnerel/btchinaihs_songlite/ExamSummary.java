/*
 * Shows the summary of one exam, chosen by the "id" string extra, and starts its questions when
 * the description button is pressed. On each start a background thread reads the exam row into
 * Data and posts message 0; mHandler then fills the text views, including a percentage score. A
 * click reloads every question of the exam into the shared Config.ExamData list, resets
 * Config.ExamIndex to 0 and posts message 2. mHandler then opens the question screen matching the
 * first question's type and finishes this one. A loading dialog covers each background load and is
 * dismissed by the handler.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.exam.ExamDescKind1;
import com.garnerel.btchinaihs_songlite.exam.ExamDescKind2;
import com.garnerel.btchinaihs_songlite.exam.ExamDescKind3;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ExamSummary extends AppCompatActivity implements View.OnClickListener {
    /**
     * Column values of the exam row, keyed by column name. initView needs examName, IsDate, Range,
     * IsValid and number to be present.
     */
    Map<String, Object> Data = new HashMap<>();
    /**
     * Replaced in onCreate by the intent extra; examIdValue parses it as a number each time it is
     * used.
     */
    String  ExamId = "0";
    Dialog dialog;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is destroyed are dropped so no views are
            // touched.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                initView();
                dialog.dismiss();
            } else if (msg.what == 2) {
                OpenPractice();
                dialog.dismiss();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_summary);
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        // ExamId must hold digits, optionally padded with spaces, for every query on this screen
        // to run.
        ExamId = getIntent().getStringExtra("id");
        init();
    }

    void init(){
        Button ExamSummaryDesc = (Button) UI.findViewById(this,R.id.ExamSummaryDesc);
        ExamSummaryDesc.setOnClickListener(this);
    }

    void loadData(){
        Cursor cur = null;
        try {
            // The id enters the SQL as a parsed long. A blank or non-numeric id throws here, the
            // catch swallows it, and Data is left empty.
            String sql="select examId,examName,IsDate,IsValid,Range ,number from exam where examId=" + examIdValue();
            cur = Config.Poetry.Query(sql);
            // Cleared so values from an earlier start do not linger. If several rows match, the
            // last one's values remain.
            Data.clear();
            while (cur.moveToNext()) {
                Data.put("examId", cur.getString(0));
                Data.put("examName", cur.getString(1));
                Data.put("IsDate", cur.getString(2));
                Data.put("IsValid", cur.getString(3));
                Data.put("Range", cur.getString(4));
                Data.put("number", cur.getString(5));
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    void initView(){
        TextView Title = (TextView) UI.findViewById(this,R.id.Title);
        Title.setText(Data.get("examName").toString());
        TextView Date = (TextView) UI.findViewById(this,R.id.Date);
        Date.setText(getString(R.string.ExamSummaryDate) + Data.get("IsDate").toString());
        TextView Range = (TextView) UI.findViewById(this,R.id.Range);
        Range.setText(getString(R.string.ExamSummaryRange) + Data.get("Range").toString());
        TextView Time = (TextView) UI.findViewById(this,R.id.Time);
        // IsValid is stored as text and parsed to an int before DateTime._ExamTime formats it.
        Time.setText(getString(R.string.ExamSummaryTime) + DateTime._ExamTime(Integer.parseInt(Data.get("IsValid").toString())));
        TextView Number = (TextView) UI.findViewById(this,R.id.Number);
        // Every character '1' in the string resource is replaced by the question count, so the
        // resource should contain '1' only where the count goes.
        Number.setText(getString(R.string.ExamSummaryNumber).replace("1",Data.get("number").toString()));

        // Counts this exam's rows in exam_list whose isright is 0. This count is the numerator of
        // the score.
        int rightCount = Config.Poetry.getNumber("select count(*)  from exam_list  where examcode="+examIdValue()+" and isright=0");
        TextView Score = (TextView) UI.findViewById(this,R.id.Right);
        // Multiplied before the integer division, so 8 right of 8 gives 100 and 7 of 8 gives 87.
        // number must be nonzero.
        Score.setText(""+100*rightCount/Integer.parseInt(Data.get("number").toString()));
    }

    void loadExamData(){
        // Resets the shared index and list that the question screens read, so a new exam begins at
        // its first question.
        Config.ExamIndex=0;
        Config.ExamData.clear();
        Cursor cur = null;
        try {
            String sql="select question_id ,question_type ,poem_id ,question ,answer ,answer_a ,answer_b ,answer_c ,IsRight ,UserAnswer ,ExamCode ,IsDate from exam_list where ExamCode ="+examIdValue();
            cur = Config.Poetry.Query(sql);
            while (cur.moveToNext()) {
                Map<String, Object> map = new HashMap<>();
                map.put("question_id", cur.getString(0));
                map.put("question_type", cur.getString(1));
                map.put("poem_id", cur.getString(2));
                map.put("question", cur.getString(3));
                map.put("answer", cur.getString(4));
                map.put("answer_a", cur.getString(5));
                map.put("answer_b", cur.getString(6));
                map.put("answer_c", cur.getString(7));
                map.put("IsRight", cur.getString(8));
                // The UserAnswer column is stored under the key answer2, not UserAnswer.
                map.put("answer2", cur.getString(9));
                map.put("ExamCode", cur.getString(10));
                map.put("IsDate", cur.getString(11));

                Config.ExamData.add(map);
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    private long examIdValue(){
        // trim lets padded ids such as " 12 " parse to 12.
        return Long.parseLong(ExamId.trim());
    }

    public void OpenPractice(){
        Intent i=null;
        // Chooses the screen from the type of the question at Config.ExamIndex, which loadExamData
        // set to 0. "1" opens ExamDescKind1, "2" opens ExamDescKind2, and any other value opens
        // ExamDescKind3. Config.ExamData must not be empty here, or get throws.
        if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("1")){
            i=new Intent(ExamSummary.this,ExamDescKind1.class);
        }else if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("2")){
            i=new Intent(ExamSummary.this,ExamDescKind2.class);
        }else{
            i=new Intent(ExamSummary.this,ExamDescKind3.class);
        }
        startActivity(i);
        // The summary is finished, so Back from the question screen does not return to it.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start shows a fresh dialog and reloads the exam row, so returning to this screen
        // shows the current score.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExamSummary");
        MobclickAgent.onResume(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        int repeatCount = event.getRepeatCount();
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
            // Only the first, non-repeated Back press counts. A fast double press is ignored,
            // while true is still returned.
            if(!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExamSummary");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ExamSummaryDesc:
                if(!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // The field is reassigned, so mHandler dismisses this second dialog when
                    // message 2 arrives.
                    dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadExamData();
                            mHandler.sendEmptyMessage(2);
                        }
                    }).start();
                }
                break;
        }
    }
}
