/*
 * Prepares a practice session in two background steps. Each step reports to the UI thread through
 * mHandler with a message code. On every start, a worker reads the categories from bt_kind, and
 * message 0 fills the wheel. Pressing start first counts matching bt_train rows on the UI thread.
 * If any exist, a second worker fills the question list, and message 2 opens a question. The
 * worker writes the category arrays and the wheel list, and the UI thread reads them only after
 * that worker's message arrives. A loading dialog covers each step.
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

import com.garnerel.btchinaihs_songlite.Practice.PracticeKind1;
import com.garnerel.btchinaihs_songlite.Practice.PracticeKind2;
import com.garnerel.btchinaihs_songlite.Practice.PracticeKind3;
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

/**
 * Lets the user pick a practice category on a wheel. It then loads that category's questions from
 * bt_train into the shared Config.PracticeData, opens one at random and finishes.
 */
public class ActivityPractice extends AppCompatActivity implements View.OnClickListener {
    /**
     * PracticeId and PracticeSql are filled by row position in poem_kind order, the same order as
     * WheelData. Each PracticeSql entry is a condition appended after "where 1=1 and" in the
     * bt_train queries.
     */
    String[] PracticeId = null;
    String[] PracticeTitle = null;
    String[] PracticeSql = null;
    /**
     * Stays 0 until the wheel is moved, so pressing start right away uses the first category.
     */
    int WheelIndex = 0;
    List<String> WheelData;
    /**
     * Each loader reuses this reference. onStart and StartPractice each assign a new dialog, and
     * the handler dismisses whichever one is current.
     */
    Dialog dialog;
    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views. Workers send only code 0 (categories loaded) and code 2
     * (questions loaded).
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("JavascriptInterface")
        public void handleMessage(Message msg) {
            // A worker can finish after the activity is destroyed. Returning early keeps the
            // handler from touching that activity's views or dialog.
            if (isDestroyed()) return;
            if (msg.what == 0) {
                initView();
                dialog.dismiss();
            } else if (msg.what == 2) {
                // Nothing is opened when the questions failed to load.
                if (Config.PracticeData.size() > 0) OpenPractice();
                dialog.dismiss();
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_practice);
        Config.GGINDEX++;
        SysApplication.getinstance().AddActivity(this);
        init();


    }

