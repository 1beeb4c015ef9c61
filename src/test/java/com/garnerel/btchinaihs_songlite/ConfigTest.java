package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.ImgAction;
import com.galrolor.myview.LogDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends AppRun {

    // The databases the launcher opens answer the screens' helpers, empty results included.
    @Test
    public void databasesAnswerThroughConfig() {
        startApp();
        assertEquals(0, Config.Poetry.getNumber("select id from my_listen order by id desc limit 1"));
        assertEquals("", Config.Poetry.getData2("select title from bt_poem where poem_id=-1"));
        assertEquals("静夜思", Config.Poetry.getData2("select title from bt_poem where poem_id=1"));
        Config.Poetry.ExcSQL("insert into my_listen(id,poem_id,code,date)values(1,2,'x','2026-12-17')");
        assertEquals(1, Config.Poetry.getNumber("select count(*) from my_listen"));
        assertEquals("陶渊明", Config.Prose.getData2("select a_name from porse where p_id=1"));
    }

    // The exam time text, the calendar's month length and first weekday.
    @Test
    public void dateRules() {
        assertEquals("00:00:59", DateTime._ExamTime(59));
        assertEquals("01:02:05", DateTime._ExamTime(3725));
        assertEquals(29, DateTime.getDaysByYearMonth(2024, 2));
        assertEquals(28, DateTime.getDaysByYearMonth(2026, 2));
        assertEquals(31, DateTime.getDaysByYearMonth(2026, 12));
        assertEquals(2, DateTime.DateToWeek2("2026-12-01"));
        assertEquals(0, DateTime.DateToWeek2("2026-11-01"));
        assertEquals("十二月", DateTime.Month("2026-12-17", true));
    }

    // The loading dialog shows its message; a second tap inside the window is dropped.
    @Test
    public void loadingDialogAndDoubleClick() {
        ActivityMain main = startApp();
        Dialog d = LogDialog.Dialoging(main, "加载中");
        d.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载中", ((TextView) d.findViewById(R.id.DialogMeg)).getText().toString());
        assertFalse(Config.isFastDoubleClick());
        assertTrue(Config.isFastDoubleClick());
    }

    // A picture named by its path in the image folder is saved rounded as a .png there; the .jpg goes.
    @Test
    public void savedPictureIsTheRoundedSource() throws Exception {
        File png = saveInImageFolder("a.jpg");
        assertEquals(40, BitmapFactory.decodeFile(png.getPath()).getWidth());
        assertFalse(new File(png.getParent(), "a.jpg").exists());
    }

    // A .png source is its own rounded copy and stays.
    @Test
    public void savedPngSourceStays() throws Exception {
        assertTrue(saveInImageFolder("b.png").exists());
    }

    private File saveInImageFolder(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Config.db_url + "/UsetTopImage");
        dir.mkdirs();
        File src = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Config.db_url3 = Environment.getExternalStorageDirectory().getPath();
        try {
            ImgAction.saveMyBitmap(app(), src.getPath());
        } finally {
            Config.db_url3 = "";
        }
        return new File(dir, name.replace(".jpg", ".png"));
    }

    // The listen background is scaled from the 640-wide design to the screen's width.
    @Test
    public void listenBackgroundIsScaledToTheScreen() {
        startApp();
        int w = ImgAction._getAssetsImg(app(), "images/i1.jpg").getWidth();
        assertEquals(Math.round(w * Config.width / 640f), ImgAction._getListenBg(app(), "images/i1.jpg").getWidth());
    }
}
