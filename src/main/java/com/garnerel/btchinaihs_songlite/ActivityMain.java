/*
 * Runs the app's home screen: it wires pressed-state touch handling and clicks for the main
 * buttons, preloads an interstitial ad, starts push registration and shows any title and
 * description passed in the launching intent. On each start a worker thread reads the play history
 * from the local poem database into DataList and DataNext, then posts message 0 to mHandler, which
 * fills the two listen buttons on the UI thread and dismisses the loading dialog. The category and
 * author buttons fill a wheel picker from the database, and confirming a choice sends an SQL
 * fragment to the search screen. A background HTTP request compares a remote build number with the
 * installed versionCode and posts message 3 to show an update dialog.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.garnerel.btchinaihs_songlite.baidu.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galrolor.badger.ShortcutBadger;
import com.galrolor.config.Config;
import com.galrolor.config.ImgAction;
import com.galrolor.config.SysApplication;
import com.galrolor.config.WebServices;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.wheel.core.AbstractWheelPicker;
import com.galrolor.myview.wheel.view.WheelCrossPicker;
import com.galrolor.service.HomeWatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ActivityMain extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Wheel labels, filled by loadWheel in step with wheelId so one index names the same row in
	 * both.
	 */
	List<String> WheelData;
	Dialog dialog; // 弹出框
	protected InterstitialAd interstitial; // admob
	String[] wheelId = null;
	String[] wheelName = null;
	/**
	 * Chooses which table loadWheel reads and how the WheelOK click turns the selected row into a
	 * filter.
	 */
	boolean isAuthor = false;
	/**
	 * Set by onWheelSelected and reset to 0 by loadWheel; used to index both WheelData and
	 * wheelId.
	 */
	int WheelIndex = 0;
	/**
	 * Holds poem_id, title, image_url and last_id of the most recent listened poem; DataNext holds
	 * the poem whose id equals that last_id. Both are written by loadListen on a worker thread and
	 * read on the UI thread.
	 */
	Map<String, Object> DataList = new HashMap<String, Object>();
	Map<String, Object> DataNext = new HashMap<String, Object>();
	boolean mBound_music = false;
	boolean isShow = true;
	/**
	 * Dims a view to 0.6 alpha on press, restores it on release or cancel, and calls onClick only
	 * on release. Returning true consumes the gesture, so views using this listener get their
	 * click only through here.
	 */
	public View.OnTouchListener MyTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean e = false;
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					onClick(v);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				e = true;

			} catch (Exception e1) {
			}
			// Stays false only when an exception was thrown, leaving the event to the view's
			// normal handling.
			return e;

		}
	};

	private HomeWatcher mHomeWatcher; // 监听Home键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);
		SysApplication.getinstance().AddActivity(this);
		ShortcutBadger.applyCount(this, 1);
		initView();
		registerHomeListener();
		loadAdmob();
		loadPush();
		// The extras use "0" to mean nothing to show. A title containing the AppUpdateTitle string
		// selects the update-style dialog, with a fixed phrase stripped from the title.
		if (getIntent() != null) {
			if (!getIntent().getStringExtra("description").equals("0")) {
				if (getIntent().getStringExtra("title").toString()
						.indexOf(getString(R.string.AppUpdateTitle)) != -1) {
					LogDialog.MegChang2_Tow(
							this,
							getIntent()
									.getStringExtra("title")
									.replace(
											"小学生必背古诗80首", ""),
							getIntent().getStringExtra("description"), 0);

				} else {
					LogDialog.MegChang_Tow(this, getIntent()
							.getStringExtra("title"), getIntent()
							.getStringExtra("description"));
				}

			}
			// A poemId other than "0" jumps straight to playback of that poem.
			if (!getIntent().getStringExtra("poemId").equals("0")) {
				OpenPlay(getIntent().getStringExtra("poemId"));
			}
		}
		// Asynchronous; any update prompt arrives later through mHandler message 3.
		FindVersion();
	}

	public void initView() {
		((RelativeLayout) UI.findViewById(this, R.id.GoBack))
				.setOnClickListener(this);

		// The Lag string resource picks one of two button images.
		int tangShiRes = getString(R.string.Lag).equals("cn") ? R.drawable.btn_tangshi_cn
				: R.drawable.btn_tangshi_tw;
		((ImageView) UI.findViewById(this, R.id.MainTangShi))
				.setImageBitmap(ImgAction.GetBitmap2(this, tangShiRes, 1));

		float scale = Config.width / 640.f;

		((ImageView) UI.findViewById(this, R.id.MainAuthor))
				.setOnTouchListener(MyTouch);
		((ImageView) UI.findViewById(this, R.id.MainTangShi))
				.setOnTouchListener(MyTouch);
		((ImageView) UI.findViewById(this, R.id.MainMenu))
				.setOnTouchListener(MyTouch);

		((Button) UI.findViewById(this, R.id.BtnLast))
				.setOnTouchListener(MyTouch);
		((Button) UI.findViewById(this, R.id.BtnNext))
				.setOnTouchListener(MyTouch);
		((Button) UI.findViewById(this, R.id.WheelOK))
				.setOnClickListener(this);
		// Disables OK while the wheel scrolls (state not 0) so the selection cannot be confirmed
		// mid-scroll.
		WheelCrossPicker straightPicker = (WheelCrossPicker) findViewById(R.id.SizeWV);
		straightPicker
				.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
					@Override
					public void onWheelScrollStateChanged(int state) {
						// OK is enabled only while the scroll state is 0. This keeps WheelIndex from
						// being read in the middle of a scroll.
						if (state != 0) {
							((Button) UI.findViewById(ActivityMain.this,
									R.id.WheelOK)).setEnabled(false);
						} else {

							((Button) UI.findViewById(ActivityMain.this,
									R.id.WheelOK)).setEnabled(true);
						}
					}

					@Override
					public void onWheelSelected(int position, String data) {
						WheelIndex = position;
					}
				});

	}

	// -----------------admob广告
	public void loadAdmob() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Requests the next ad after one is closed so another is ready for the next
		// showInterstitial.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				startGame();
			}
		});
		startGame();
	}

	private void startGame() {
		// Skips the request when an ad is already loading or loaded, so repeated calls never stack
		// requests.
		if (!interstitial.isLoading() && !interstitial.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * Shows a ready ad and resets the Config.GGINDEX counter; otherwise starts loading so a later
	 * call can show one.
	 */
	private void showInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			Config.GGINDEX = 0;
		} else
			startGame();
	}

	public void loadWheel() {// 加载Wheel控件
		WheelData = new ArrayList<String>();

		String sql = "";
		// For categories, the first column holds an SQL condition that onClick appends after " and
		// ".
		if (isAuthor)
			sql = "select author_id,author from bt_author ";
		else
			sql = "select sql,kind_name from bt_kind where code=0";
		Cursor cur = null;
		try {
			cur = Config.Poetry.Query(sql);
			// Sized to the row count and filled in step with WheelData, so the same index in both
			// refers to the same row. WheelIndex relies on this.
			wheelId = new String[cur.getCount()];
			int num = 0;
			while (cur.moveToNext()) {
				wheelId[num] = cur.getString(0);
				WheelData.add(cur.getString(1));
				num++;
			}
			cur.close();

		} catch (Exception e) {
			if (cur != null) cur.close();
		} finally {
			if (cur != null)
				cur.close();
		}
		((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV))
				.setData(WheelData);
		((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV)).setItemIndex(0);
		// Matches setItemIndex(0), so pressing OK at once selects the first row.
		WheelIndex = 0;
		((WheelCrossPicker) UI.findViewById(this, R.id.SizeWV))
				.setItemSpace((int) ((Config.width / 640.f) * 30));
		((LinearLayout) UI.findViewById(this, R.id.MainSelected))
				.setVisibility(View.VISIBLE);
		// The title is passed through Html.fromHtml, so the string resources may carry markup.
		String t = isAuthor ? getString(R.string.MainSelectedAuther)
				: getString(R.string.MainSelectedTS);
		((TextView) UI.findViewById(this, R.id.MainSTitle)).setText(Html
				.fromHtml(t));
	}

	// -----------------收听控制
	public void loadListen() {// 获取播放记录列表
		int myListen = 0;		
		String Play_ID = "0";
		// When my_listen has rows, the poem with the highest my_listen id is used; otherwise the
		// poem with the lowest poem_id.
		myListen = Config.Poetry.getNumber("select count(*) from my_listen ");
		String sqlL = "select poem_id,title,image_url,last_id from bt_poem ";
		if (myListen > 0) {
			sqlL += " where poem_id =(select poem_id from my_listen order by id desc  limit 1)";
		} else {// 播放记录为空
			sqlL += " order by poem_id limit 1";
		}
		Cursor cur = null;
		try {
			cur = Config.Poetry.Query(sqlL);
			DataList.clear();
			while (cur.moveToNext()) {
				// Play_ID keeps the row's last_id and stays "0" when no row was read.
				Play_ID = cur.getString(3);
				DataList.put("poem_id", cur.getString(0));
				DataList.put("title", cur.getString(1));
				DataList.put("image_url", cur.getString(2));
				DataList.put("last_id", cur.getString(3));
				cur.close();
			}
		} catch (Exception e) {
			if (cur != null) cur.close();
		} finally {
			if (cur != null)
				cur.close();
		}
		//------------------------------------------
		String sql = " select poem_id,title,image_url from bt_poem  ";
		// With last_id "12" the query becomes "... where poem_id=12"; with no history row it falls
		// back to the first poem by id.
		if (Play_ID.equals("0"))// 还原到任意一首
			sql += " order by poem_id limit 1";
		else
			sql += "where poem_id=" + Play_ID + " ";
		Cursor cur_c = null;
		DataNext.clear();
		try {
			cur_c = Config.Poetry.Query(sql);
			while (cur_c.moveToNext()) {
				DataNext.put("poem_id", cur_c.getString(0));
				DataNext.put("title", cur_c.getString(1));
				DataNext.put("image_url", cur_c.getString(2));
				cur_c.close();
			}
		} catch (Exception e) {			
			if (cur_c != null) cur_c.close();
		} finally {
			if (cur_c != null)
				cur_c.close();
		}
	}

	// 显示收听
	public void ShowListen() {
		// Replaces the "《》" placeholder in the string resource with the title; an empty map leaves
		// the button as it was.
		if (DataList.size() > 0) {
			((Button) UI.findViewById(this, R.id.BtnLast)).setText(getString(
					R.string.MainLinten).replace("《》", DataList.get("title")
					.toString()));
			((Button) UI.findViewById(this, R.id.BtnLast1))
					.setBackground(ImgAction._getDrawable(this,
							"images/" + DataList.get("image_url").toString()));
		}
		if (DataNext.size() > 0) {
			((Button) UI.findViewById(this, R.id.BtnNext)).setText(getString(
					R.string.MainLast).replace("《》", DataNext.get("title")
					.toString()));
			((Button) UI.findViewById(this, R.id.BtnNext1))
					.setBackground(ImgAction._getDrawable(this,
							"images/" + DataNext.get("image_url").toString()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Config.ActivityCode = "Main";// 友盟分析代码
		// Once the counter exceeds 15 an interstitial is shown, and showInterstitial resets the
		// counter to 0 on success.
		if (Config.GGINDEX > 15)
			showInterstitial();

		// Shown before the worker starts; mHandler dismisses it after handling any message.
		dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));
		dialog.show();

		// Reads the database off the main thread, then hands display work back through message 0.
		new Thread(new Runnable() {
			public void run() { // 线程
				loadListen();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.ActivityCode = "Main";// 友盟分析代码
		MobclickAgent.onPageStart(Config.ActivityCode);
		MobclickAgent.onResume(this);
		// 推送上传UserId
		if (Config.IsUpload && !Utils.logStringCache.equals("")) {
			if (Utils.logStringCache.indexOf("errorCode=0") > -1) {
				String Push = Utils.logStringCache.substring(Utils.logStringCache
						.indexOf("userId="));
				WebServices.registerDeviceToken(Config.UserDeviceId, Config.AppCode
						+ "", getString(R.string.lag).equals("cn") ? "0"
						: getString(R.string.lag).equals("tw") ? "1" : "3", Push);
				Config.IsUpload = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Config.ActivityCode = "Main";// 友盟分析代码
		MobclickAgent.onPageEnd(Config.ActivityCode);
		MobclickAgent.onPause(this);
	}

	// 获取返回的动态
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive from the worker thread or HTTP callback after the activity is
			// gone.
			if (isDestroyed()) return;
			switch (msg.what) {
			case 0:
				ShowListen();
				break;

			// Posted by FindVersion; n_version[1] is the description from the version file.
			case 3:
				LogDialog.MegChang2(ActivityMain.this, getString(R.string.Dialog_update_Meg1)
				+ n_version[1], 0);// 显示
				break;

			default:
				break;
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	// 键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, not key repeats, plays a sound and opens the exit dialog; the
		// event is consumed.
		boolean result = true;
		int repeatCount = event.getRepeatCount();
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			Config.playMusic(this, R.raw.blister);
			LogDialog.Exit(this);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {// 响应事件
		switch (v.getId()) {
		case R.id.GoBack:// 返回到首页
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				((LinearLayout) UI.findViewById(this,
						R.id.MainSelected)).setVisibility(View.GONE);
			}
		case R.id.WheelOK:// 选择完成
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				((LinearLayout) UI.findViewById(this,
						R.id.MainSelected)).setVisibility(View.GONE);
				// Author mode filters by name with tabs removed, so a label with a trailing tab
				// yields " and author='name'"; category mode appends the stored condition for the
				// chosen row.
				OpenFind(isAuthor ? " and author='"
						+ WheelData.get(WheelIndex).replace("\t", "") + "'"
						: " and " + wheelId[WheelIndex]);
			}
			break;
		case R.id.MainMenu:// 打开Menu
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				OpenMenu();
			}
			break;

		case R.id.MainTangShi:// 唐诗
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				// The mode is set before loadWheel, which reads it to choose the query.
				isAuthor = false;
				loadWheel();
			}
			break;

		case R.id.MainAuthor:// 作者
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				isAuthor = true;
				loadWheel();
			}
			break;

		case R.id.BtnLast:// 收听上次记录
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				// Plays the last listened poem; BtnNext below plays the poem linked through its
				// last_id.
				OpenPlay(DataList.get("poem_id").toString());
			}
			break;
		case R.id.BtnNext:// 收听关联的一首
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				OpenPlay(DataNext.get("poem_id").toString());
			}
			break;
		}

	}

	/**
	 * Short and long Home presses both pause any playing audio, clear the shared playing flag and
	 * open the launcher.
	 */
	private void registerHomeListener() {
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// 点击了HOME键
				if (Config.IsPlay()) {
					Config.myPlay.pause();
					Config.isPlay = false;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}

			@Override
			public void onHomeLongPressed() {
				// 长按了HOME键
				if (Config.IsPlay()) {
					Config.myPlay.pause();
					Config.isPlay = false;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});
		mHomeWatcher.startWatch();
	}

	// //================================启动Activity===========================
	public void OpenFind(String sql) {// 查询
		Intent intent = new Intent(this, ActivityFind.class);
		intent.putExtra("sql", sql);
		startActivity(intent);
	}

	public void OpenPlay(String poemId) {// 开始播放
		Intent intent = new Intent(this, PoetryPlay.class);
		intent.putExtra("poemId", poemId);
		startActivity(intent);
	}

	public void OpenMenu() {// 菜单动态
		Intent intent = new Intent(this, ActivityMenu.class);
		startActivity(intent);
	}

	// baidu push
	void loadPush() {
		// Caches the push log text in Utils.logStringCache, which onResume reads to upload the
		// user id.
		Utils.logStringCache = Utils.getLogText(getApplicationContext());
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(this, "api_key"));

		final Resources resource = this.getResources();
		final String pkgName = this.getPackageName();

		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(this, "api_key"));

		// Layout and view ids are looked up by name; getIdentifier returns 0 for any name that is
		// not found.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName), resource.getIdentifier("notification_icon",
						"id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		cBuilder.setNotificationSound(uri.toString());
		// Registers the custom notification style under builder id 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; unlike onCreate, only the dialog extras
		// are handled here, not poemId.
		setIntent(intent);
		if (getIntent() != null) {
			if (!getIntent().getStringExtra("description").equals("0")) {
				if (getIntent().getStringExtra("title").toString()
						.indexOf(getString(R.string.AppUpdateTitle)) != -1) {
					LogDialog.MegChang2_Tow(
							this,
							getIntent()
									.getStringExtra("title")
									.replace(
											"小学生必背古诗80首", ""),
							getIntent().getStringExtra("description"), 0);

				} else {
					LogDialog.MegChang_Tow(this, getIntent()
							.getStringExtra("title"), getIntent()
							.getStringExtra("description"));
				}

			}
		}
	}

	// 推送升级
	String[] n_version = { "null", "null", "null", "null", "null" };

	public void FindVersion() {// 查询最新版本
		String url = "http://www.appsite.example/app/idea/com.garnerel.bt_shool_lite.1.tif";
		HttpConfig config_h = new HttpConfig();
		// A cache time of 0 requests a fresh copy of the version file on each launch.
		config_h.cacheTime = 0;
		KJHttp kjh = new KJHttp(config_h);
		HttpParams params = new HttpParams();

		kjh.get(url, params, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Map<String, String> headers, byte[] body) {
				if (body != null) {
					try {
						// Any missing key or a build value that is not an integer throws and is
						// only logged, so no prompt appears.
						JSONObject jsonObject = new JSONObject(new String(body));
						n_version[0] = jsonObject.getString("version");
						n_version[1] = jsonObject.getString("description");
						n_version[2] = jsonObject.getString("build");
						n_version[3] = jsonObject.getString("url");
						if (!n_version[0].equals("null")) {
							int build = Integer.parseInt(n_version[2]);
							// A remote build of 7 against an installed versionCode of 5 posts
							// message 3; equal or lower builds do nothing.
							if (_loadCode() < build) {
								mHandler.sendEmptyMessage(3);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Returns 0 when the package lookup fails, so any positive remote build then counts as newer.
	 */
	public int _loadCode() {
		int VCode = 0;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			VCode = packInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return VCode;
	}

}
