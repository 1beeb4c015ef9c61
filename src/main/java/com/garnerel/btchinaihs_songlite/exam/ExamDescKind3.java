package com.garnerel.btchinaihs_songlite.exam;

import android.content.Intent;
import android.view.View;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.myview.flip.utlis.UI;

/**
 * Review of a saved exam, opened by ExamSummary with Config.ExamData loaded from exam_list (the
 * user's answer in "answer2"). ExamKind3 outside "test" mode shows the answer, the poem and the
 * right/wrong marks; here Last/Next only step through the saved questions and nothing is written
 * to the database.
 */
public class ExamDescKind3 extends ExamKind3 {

    @Override
    void init() {
        // ExamSummary passes no "code" extra; any mode other than "test" is the review.
        ExamTest = "desc";
        super.init();
        UI.findViewById(this, R.id.Send).setVisibility(View.GONE);
    }

    @Override
    void initView2() {
        super.initView2();
        // initView hides AnswerDesc; the review shows it.
        UI.findViewById(this, R.id.AnswerDesc).setVisibility(View.VISIBLE);
    }

    // Options and Send do nothing; Last and Next never call Answer, so no practice row is written.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Last:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    if (Config.ExamIndex > 0) {
                        Config.ExamIndex--;
                        OpenPractice();
                    }
                }
                break;
            case R.id.Next:
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // Next after the last question closes the review.
                    if (Config.ExamIndex < Config.ExamData.size() - 1) {
                        Config.ExamIndex++;
                        OpenPractice();
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    // Opens the review screen matching the type of the current question
    @Override
    public void OpenPractice() {
        Intent i;
        String type = Config.ExamData.get(Config.ExamIndex).get("question_type").toString();
        if (type.equals("1")) {
            i = new Intent(this, ExamDescKind1.class);
        } else if (type.equals("2")) {
            i = new Intent(this, ExamDescKind2.class);
        } else {
            i = new Intent(this, ExamDescKind3.class);
        }
        startActivity(i);
        finish();
    }
}
