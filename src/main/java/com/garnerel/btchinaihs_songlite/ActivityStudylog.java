/*
 * Shows a month calendar and, below it, the listening log for one selected date: each row pairs a
 * my_listen entry on that date with its poem title from bt_poem. onStart loads today's date and a
 * calendar day click loads the clicked date. Both show a wait dialog, run loadStudyLogHtml on a
 * new thread, and post a message that mHandler handles on the UI thread. The worker builds a fresh
 * list in LoadedData, and the handler moves it into Data2 and binds a new MysAdapter, so the
 * adapter only reads a finished list. A GoogleApiClient for App Indexing is connected from onStart
 * to onStop.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.galrolor.config.Config;
import com.galrolor.config.DateTime;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.sign.SignCalendar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityStudylog extends AppCompatActivity implements
		View.OnClickListener {

	SignCalendar SignData;// 日历封装
	/**
	 * Selected date in yyyy-MM-dd form; the query matches it against my_listen.date.
	 */
	String NewDate = "";// 选择日期

	/**
	 * The selected date with dashes removed, so yyyy-MM-dd becomes yyyyMMdd.
	 */
	String Action_SIGN = "";// 签到code

	String strHtml = "";// html代码

	ListView LogData;
	String[] DateT = null;// 签到日期

	private GoogleApiClient client;

	Html html;

	/** 记录用户的学习记录 */
	ArrayList<Map<String, Object>> Data2 = new ArrayList<Map<String, Object>>();
	/** The rows the worker thread loaded last; the handler moves them into Data2. */
	ArrayList<Map<String, Object>> LoadedData = new ArrayList<Map<String, Object>>();

	/**
	 * 更新UI线程
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Stops a load that finishes after destruction from rebinding the list or touching the
			// dialog.
			if (isDestroyed()) return;
			// 更新主UI线程
			if (msg.what == 0) {
				// Messages 0 (from onStart) and 1 (from a calendar click) both rebind the list
				// from the rows just loaded.
				Data2 = LoadedData;
				LogData.setAdapter(new MysAdapter(ActivityStudylog.this));

				// Dismisses whichever dialog was stored last, since onStart and calendar clicks
				// share the dialog field.
				dialog.dismiss();

			} else if (msg.what == 1) {
				Data2 = LoadedData;
				LogData.setAdapter(new MysAdapter(ActivityStudylog.this));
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
		setContentView(R.layout.activity_studylog);
		html = new Html(this);
		Config.GGINDEX++;
		SysApplication.getinstance().AddActivity(this);// 添加到Activity堆栈
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		init();
	}

	/**
	 * 初始页面处理
	 */
	public void init() {

		((ImageView) UI.findViewById(this, R.id.DateLast))
				.setOnClickListener(this);
		((ImageView) UI.findViewById(this, R.id.DateNext))
				.setOnClickListener(this);

		LogData = (ListView) UI.findViewById(this, R.id.LogData);

		// Today starts as the selection, so the first load in onStart shows today's log.
		NewDate = DateTime.getDate("yyyy-MM-dd");

		((TextView) UI.findViewById(this, R.id.Title)).setText(getString(R.string.MenuLog)+" "+ NewDate);

		SignData = new SignCalendar(this);
       

		SignData.showCalendar();
		
		SignData.setOnCalendarClickListener(new SignCalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat) {

				// Only cell values containing "-" are treated as days; clicks on other cells do
				// nothing.
				if (dateFormat.indexOf("-") > -1) {

					// Clears earlier highlights before coloring the chosen day, so a previous
					// selection loses its color.
					SignData.removeAllBgColor();
					SignData.setCalendarDayBgColor(dateFormat,
							Color.parseColor("#e65d25"));

					NewDate = dateFormat;

					((TextView) UI.findViewById(ActivityStudylog.this,
							R.id.Title)).setText(getString(R.string.MenuLog)+" "+ NewDate);

					Action_SIGN = dateFormat.replace("-", "");

					// Replaces the shared dialog field; mHandler dismisses the dialog stored there
					// when message 1 arrives.
					dialog = LogDialog.Dialoging(ActivityStudylog.this,
							getString(R.string.MegTitle));
					dialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {

							loadStudyLogHtml();
							mHandler.sendEmptyMessage(1);

						}
					}).start();

				}

			}
		});

		((RelativeLayout) UI.findViewById(this, R.id.SignData))
				.addView(SignData);

	}


	/**
	 * 加载所选日期的学习记录
	 */
	public void loadStudyLogHtml() {
		// Filled on a worker thread into a new list, so the bound adapter keeps reading Data2
		// until the handler swaps this list in and rebinds.
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Cursor cur=null;
		try {

            // Selects title, code and date for each my_listen row on NewDate, joined to bt_poem by
            // poem_id; no rows yields an empty list and an empty list view.
            String sql="select a.title,b.code,b.date from bt_poem a ,my_listen b where a.poem_id=b.poem_id and b.date='"+NewDate+"'";
			cur=Config.Poetry.Query(sql);
			while(cur.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", cur.getString(0));
				map.put("code", cur.getString(1));
				map.put("date", cur.getString(2));
				data.add(map);

			}
		} catch (Exception e) {
			// On error, the rows read so far are still published through LoadedData below.
			if (cur != null) cur.close();
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		// Assigned only after the loop, and callers post their message after this returns, so the
		// handler picks up the complete list.
		LoadedData = data;
	}

	/**
	 * 设置返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		boolean flag = true;
		int repeatCount = event.getRepeatCount();
		// Back finishes at once without the fast-tap check; Home starts the home screen in a new
		// task and returns true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {

			finish();

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	Dialog dialog;

	/**
	 * 生命周期函数 onStart 启动对话框
	 */
	protected void onStart() {
		super.onStart();

		// Connects before AppIndexApi.start at the end of this method; onStop ends the action and
		// then disconnects.
		client.connect();

		Config.ActivityCode = "sign";

 		dialog = LogDialog.Dialoging(this, getString(R.string.MegTitle));

		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {

				loadStudyLogHtml();
				mHandler.sendEmptyMessage(0);

			}
		}).start();

		// App Indexing API
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	/**
	 * 生命周期函数 onResume 友盟统计
	 */
	protected void onResume() {
		super.onResume();
		// Config.ActivityCode is shared static state, so it is set to "sign" again right before it
		// is used as the analytics page name.
		Config.ActivityCode = "sign";
		MobclickAgent.onPageStart(Config.ActivityCode);
		MobclickAgent.onResume(this);
	}

	/**
	 * 暂停生命周期函数 onPause 友盟统计
	 */
	protected void onPause() {
		super.onPause();
		Config.ActivityCode = "sign";
		MobclickAgent.onPageEnd(Config.ActivityCode);
		MobclickAgent.onPause(this);
	}

	/**
	 * 停止生命周期函数 onStop 结束App Indexing
	 */
	protected void onStop() {
		super.onStop();
		// App Indexing API
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * App Indexing 动作
	 */
	public Action getIndexApiAction() {
		// Builds a completed view action; onStart and onStop each build it with the same values,
		// so start and end describe the same action.
		Thing object = new Thing.Builder().setName("EnglishSign Page") // TODO:
																		// Define
																		// a
																		// title
																		// for
																		// the
																		// content.
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")) // TODO:
																	// Make
																	// sure
																	// this URL
																	// is
																	// correct.
				.build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	/**
	 * 销毁生命周期函数 onDestroy
	 */
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Month navigation buttons; rapid repeat taps are ignored.
		if (!Config.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.DateLast:
				SignData.lastMonth();
				break;
			case R.id.DateNext:
				SignData.nextMonth();
				break;

			}
		}

	}

	/**************************************************************************************************/
	public class MysAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射
		// 初始化动态映射对象
		public MysAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads Data2, which the handler replaces before setting this adapter, so the count
			// matches the rows getView reads.
			return Data2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view stores its TextViews in a ViewHolder2 tag, and a
			// reused view takes them back from that tag instead of looking them up again.
			ViewHolder2 holder = null;

			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.studylog_log, null);
				holder.LogDate = (TextView) convertView
						.findViewById(R.id.LogDate);
				holder.Name = (TextView) convertView.findViewById(R.id.LogName);
				holder.Code = (TextView) convertView.findViewById(R.id.LogCode);
				holder.From = (TextView) convertView
						.findViewById(R.id.LogTDate);
				convertView.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder2) convertView.getTag();
			}

			// Each row needs non-null date, title and code, because toString is called on all
			// three.
			holder.LogDate.setText(DateTime.Month(Data2.get(position)
					.get("date").toString(), true));

			holder.Name.setText(Data2.get(position).get("title").toString());

			holder.Code.setText(getString(R.string.StudyLogFrom)+Data2.get(position).get("code").toString());

			// The From view shows the date after the StudyLogDate prefix, while the Code view
			// shows the code after the StudyLogFrom prefix.
			holder.From.setText(getString(R.string.StudyLogDate)+Data2.get(position).get("date").toString());

			return convertView;
		}

	}// 学习记录adapter

	/**
	 * Caches one row's four TextViews so that getView can refill a recycled row without searching
	 * its views.
	 */
	public class ViewHolder2 {

		public TextView Name;
		public TextView LogDate;
		public TextView Code;
		public TextView From;

	}// adapter holder

}
