/*
 * Lets the user pick a question category and a question count on two wheel pickers, then builds a
 * random exam and opens the first question's screen. onStart shows a loading dialog and reads the
 * categories from bt_kind on a worker thread; handler message 0 then fills both wheels on the main
 * thread. The start button counts the matching rows in bt_train, and if there are any a second
 * worker fills ExamOther and Config.ExamData, after which message 2 opens the exam. The wheel
 * listeners keep indexSize and indexSize1 in step with the selections that these later steps read.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;

import com.garnerel.btchinaihs_songlite.exam.ExamKind1;
import com.garnerel.btchinaihs_songlite.exam.ExamKind2;
import com.garnerel.btchinaihs_songlite.exam.ExamKind3;
import com.galrolor.config.Config;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.wheel.core.AbstractWheelPicker;
import com.galrolor.myview.wheel.view.WheelCrossPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiityExam extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds each bt_kind row's kind_name in query order, so a left-wheel index also indexes
     * PracticeId and PracticeSql.
     */
    List<String> WheelData;//数据源
    /**
     * Six count labels; index i stands for (i+1)*5 questions in AddPracticeData.
     */
    List<String> WheelData1;
    String [] PracticeId = null;	//对应数据库的分类ID
    /**
     * Each entry is a SQL condition that is appended after "where 1=1 and" when bt_train is
     * queried.
     */
    String [] PracticeSql = null;	//分类SQL语句
    int indexSize=0;//选择的分类选项
    int indexSize1=0;
    /**
     * Working pool of question maps: AddPracticeData fills it and draws from it by removing
     * entries, and AddOtherExam refills it with questions from outside the chosen set.
     */
    ArrayList<Map<String, Object>> ExamOther = new ArrayList<Map<String, Object>>();	//某分类下所有练习题library
    /**
     * Replaced by a new loading dialog on each onStart and each StartPractice, and dismissed by
     * the handler.
     */
    Dialog dialog;
    /**
     * Runs on the main thread so that worker threads can hand back UI work: message 0 fills the
     * wheels after loadData, and message 2 opens the exam after AddPracticeData.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg) {
            // Drops the UI work if the screen was destroyed while the worker thread was running.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                initView();
                dialog.dismiss();
            }else if(msg.what==2){
                OpenPractice();
                dialog.dismiss();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_actiity_exam);
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        init();
    }
    public void init(){
        ((ImageView)UI.findViewById(ActiityExam.this,R.id.ExamList)).setOnClickListener(this);
        ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setOnClickListener(this);
        ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setImageBitmap(ImgAction._getAssetsImg(ActiityExam.this,"button/"+getString(R.string.Lag)+"/ic_start_practice.png"));
        WheelCrossPicker wv1=(WheelCrossPicker)UI.findViewById(this,R.id.SizeWV);	//左边的第一滚动条
        wv1.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                // Any state other than 0 means the wheel is moving, so the start button is
                // disabled until it settles and a press cannot read an index mid-scroll.
                if(state!=0){
                    ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setEnabled(false);
                }else{
                    ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setEnabled(true);
                }
            }
            @Override
            public void onWheelSelected(int index, String data) {
                // Read later by StartPractice, AddPracticeData and OpenPractice to choose the
                // category.
                indexSize=index;
            }
        });
        WheelCrossPicker wv2=(WheelCrossPicker)UI.findViewById(this,R.id.SizeWV2);	//右边的第一滚动条
        wv2.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                if(state!=0){
                    ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setEnabled(false);
                }else{
                    ((ImageView)UI.findViewById(ActiityExam.this,R.id.PtacticeStart)).setEnabled(true);
                }
            }
            @Override
            public void onWheelSelected(int index, String data) {
                // Read by AddPracticeData to derive the question count.
                indexSize1=index;
            }
        });
    }
    /**
     * Runs on the main thread after loadData. Both wheels are reset to their first item, and the
     * stored indices are zeroed to match without waiting for a selection callback. The spacing
     * scales 30 px from a 640 px reference width: a width of 1080 gives (int)(1080/640*30) = 50.
     */
    public  void initView(){
        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV)).setData(WheelData);
        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV)).setItemIndex(0);
        indexSize=0;
        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV)).setItemSpace((int)(Config.width/640f*30));//设置数字的间距

        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV2)).setData(WheelData1);
        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV2)).setItemIndex(0);
        indexSize1=0;
        ((WheelCrossPicker)UI.findViewById(this,R.id.SizeWV2)).setItemSpace((int)(Config.width/640f*30));//设置数字的间距

    }
    /***
     * 按键时间，这里用于监听返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press (repeat count 0) is always consumed, but the screen closes only
        // when it is not a fast double press. Held-down repeats and other keys get the default
        // handling.
        boolean result = false;
        int repeatCount = event.getRepeatCount();//默认为0，重复次数
        if(keyCode == KeyEvent.KEYCODE_BACK && repeatCount==0){//重复按键次数为0，即当前为第一次按下
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(ActiityExam.this, R.raw.blister);
                finish();
            }
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Runs on a worker thread started by onStart and rebuilds the category lists each time. Any
     * exception is swallowed, leaving WheelData with the rows read up to that point.
     */
    public void loadData(){
        WheelData = new ArrayList<>();
        /***
         * 加载练习题开分类
         */
        {
            Cursor cur=null;
            try{
                int index=0;
                cur=Config.Poetry.Query("select poem_kind,kind_name,sql from bt_kind order by poem_kind");
                PracticeId=new String[cur.getCount()];//表格
                PracticeSql=new String[cur.getCount()];
                while(cur.moveToNext()){
                    PracticeId[index]=cur.getString(0);
                    WheelData.add(cur.getString(1));
                    PracticeSql[index]=cur.getString(2);
                    index++;
                }
                cur.close();
            }catch(Exception e){
                if(cur!=null)cur.close();
            }finally{
                if(cur!=null)cur.close();
            }
        }
        // Keep these labels in this order, because the count is derived from the index and not
        // from the text.
        WheelData1 = new ArrayList<>();
        WheelData1.add("5道");
        WheelData1.add("10道");
        WheelData1.add("15道");
        WheelData1.add("20道");
        WheelData1.add("25道");
        WheelData1.add("30道");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from ExamList, so the categories are reloaded
        // and both wheels go back to their first items each time.
        dialog= LogDialog.Dialoging(ActiityExam.this,getString(R.string.MegTitle));//生成一个加载对话框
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
        MobclickAgent.onPageStart("ActiityExam");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActiityExam");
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
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ExamList:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActiityExam.this, R.raw.click);
                    // Opens the list screen without finishing this one, so Back returns here.
                    startActivity(new Intent(ActiityExam.this, ExamList.class));
                }
                break;
            case R.id.PtacticeStart:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActiityExam.this, R.raw.click);
                    /***
                     * 开始做显示
                     */
                    StartPractice();
                }
                break;
        }
    }
    /***
     * -----------------------------------------------开始练习题部分-----
     */

    /***
     * 开始做练习题
     */
    public void StartPractice(){
        //分类中有多少题
        if(Config.Poetry.getNumber("select count(*) from bt_train where 1=1 and "+PracticeSql[indexSize].replace("IsRight","sRight"))>0){
            // Reached only when the chosen category has at least one question; otherwise a message
            // is shown and no exam data changes.
            dialog=LogDialog.Dialoging(ActiityExam.this,getString(R.string.MegTitle));//生成一个加载对话框
            dialog.show();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    AddPracticeData();
                    mHandler.sendEmptyMessage(2);
                }
            }).start();

        }else{
            LogDialog.MegChang(ActiityExam.this,getString(R.string.PracticeTitleNotCountMeg));
        }
    }
    /**
     * Worked example for a count index of 1 (10 questions): if the category has 25 questions, 10
     * are drawn at random without repeats. If it has exactly 10, all are used in query order. If
     * it has 4, all 4 are kept and 6 more are drawn from questions outside that set, from any
     * category.
     */
    public void AddPracticeData(){
        //加载所有练习题
        Cursor cur=null;
        try {
            // The stored condition has "IsRight" replaced by "sRight" before use, the same
            // replacement StartPractice makes when it counts, so the count and the loaded rows
            // match.
            String selectStr="select question_id,question_type,poem_id,question,answer,answer_a,answer_b,answer_c from bt_train where 1=1 and "+PracticeSql[indexSize].replace("IsRight","sRight");
            cur=Config.Poetry.Query(selectStr);
            ExamOther.clear();
            while(cur.moveToNext()){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("question_id",cur.getString(0));
                map.put("question_type",cur.getString(1));
                map.put("poem_id",cur.getString(2));
                map.put("question",cur.getString(3));
                map.put("answer",cur.getString(4));
                map.put("answer_a",cur.getString(5));
                map.put("answer_b",cur.getString(6));
                map.put("answer_c",cur.getString(7));
                map.put("answer2","");
                ExamOther.add(map);
            }
            cur.close();
        } catch (Exception e) {
            if(cur!=null)cur.close();
        }finally{
            if(cur!=null)cur.close();
        }
        // Published for the exam screens; for example, an index of 2 gives 15.
        Config.RangeId=(indexSize1+1)*5;
        int ExamNum=Config.RangeId;//多少题
        Config.ExamData.clear();
        if(ExamOther.size()>ExamNum){//文本的总数大于考试总数，没有不够的，全部随机抽取
            while(ExamNum>0){
                // Each pick removes its question from the pool, so no question is drawn twice.
                int num=Config.get_Random(0, ExamOther.size()-1);
                Config.ExamData.add(ExamOther.get(num));//加入到数据列表中
                ExamOther.remove(num);//去掉
                ExamNum--;//减少一条数据，相当于取得一条数据
            }
        }else if(ExamOther.size()==ExamNum){//相等，直接把全部数据全部加入
            // Config.ExamData now refers to the same list object as ExamOther instead of a copy.
            Config.ExamData=ExamOther;
        }else{//文本的总数小于考试总数，有不够的
            Config.ExamData.addAll(ExamOther);//把所有的全部扔进去
            // Builds an id list such as "(0,17,9,4)"; the leading 0 lets every id be appended with
            // a preceding comma.
            String contentStr="(0";//去掉所有已加入的ID
            int remaining=ExamOther.size();
            while(remaining>0){
                contentStr+=","+ExamOther.get(remaining-1).get("question_id").toString();
                remaining--;
            }
            contentStr+=")";
            AddOtherExam(contentStr);
            // Tops up Config.ExamData from the refilled pool until it holds the requested count.
            while(ExamNum-Config.ExamData.size()>0){
                int num=Config.get_Random(0, ExamOther.size()-1);
                Config.ExamData.add(ExamOther.get(num));//加入到数据列表中
                ExamOther.remove(num);//去掉
            }
        }
    }
    /**
     * Replaces ExamOther with every bt_train question whose id is not in the given parenthesised
     * list, whatever its category. It uses the same map keys as AddPracticeData, including an
     * empty answer2.
     */
    public void AddOtherExam(String contentStr){
        Cursor cur=null;
        try {
            String selectStr="select question_id,question_type,poem_id,question,answer,answer_a,answer_b,answer_c  from bt_train where question_id not in "+contentStr;
            cur=Config.Poetry.Query(selectStr);
            ExamOther.clear();
            while(cur.moveToNext()){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("question_id",cur.getString(0));
                map.put("question_type",cur.getString(1));
                map.put("poem_id",cur.getString(2));
                map.put("question",cur.getString(3));
                map.put("answer",cur.getString(4));
                map.put("answer_a",cur.getString(5));
                map.put("answer_b",cur.getString(6));
                map.put("answer_c",cur.getString(7));
                map.put("answer2","");
                ExamOther.add(map);
            }
            cur.close();
        } catch (Exception e) {
            if(cur!=null)cur.close();
        }finally{
            if(cur!=null)cur.close();
        }
    }

    /**
     * Resets the exam timer and position, then starts Config.runnable after one second. The first
     * question's type picks the screen: "1" opens ExamKind1, "2" opens ExamKind2, anything else
     * opens ExamKind3. This screen then finishes, so back does not return to it. A timer chain
     * still running from an exam left with Back is removed first, so the time counts once a second.
     */
    public void OpenPractice(){
        Config.TimeNumber=0;
        Config.ExamIndex=0;
        // The chosen category's display name, for the exam screens.
        Config.RangeTxt=WheelData.get(indexSize);
        Config.handler.removeCallbacks(Config.runnable);
        Config.handler.postDelayed(Config.runnable,1000);
        Intent i;
        if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("1")){
            i=new Intent(ActiityExam.this,ExamKind1.class);
        }else if(Config.ExamData.get(Config.ExamIndex).get("question_type").toString().equals("2")){
            i=new Intent(ActiityExam.this,ExamKind2.class);
        }else{
            i=new Intent(ActiityExam.this,ExamKind3.class);
        }
        i.putExtra("code","test");
        startActivity(i);
        finish();
    }
    /***
     * -----------------------------------------------结束练习题部分-----
     */
}