    /**
     * Only wires the start button and the wheel listener. The wheel gets its items later in
     * initView, once loadData has run on the worker. The start image path is built from
     * R.string.Lag.
     */
    public void init() {
        ((ImageView) UI.findViewById(this, R.id.PtacticeStart)).setOnClickListener(this);
        ((ImageView) UI.findViewById(this, R.id.PtacticeStart)).setImageBitmap(ImgAction._getAssetsImg(this, "button/" + getString(R.string.Lag) + "/ic_start_practice.png"));
        ((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                // Start is disabled while the wheel moves, so it cannot be pressed before
                // onWheelSelected has updated WheelIndex.
                if (state != 0) {
                    ((ImageView) UI.findViewById(ActivityPractice.this, R.id.PtacticeStart)).setEnabled(false);
                } else {
                    ((ImageView) UI.findViewById(ActivityPractice.this, R.id.PtacticeStart)).setEnabled(true);
                }
            }

            @Override
            public void onWheelSelected(int index, String data) {
                // WheelIndex is a row position into PracticeSql. It only lines up because the wheel
                // items and the arrays are filled in the same "order by poem_kind" pass.
                WheelIndex = index;
            }
        });
    }

    /**
     * Runs on the main thread when message 0 arrives. The selection and WheelIndex both go back to
     * row 0 so they agree. Item spacing scales 30 px from a 640-px-wide design: with Config.width
     * 1080, 1080 / 640 * 30 = 50.625, cast to 50.
     */
    public void initView() {
        ((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setData(WheelData);
        ((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setItemIndex(0);
        WheelIndex = 0;
        ((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setItemSpace((int) ((float) Config.width / 640f * 30));
    }

    /**
     * Runs on a worker thread. The arrays are sized from getCount before the loop, so row k fills
     * slot k. If the query throws, the error is swallowed, WheelData stays empty or partly filled,
     * and message 0 is still sent.
     */
    public void loadData() {
        Cursor cur = null;
        int k = 0;
        try {
            WheelData = new ArrayList<>();
            cur = Config.Poetry.Query("select poem_kind,kind_name,sql from bt_kind order by poem_kind");
            PracticeId = new String[cur.getCount()];
            PracticeTitle = new String[cur.getCount()];
            PracticeSql = new String[cur.getCount()];
            while (cur.moveToNext()) {
                PracticeId[k] = cur.getString(0);
                WheelData.add(cur.getString(1));
                PracticeSql[k] = cur.getString(2);
                k++;
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) cur.close();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * The caller must make sure PracticeData is not empty; StartPractice does this by checking the
     * count first. question_type "1" and "2" pick their own screens, and any other value goes to
     * PracticeKind3.
     */
    public void OpenPractice() {
        //  练习题
        int num = Config.get_Random(0, Config.PracticeData.size() - 1);
        // get_Random is given 0 and size - 1, the first and last valid index. With five questions,
        // that is 0 and 4.
        Intent i;
        if (Config.PracticeData.get(num).get("question_type").toString().equals("1")) {
            i = new Intent(ActivityPractice.this, PracticeKind1.class);
        } else if (Config.PracticeData.get(num).get("question_type").toString().equals("2")) {
            i = new Intent(ActivityPractice.this, PracticeKind2.class);
        } else {
            i = new Intent(ActivityPractice.this, PracticeKind3.class);
        }
        i.putExtra("id", Config.PracticeData.get(num).get("question_id").toString());
        startActivity(i);

        // Removal happens after the id has been read into the intent. The same entry can then not
        // be drawn again from the shared list.
        Config.PracticeData.remove(num);
        finish();
    }

    /**
     * The count runs on the UI thread before any loader starts. An empty category then shows a
     * message, and no dialog or thread is created.
     */
    public void StartPractice() {
        if (Config.Poetry.getNumber("select count(*) from bt_train where 1=1 and " + PracticeSql[WheelIndex].replace("IsRight", "sRight")) > 0) {
            dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
            dialog.show();
            new Thread(new Runnable() {
                public void run() {
                    AddPracticeData();
                    mHandler.sendEmptyMessage(2);
                }
            }).start();
        } else {
            LogDialog.MegChang(this, getString(R.string.PracticeTitleNotCountMeg));
        }
    }

    /**
     * Runs on the worker. The list is cleared only after Query returns, so if Query throws,
     * PracticeData keeps its earlier contents and message 2 still follows.
     */
    public void AddPracticeData() {
        String sql;
        sql = "select question_id,question_type from bt_train where 1=1 and " + PracticeSql[WheelIndex].replace("IsRight", "sRight");
        Cursor cur = null;
        try {
            cur = Config.Poetry.Query(sql);
            Config.PracticeData.clear();
            while (cur.moveToNext()) {
                // Each row becomes a map with the two string keys that OpenPractice reads:
                // question_id and question_type.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("question_id", cur.getString(0));
                map.put("question_type", cur.getString(1));
                Config.PracticeData.add(map);
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) cur.close();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }
            // Returns true even when the guard skips finishing, so a quick repeat press is
            // swallowed.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, not just the first. Categories are reloaded
        // and the wheel is reset to row 0 each time.
        dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                loadData();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name "ActiityExam" is paired with the onPageEnd call in onPause.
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
        switch (v.getId()) {
            case R.id.PtacticeStart:
                // The guard stops a quick double press from counting twice and starting two loader
                // threads.
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    StartPractice();
                }
                break;
            default:
                break;
        }
    }
}
