/*
 * Static state shared across screens: screen size, the two database helpers, result lists that one
 * screen fills and another reads, the playing flag and the exam clock. It also holds small helpers
 * for click debouncing, random numbers, resource lookup and the network check.
 */
package com.galrolor.config;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Shared state of the app: screen size, the two databases, the lists the screens hand on to each
 * other, the shared player and the exam timer.
 */
public class Config {
	public static int width = 640;
	public static int Height = 960;
	public static int TopHeight = 0;// 状态栏高度
	public static DBHelper Poetry;// 诗词库
	public static DBHelper Prose;// 散文库
	public static ArrayList<Map<String, Object>> PoetryData = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> ExamData = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> PracticeData = new ArrayList<Map<String, Object>>();
	public static int ExamIndex = 0;
	public static int TimeNumber = 0;// 考试用时（秒）
	public static int RangeId = 0;// 考试题数
	public static String RangeTxt = "";// 考试范围
	public static MediaPlayer myPlay = new MediaPlayer();
	public static boolean isPlay = false;
	public static boolean isLoad = false;
	public static String PageNameParent = "com.garnerel.btchinaihs_songlite";
	public static int AppCode = 702;
	public static int GGINDEX = 0;// 打开的页面数
	public static int OpenNum = 0;
	public static String ActivityCode = "";
	public static boolean IsUpload = true;
	public static String UserDeviceId = "";
	public static String db_url = "/btchinaihs_songlite";
	public static String db_url3 = "";

	// 考试计时：每秒加一
	public static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each run adds one second and schedules itself again 1000 ms later, so the clock keeps going
	 * until handler.removeCallbacks(runnable) is called. Posting it twice without removing it
	 * makes it count two seconds per second.
	 */
	public static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			TimeNumber++;
			handler.postDelayed(this, 1000);
		}
	};

	private static long lastClickTime = 0;

	public static boolean IsPlay() {
		try {
			// isPlaying throws IllegalStateException on a released player, and that case counts as
			// not playing.
			return myPlay.isPlaying();
		} catch (IllegalStateException e) {
			return false;// 已释放的播放器
		}
	}

	// 播放按键音
	public static void playMusic(Context c, int rawId) {
		// Each call makes its own player, so sounds can overlap. create returns null when the
		// resource can't be opened, and the completion listener frees each player when its sound
		// ends.
		MediaPlayer mp = MediaPlayer.create(c, rawId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				m.release();
			}
		});
		mp.start();
	}

	// 500毫秒内的第二次点击无效
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// Example: a click at 1000 ms is taken. One at 1300 ms is refused and leaves lastClickTime
		// at 1000, so a click at 1600 ms is taken again.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isNetworkInfo(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// min到max之间的随机数（含两端）
	public static int get_Random(int min, int max) {
		// Example: (1, 6) calls nextInt(6), which gives 0..5, shifted to 1..6. max must not be
		// below min, because nextInt rejects a bound of zero or less.
		return min + new Random().nextInt(max - min + 1);
	}

	// 按名称取得资源id
	public static int get_path(Context c, String name, String type, String pkg) {
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return c.getResources().getIdentifier(name, type, pkg);
	}
}
