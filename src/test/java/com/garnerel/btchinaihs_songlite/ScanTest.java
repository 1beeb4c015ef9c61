package com.garnerel.btchinaihs_songlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.galrolor.myview.towcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppRun {

    private ActivityController<MipcaActivityCapture> scan;

    /** main -> MainMenu -> MenuScan, then the system hands the preview surface to the screen. */
    private MipcaActivityCapture openScan() {
        ActivityMenu menu = openMenu(startApp());
        touch(menu.findViewById(R.id.MenuScan));
        Intent next = started(menu, MipcaActivityCapture.class);
        scan = Robolectric.buildActivity(MipcaActivityCapture.class, next).setup();
        SurfaceView preview = scan.get().findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
        settle();
        return scan.get();
    }

    @After
    public void closeCamera() {
        // CameraManager is a static singleton: pausing the screen closes the camera for the next test.
        if (scan != null)
            scan.pause().stop().destroy();
    }

    /** An NV21 preview frame of the camera's size whose Y plane holds the QR code of text. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        return nv21;
    }

    // G1: a QR code in front of the camera with this app's CODE opens PoetryPlay on its PID.
    @Test
    public void scannedPoemLinkOpensThatPoem() throws Exception {
        MipcaActivityCapture capture = openScan();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(
                qrFrame("http://x/?UID=0&CODE=702&PID=3", camera.getParameters().getPreviewSize()));
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);

        PoetryPlay play = follow(capture, PoetryPlay.class);
        assertEquals("3", play.getIntent().getStringExtra("poemId"));
        assertEquals("早发白帝城", ((TextView) play.findViewById(R.id.PlayTitle)).getText().toString());
        assertTrue(capture.isFinishing());
    }

    // G1 routing: another listed app not installed; other links; plain text; another listed app installed.
    @Test
    public void decodedTextIsRouted() {
        MipcaActivityCapture capture = openScan();

        // CODE=701 names an app that is not installed: the download dialog, whose OK opens its page.
        capture.handleDecode(new Result("http://x/?UID=0&CODE=701&PID=5", null, null, BarcodeFormat.QR_CODE), null);
        Dialog down = ShadowDialog.getLatestDialog();
        assertEquals("未安装应用", ((TextView) down.findViewById(R.id.textView1)).getText().toString());
        assertEquals("您还没有安装《小学生必背古诗80首》，是否现在下载？",
                ((TextView) down.findViewById(R.id.DialogMeg)).getText().toString());
        assertEquals("下载", ((TextView) down.findViewById(R.id.DialogOk)).getText().toString());
        down.findViewById(R.id.DialogOk).performClick();
        Intent page = shadowOf(capture).getNextStartedActivity();
        assertEquals(Uri.parse("http://zhushou.360.cn/detail/index/soft_id/172098"), page.getData());

        // Any other link opens in the browser and the screen stays.
        capture.handleDecode(new Result("https://example.org/a?b=1", null, null, BarcodeFormat.QR_CODE), null);
        Intent web = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.org/a?b=1"), web.getData());
        assertNull(web.getComponent()); // no stock browser here: any browser
        assertFalse(capture.isFinishing());

        // Plain text: the CaptureMeg message; its OK closes the screen.
        capture.handleDecode(new Result("just some words", null, null, BarcodeFormat.QR_CODE), null);
        Dialog meg = ShadowDialog.getLatestDialog();
        assertEquals("无法识别的二维码内容", ((TextView) meg.findViewById(R.id.DialogMeg)).getText().toString());
        meg.findViewById(R.id.DialogOk).performClick();
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertTrue(capture.isFinishing());

        // CODE=704 names an installed app: its launcher opens on the poem.
        ComponentName tang = new ComponentName("com.garnerel.bt_lite", "com.garnerel.bt_lite.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(capture.getPackageManager()).addActivityIfNotPresent(tang);
        shadowOf(capture.getPackageManager()).addIntentFilterForActivity(tang, launcher);
        capture.handleDecode(new Result("http://x/?UID=0&CODE=704&PID=12", null, null, BarcodeFormat.QR_CODE), null);
        Intent other = shadowOf(capture).getNextStartedActivity();
        assertEquals(tang, other.getComponent());
        assertEquals("12", other.getStringExtra("poemId"));
    }
}
