/*
 * Shows one three-choice question from the shared Config.ExamData list at Config.ExamIndex,
 * records the user's pick and moves through the list by starting the screen that matches the next
 * question's type. The "code" extra picks the mode: "test" runs a one-second timer display and
 * hides Last, while any other value shows the correct answer, the poem title and right or wrong
 * marks. Each onStart shows a loading dialog and posts a message whose handler fills the views on
 * the main thread. Leaving a question writes its answer into the map's answer2 key and a practice
 * row. Finishing writes an exam row plus one exam_list row per question, empties ExamData and
 * opens ExamSummary.
 */
package com.garnerel.btchinaihs_songlite.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.ExamSummary;
import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

/**
 * Reads the question list and position from Config statics rather than from the intent; the intent
 * carries only the mode in "code".
 */
public class ExamKind3 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Mode flag: exactly "test" selects the timed exam, and any other value selects the practice
     * view with answers shown.
     */
    String ExamTest = "";

    /**
     * Created on the main thread, so the timer's ticks run there and may touch views.
     */
    Handler handler = new Handler();
    // Refreshes the exam timer every second
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            TextView _ExamTime= (TextView) UI.findViewById(ExamKind3.this,R.id.ExamTime);
            // The text comes from Config.TimeNumber through DateTime._ExamTime; this runnable does
            // not change that value itself.
            _ExamTime.setText(DateTime._ExamTime(Config.TimeNumber));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Loading dialog built in onStart and dismissed by mHandler once the views are filled; a new
     * one is built on each onStart.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag exists from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_kind3);
        SysApplication.getinstance().AddActivity(this);
        // The caller must supply the "code" extra: a missing one leaves ExamTest null, and the
        // equals call in initView2 would then throw.
        ExamTest=getIntent().getStringExtra("code");
        init();
    }
    void init(){
        // Scale factor against a 640-pixel design width, e.g. a width of 1080 gives 1080/640 =
        // 1.6875.
        float BL=Config.width/640f;

        ((ImageView) UI.findViewById(this,R.id.Send)).setOnClickListener(this);
        ((Button) UI.findViewById(this,R.id.Last)).setOnClickListener(this);
        ((Button) UI.findViewById(this,R.id.Next)).setOnClickListener(this);
        ((Button) UI.findViewById(this,R.id.AnswerA)).setOnClickListener(this);
        ((Button) UI.findViewById(this,R.id.AnswerB)).setOnClickListener(this);
        ((Button) UI.findViewById(this,R.id.AnswerC)).setOnClickListener(this);
        // With that factor the Top area becomes (int)(1.6875*350) = 590 pixels high.
        SetViewHeight(UI.findViewById(this,R.id.Top),(int)(BL*350));
        // With 10 questions, index 9 gives 9 >= 9, so the Next button gets the finishing label.
        if(Config.ExamIndex>=Config.ExamData.size()-1){
            ((Button) UI.findViewById(this,R.id.Next)).setText(getString(R.string.AnswerBtn4));
        }
        // A question answered before this screen was made keeps its choice until another is clicked.
        Select_Answer=Config.ExamData.get(Config.ExamIndex).get("answer2").toString();

    }
    /**
     * Runs from mHandler after each onStart and rebuilds the text and the size-100 icons from the
     * current question map. The highlight replaces ASCII brackets only, e.g. "a (b) c" becomes "a
     * <font color="red">(b)</font> c".
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    void initView() {
        ((LinearLayout) UI.findViewById(this,R.id.AnswerDesc)).setVisibility(View.GONE);
        // Question text, with the bracketed part highlighted in red
        String title = Config.ExamData.get(Config.ExamIndex).get("question").toString();
        ((TextView) UI.findViewById(this,R.id.Title)).setText( Html.fromHtml(title.replace("(","<font color=\"red\">(").replace(")",")</font>")) );

        ((Button) UI.findViewById(this,R.id.AnswerA)).setText("\t\t"+Config.ExamData.get(Config.ExamIndex).get("answer_a").toString());
        ((Button) UI.findViewById(this,R.id.AnswerB)).setText("\t\t"+Config.ExamData.get(Config.ExamIndex).get("answer_b").toString());
        ((Button) UI.findViewById(this,R.id.AnswerC)).setText("\t\t"+Config.ExamData.get(Config.ExamIndex).get("answer_c").toString());
        ((Button) UI.findViewById(this,R.id.AnswerA)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_a,100),null,null,null);
        ((Button) UI.findViewById(this,R.id.AnswerB)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_b,100),null,null,null);
        ((Button) UI.findViewById(this,R.id.AnswerC)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_c,100),null,null,null);
    }
    /**
     * In practice mode the correct answer and marks appear as soon as the screen opens, not after
     * a click.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    void initView2(){
        if(!ExamTest.equals("test")){
            ((TextView) UI.findViewById(this,R.id.PracticeAnswer)).setText(getString(R.string.AnswerDesc2)+"\n"+Config.ExamData.get(Config.ExamIndex).get("answer").toString());
            ((TextView) UI.findViewById(this,R.id.PoemName)).setText(getString(R.string.AnswerDesc3)+"\n"+Config.Poetry.getData2("select title from bt_poem   where poem_id="+Config.ExamData.get(Config.ExamIndex).get("poem_id").toString()));
            // Marks are drawn from the answer2 already stored, so a revisited question shows its
            // earlier result.
            SetBtnStyle();
        }else{
            // The first tick comes one second after opening, and each tick then schedules the
            // next until onStop removes it.
            handler.postDelayed(runnable, 1000);
            ((Button) UI.findViewById(this,R.id.Last)).setVisibility(View.GONE);
        }
    }
    // Highlights the chosen option and stores it as the user's answer
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void  SetBtnStyle2(String answerKey){
        Button AnswerBtnA=(Button) UI.findViewById(this,R.id.AnswerA);
        Button AnswerBtnB=(Button) UI.findViewById(this,R.id.AnswerB);
        Button AnswerBtnC=(Button) UI.findViewById(this,R.id.AnswerC);
        // All three icons are reset first, so only the newest choice stays highlighted.
        AnswerBtnA.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_a,80),null,null,null);
        AnswerBtnB.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_b,80),null,null,null);
        AnswerBtnC.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ImgAction.getDrawable2(this,R.mipmap.ic_answer_c,80),null,null,null);

        // Any key other than "A" or "B" highlights C.
        if(answerKey.equals("A")){
            AnswerBtnA.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ImgAction.getDrawable2(this,R.mipmap.ic_answer_a1,80),null,null,null);
        }else if(answerKey.equals("B")){
            AnswerBtnB.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ImgAction.getDrawable2(this,R.mipmap.ic_answer_b1,80),null,null,null);
        }else{
            AnswerBtnC.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ImgAction.getDrawable2(this,R.mipmap.ic_answer_c1,80),null,null,null);
        }
        // The choice reaches the shared question map at click time, before Answer runs on
        // navigation.
        Config.ExamData.get(Config.ExamIndex).remove("answer2");
        Config.ExamData.get(Config.ExamIndex).put("answer2" ,answerKey);
    }
    // Marks the correct option, and the user's option as wrong if it differs
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void  SetBtnStyle(){

        // answer2 holds the user's key and answer the correct one; they are compared as strings,
        // so "B" and "B" marks only B as right.
        String AnswerKey=Config.ExamData.get(Config.ExamIndex).get("answer2").toString();
        String Answer=Config.ExamData.get(Config.ExamIndex).get("answer").toString();
        if(AnswerKey.equals(Answer)){
            if(AnswerKey.equals("A")){
                ((Button) UI.findViewById(this,R.id.AnswerA)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }else if(AnswerKey.equals("B")){
                ((Button) UI.findViewById(this,R.id.AnswerB)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }else{
                ((Button) UI.findViewById(this,R.id.AnswerC)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }
        }else {
            // The right mark is drawn first and the error mark second; in this branch the keys
            // differ, so when both are A, B or C they land on different buttons. A user key other
            // than A or B lands on C.
            if(Config.ExamData.get(Config.ExamIndex).get("answer").toString().equals("A")){
                ((Button)  UI.findViewById(this,R.id.AnswerA)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }else if(Config.ExamData.get(Config.ExamIndex).get("answer").toString().equals("B")){
                ((Button)  UI.findViewById(this,R.id.AnswerB)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }else{
                ((Button)  UI.findViewById(this,R.id.AnswerC)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_right,80),null,null,null);
            }
            if(AnswerKey.equals("A")){
                ((Button)  UI.findViewById(this,R.id.AnswerA)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_err,80),null,null,null);
            }else if(AnswerKey.equals("B")){
                ((Button)  UI.findViewById(this,R.id.AnswerB)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_err,80),null,null,null);
            }else{
                ((Button)  UI.findViewById(this,R.id.AnswerC)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImgAction.getDrawable2(this,R.mipmap.ic_answer_err,80),null,null,null);
            }
        }

    }
    /**
     * The view's parent must be a LinearLayout, or the cast of its layout params fails.
     */
    public void SetViewHeight(View view,int height){
        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) view.getLayoutParams();
        linearParams2.height = height;
        view.setLayoutParams(linearParams2);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the first back press, so the key is consumed even when a fast double
        // press skips finish.
        boolean result=true;
        int repeatCount=event.getRepeatCount();
        // Only the first press of back counts; held-key repeats and other keys go to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK&&repeatCount==0){
            if(!Config.isFastDoubleClick()){
                Config.playMusic(this,R.raw.blister);
                finish();
            }
        }else{
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // A fresh dialog each time the screen becomes visible, since onStart runs again after
        // onStop.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        // The worker only posts message 0; the view work itself happens in mHandler on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("ExamKind3");
        MobclickAgent.onResume(this);

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "ExamKind3");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Each onStart posts a new tick chain in test mode, so without this removal a restarted
        // screen would run two chains.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        finish();

    }
    /**
     * Choice for this screen: seeded in init from answer2, set by option clicks and passed to
     * Answer when the user leaves the question.
     */
    String Select_Answer="";
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        // Each branch first checks Config.isFastDoubleClick, so a too-quick repeat tap does
        // nothing, not even the click sound.
        switch (v.getId()){
            case R.id.Last:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    // At the first question, Last only plays the sound.
                    if(Config.ExamIndex>0){
                        // Answer runs before the index moves, so it writes to the question being
                        // left.
                        Answer(Select_Answer);
                        Config.ExamIndex--;
                        OpenPractice();
                    }
                }
                break;
            case R.id.Next:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    // On the last question, Next finishes the exam
                    if(Config.ExamIndex>=Config.ExamData.size()-1){
                        // Saves the last answer before ExamFinish stores the whole list.
                        Answer(Select_Answer);
                        ExamFinish();
                    }else if(Config.ExamIndex<Config.ExamData.size()){
                        Answer(Select_Answer);
                        Config.ExamIndex++;
                        OpenPractice();
                    }
                }
                break;
            case R.id.AnswerA:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    // Select_Answer and answer2 both change here; Answer later writes the same
                    // value to answer2 again.
                    Select_Answer="A";
                    SetBtnStyle2("A");

                }
                break;
            case R.id.AnswerB:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    Select_Answer="B";
                    SetBtnStyle2("B");
                }
                break;
            case R.id.AnswerC:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    Select_Answer="C";
                    SetBtnStyle2("C");
                }
                break;
            case R.id.Send:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this,R.raw.click);
                    // Send ends the exam from any question; questions never visited keep whatever
                    // answer2 they had, and ExamFinish saves that as the user's answer.
                    Answer(Select_Answer);
                    ExamFinish();
                }
                break;
        }
    }
    // Stores the answer for the current question and logs it to the practice table
    public void Answer(String answerStr){
        // answerStr replaces the stored answer2. Select_Answer starts from answer2, so a screen
        // where no option was clicked keeps an earlier choice for this question.
        Config.ExamData.get(Config.ExamIndex).remove("answer2");
        Config.ExamData.get(Config.ExamIndex).put("answer2" ,answerStr);
        // sRight gets 0 when the stored answer matches and 1 otherwise, e.g. answer "C" with
        // choice "A" gives 1.
        int IsRight=1;
        if(Config.ExamData.get(Config.ExamIndex).get("answer").toString().equals(answerStr)){
            IsRight=0;
        }
        // The row id is the current time as yyyyMMddHHmmss digits, and question_id is written
        // unquoted as a number.
        Config.Poetry.ExcSQL("insert into practice(id,question_id,sRight,Date)values("+DateTime.getDate("yyyyMMddHHmmss")+","
                +Config.ExamData.get(Config.ExamIndex).get("question_id") + ","+IsRight+",'"+DateTime.getDate("yyyy-MM-dd")+"')");
    }
    // Opens the screen matching the type of the current question
    public  void OpenPractice() {
        Intent i;
        // Type "1" opens ExamKind1, "2" opens ExamKind2, and any other value opens another
        // ExamKind3.
        if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("1")){
            i=new Intent(this,ExamKind1.class);
        }else if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("2")){
            i=new Intent(this,ExamKind2.class);
        }else {
            i=new Intent(this,ExamKind3.class);
        }
        // The mode travels with every step, so the whole run stays either timed or practice.
        i.putExtra("code",ExamTest);
        startActivity(i);
        // finish removes this screen, so question screens do not pile up behind the next one.
        finish();
    }
    // Escapes a value for use inside a single-quoted SQL literal
    private static String sqlText(Object value){
        // Doubles single quotes, e.g. it's becomes it''s; String.valueOf turns null into the text
        // "null".
        return String.valueOf(value).replace("'","''");
    }
    // Saves the exam and all its questions, then shows the summary
    public void ExamFinish(){
        // Removes pending Config.runnable callbacks from Config.handler before Config.TimeNumber
        // is read and saved below.
        Config.handler.removeCallbacks(Config.runnable);
        // One timestamp serves as the exam row's key, as each exam_list row's ExamCode and as the
        // "id" extra for ExamSummary.
        String examId=DateTime.getDate("yyyyMMddHHmmss");
        // examName is today's yyyyMMdd plus a fixed suffix; Config.TimeNumber goes into IsValid
        // and Config.RangeId into number.
        Config.Poetry.ExcSQL("insert into exam (examId,examName,IsDate,IsValid,Range ,number)values("+examId+",'"+DateTime.getDate("yyyyMMdd")+"\u6d4b\u4e00\u6d4b','"
                +DateTime.getDate("yyyy-MM-dd")+"',"+Config.TimeNumber+",'"+sqlText(Config.RangeTxt)+"',"+Config.RangeId+")");
        // Each pass reads index 0 and removes it, so the loop ends only when ExamData is empty;
        // Config.ExamIndex is not reset here.
        while (Config.ExamData.size()>0){
            String sql="insert into exam_list(question_id ,question_type ,poem_id ,question ,answer ,answer_a ,answer_b ,answer_c ,IsRight ,UserAnswer ,ExamCode ,IsDate )";
            sql+="values("+Config.ExamData.get(0).get("question_id")+","+Config.ExamData.get(0).get("question_type")+",";
            sql+=Config.ExamData.get(0).get("poem_id")+",'";
            sql+=sqlText(Config.ExamData.get(0).get("question"))+"','";
            sql+=sqlText(Config.ExamData.get(0).get("answer"))+"','";
            sql+=sqlText(Config.ExamData.get(0).get("answer_a"))+"','";
            sql+=sqlText(Config.ExamData.get(0).get("answer_b"))+"','";
            sql+=sqlText(Config.ExamData.get(0).get("answer_c"))+"',";
            // IsRight is 0 when answer equals answer2 and 1 otherwise, the same coding Answer uses
            // for sRight; a null answer2 gives 1.
            sql+=Config.ExamData.get(0).get("answer").equals(Config.ExamData.get(0).get("answer2"))?"0":"1";
            sql+=",'"+sqlText(Config.ExamData.get(0).get("answer2"))+"',"+examId;
            sql+=",'"+DateTime.getDate("yyyy-MM-dd")+"')";
            // Removed before the insert runs; the sql string is already built by then.
            Config.ExamData.remove(0);

            Config.Poetry.ExcSQL(sql);
        }
        Intent i=new Intent(this,ExamSummary.class);
        // ExamSummary receives the exam key under "id".
        i.putExtra("id",examId);
        startActivity(i);
        finish();
    }

    /**
     * Built on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            // Skips the work when the activity was destroyed before the message arrived, so views
            // and dialog of a closed screen are left alone.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                // initView runs before initView2 because it resets the icons that SetBtnStyle in
                // initView2 then overrides with marks.
                initView();
                initView2();
                // The dialog is closed only after the views are filled, so the user never sees a
                // half-built question.
                dialog.dismiss();
            }
        }
    };
}
