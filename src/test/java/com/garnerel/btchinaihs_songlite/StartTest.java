/*
 * Starts the app under Robolectric and checks, in one test, the screen width, two table row counts
 * and the two button labels on the main screen.
 */
package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.galrolor.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    // A1: the launcher sets up Config and the databases, then the main screen shows the first poems.
    @Test
    public void launcherOpensTheMainScreen() {
        ActivityMain main = startApp();
        assertTrue(Config.width > 0);
        // Exact counts: adding or removing rows in bt_poem or porse fails this test.
        assertEquals(8, Config.Poetry.getNumber("select count(*) from bt_poem"));
        assertEquals(3, Config.Prose.getNumber("select count(*) from porse"));
        // Whole labels, prefix included, are compared.
        assertEquals("上次收听：静夜思", ((Button) main.findViewById(R.id.BtnLast)).getText().toString());
        assertEquals("接着听：望庐山瀑布", ((Button) main.findViewById(R.id.BtnNext)).getText().toString());
    }
}
