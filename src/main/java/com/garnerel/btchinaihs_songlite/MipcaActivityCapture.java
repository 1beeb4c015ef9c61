/*
 * Runs a camera barcode scanner and acts on the decoded text. The camera opens once the activity
 * is resumed and the preview surface exists; hasSurface records the surface, and initCamera then
 * creates the CaptureActivityHandler, whose decodes reach handleDecode. Links carrying UID=0, PID
 * and CODE parameters open a poem either in PoetryPlay or in one of the listed sibling packages.
 * Other links open through LogDialog, and non-link text shows a message dialog that finishes the
 * screen. onPause stops the handler and closes the camera, and each decode beeps and vibrates.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galrolor.config.Config;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.towcode.camera.CameraManager;
import com.galrolor.myview.towcode.decoding.CaptureActivityHandler;
import com.galrolor.myview.towcode.decoding.InactivityTimer;
import com.galrolor.myview.towcode.view.ViewfinderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	String VIPEStr = "";
	String SCodeMeg = "";
	/**
	 * AppPack, AppName, AppName1, AppCode and AppUrl are parallel arrays: index i in each
	 * describes the same app, so all five must keep the same length and order.
	 */
	private String[] AppPack = {"com.garnerel.bt_shool_lite","com.garnerel.btchinaihs_songlite","com.garnerel.btchinaihshigischool","com.garnerel.bt_lite","com.garnerel.bting_song"};
	private String[] AppName = {"《小学生必背古诗80首》","《中学生必背古诗文》","《高中生必背古诗文》","《唐诗三百首》","《宋词三百首》"};
	private String[] AppName1 = {"《小學生必背古詩80首》","《中學生必背古詩文》","《高中生必背古詩文》","《唐詩三百首》","《宋詞三百首》"};
	private String[] AppCode = {"CODE=701","CODE=702","CODE=703","CODE=704","CODE=705"};
	private String[] AppUrl = {"172098","196370","206968","196370","3233239"};
	Dialog dialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				// Prefixing "" turns a null VIPEStr into the text "null", so indexOf cannot throw.
				// Text containing "&##" leaves SCodeMeg as it was, and any other text becomes the
				// message. Both branches post message 10, which shows the dialog.
				if((""+VIPEStr).indexOf("&##")>-1){
					UserGUIJI("11");
					dialog.dismiss();
					mHandler.sendEmptyMessage(10);
				}else{
					UserGUIJI("12");
					dialog.dismiss();
					SCodeMeg = VIPEStr;
					mHandler.sendEmptyMessage(10);
				}
			} else if (msg.what == 10) {
				MegChang();
			}
		}

		;
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_mipca_capture);
        SysApplication.getinstance().AddActivity(this);
        CameraManager.init(getApplication());
        Config.GGINDEX++;
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }
    
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String ScanningStr = result.getText();
		// Only text starting with http: or https: is treated as a link; anything else falls to the
		// message dialog at the end.
		if (ScanningStr.indexOf("https:") == 0 || ScanningStr.indexOf("http:") == 0) {
			if (ScanningStr.indexOf("?UID=0") > -1 && ScanningStr.indexOf("&PID=")>-1 && ScanningStr.indexOf("&CODE=")>-1) {
				String[] u = ScanningStr.split("&");
				// A code matching this app's own Config.AppCode plays the poem here instead of
				// launching another package.
				if (u[1].indexOf("CODE="+Config.AppCode) > -1) {
					OpenPlay(u[2].replace("PID=",""));
					return;
				}else{
					// If no listed code matches, the method returns without acting on the scan.
					for(int i=0;i<AppCode.length;i++){
						if (u[1].indexOf(AppCode[i]) > -1) {
							try {
								PackageManager packageManager = getPackageManager();
								Intent intent = new Intent();
								// getLaunchIntentForPackage returns null when the package is not
								// installed, so putExtra throws and the catch below shows the
								// download prompt instead.
								intent = packageManager.getLaunchIntentForPackage(AppPack[i]);
								intent.putExtra("poemId",u[2].replace("PID=",""));
								intent.putExtra("description", "0");
								intent.putExtra("title", "0");
								startActivity(intent);
								finish();
							} catch (Exception e) {
								String s ;
								// The lag resource picks the name list: AppName when it is cn,
								// AppName1 otherwise.
								if(getString(R.string.lag).equals("cn")){
									s = AppName[i];
								}else{
									s = AppName1[i];
								}
								// The app names already include the 《》 brackets, so each replaces
								// the empty pair in the message text.
								LogDialog.MegChang(this,getString(R.string.NotFindApp),getString(R.string.NotFindApp1).replace("《》",s),"down::http://zhushou.360.cn/detail/index/soft_id/"+AppUrl[i]);
							}
							return;
						}
					}
				}
			} else {
				OpenUrl(ScanningStr);
				return;
			}
		} else {
			SCodeMeg = getString(R.string.CaptureMeg);
			MegChang();
			return;
		}
	}
	public void OpenPlay(String poemId){
		Intent i = new Intent(MipcaActivityCapture.this,PoetryPlay.class);
		i.putExtra("poemId",poemId);
		startActivity(i);
		finish();
	}

	public void OpenUrl(String url){
		// Prefers the stock browser component. On devices where it does not exist, any browser
		// opens the link.
		LogDialog.OpenUrl(this, url);
	}

	public void MegChang() {
		LayoutInflater inflater = LayoutInflater.from(MipcaActivityCapture.this);
		final View v = inflater.inflate(R.layout.dialog_meg, null);
		final Dialog dlg = new AlertDialog.Builder(MipcaActivityCapture.this).create();


		Window window=dlg.getWindow();
		// A ColorDrawable built with no color is transparent, so only the inflated layout shows.
		window.setBackgroundDrawable(new ColorDrawable());
		dlg.show();
		TextView Meg = (TextView) v.findViewById(R.id.DialogMeg);
		Meg.setText(SCodeMeg);

		dlg.setCancelable(false);
		// AlertDialog installs its own layout when shown, so the custom view is set after show()
		// to replace it.
		dlg.getWindow().setContentView(v);
		v.findViewById(R.id.DialogOk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
						// Confirming the message closes both the dialog and the scanner.
						// setCancelable(false) leaves this button as the only way out of the
						// dialog.
						finish();
					}
				});
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the camera cannot be opened, the method returns quietly and no handler is
			// created, so nothing is decoded.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one handler exists at a time. onPause sets it back to null, so the next resume
		// builds a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(MipcaActivityCapture.this,
					decodeFormats, characterSet);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MipcaActivityCapture");
		MobclickAgent.onResume(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface already exists, as on a resume after a pause, the camera opens now.
		// Otherwise surfaceCreated opens it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are required for camera preview on old Android versions and are ignored
			// on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(MipcaActivityCapture.AUDIO_SERVICE);
		// The beep is skipped in silent and vibrate ringer modes; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MipcaActivityCapture");
		MobclickAgent.onPause(this);
		if (handler != null) {
			// Stops decoding before the camera driver is closed below.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// hasSurface keeps a second surfaceCreated from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		// Returns null while no camera session is running, before initCamera succeeds or after
		// onPause.
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private void initBeepSound() {
		// The player is created only once per activity and reused for every beep; onDestroy
		// releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load leaves mediaPlayer null, so scans just vibrate without sound.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public void UserGUIJI(String t){
		if(Config.isNetworkInfo(this)) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		// Home launches the launcher in a new task instead of finishing this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
			finish();
			System.gc();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
