/*
 * Shows a list of famous lines from the Rhesis table as HTML in a WebView, filtered by a category
 * the user picks from links inside that page. onStart and each category link show a wait dialog
 * and run loadTop on a new thread. loadTop rebuilds htmlStr and SentenceData, the thread posts
 * message 0, and mHandler renders htmlStr on the UI thread and dismisses the dialog. The link
 * handler sets the filter in sql_c and the chosen label in str_s before each load. Clicking a row
 * opens ActivitySntenceDesc with that row's title, looked up in SentenceData by index.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySentence extends AppCompatActivity {

	WebView WebData;//整体框架

	Html html=null;
	String htmlStr="";//获取的html代码
	Dialog dialog;
	/**
	 * SQL tail appended after "where 1=1"; the first load caps the list at 30 rows, and any
	 * category link replaces it, which drops the cap.
	 */
	String sql_c=" limit 30";//查询条件
	/**
	 * Category labels from R.string.SentenceTop split on ":"; link numbers index into it, and
	 * item[0] is the initial selection.
	 */
	String[] item;
    String str_s="";
	/**
	 * 名句集合
	 */
	ArrayList<Map<String, Object>> SentenceData = new ArrayList<Map<String, Object>>();

	/**
	 * 更新UI线程
	 */
	private Handler mHandler = new Handler() {

		// The isDestroyed check skips the update when a load finishes after onDestroy has already
		// destroyed the WebView.
		@Override
		public void handleMessage(Message msg) {
			// 更新主UI线程
			if (isDestroyed()) return;
			if (msg.what == 0) {
				WebData.loadDataWithBaseURL("about:blank",html.MakeHtml(htmlStr),"text/html", "UTF-8", "");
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
		setContentView(R.layout.activity_sentence);
		SysApplication.getinstance().AddActivity(this);//添加到Activity堆栈
		Config.GGINDEX++;
		html=new Html(this);
		item= getString(R.string.SentenceTop).split(":");
		str_s=item[0];
		init();
	}

	/**
	 * 初始化
	 */
	void init() {

		WebData=(WebView)findViewById(R.id.WebData);//加载
		WebData.setBackgroundColor(Color.parseColor("#f2f2f2"));
		// 3.设置WebChromeClient类
		WebData.setWebChromeClient(new WebChromeClient() {
		});
		WebData.getSettings().setJavaScriptEnabled(true);
		WebData.setWebViewClient(new WebViewClient() {
			// 4.在WebView中而不是系统默认浏览器中显示页面
			@SuppressLint("SetJavaScriptEnabled")
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Rapid repeat taps are ignored, but the URL is still consumed because true is
		    	// returned either way, so no link ever navigates the WebView.
		    	if (!Config.isFastDoubleClick()) {
			    	Config.playMusic(ActivitySentence.this, R.raw.click);
			    	// Link URLs use "::" as a separator: "v::n" selects category n and "t::k"
			    	// opens row k of SentenceData.
			    	String[] u=url.split("::");
			    	if(u[0].equals("v")){
			    		// Numbers ending in 0 clear the filter, numbers ending in 8 exclude labels
			    		// item[1] through item[item.length-2], and others match one label, e.g.
			    		// "v::3" gives " and author_date='item[3]'". The leading 0 in the not-in
			    		// list lets every label be added with a preceding comma.
			    		if(u[1].endsWith("0")){
			    			sql_c=" ";
			    		}else if(u[1].endsWith("8")){
			    			sql_c=" and author_date not in(0";
			    			for (int i=1;i<item.length-1;i++){
				    			sql_c+=","+"'"+item[i]+"'";
			    			}
			    			sql_c+=")";
			    		}else {
			    			sql_c=" and author_date='"+item[Integer.parseInt(u[1])]+"'";
			    		}
			    		// The chosen number must be a valid index into item; this label is passed
			    		// to getSentenceTop on the next load.
			    		str_s=item[Integer.parseInt(u[1])];
			    		dialog = LogDialog.Dialoging(ActivitySentence.this,
								getString(R.string.MegTitle));
			    		dialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadTop();
								mHandler.sendEmptyMessage(0);
							}
						}).start();
			    	}else if (u[0].equals("t")) {
						OpenSntenceDesc(u[1]);
					}
		    	}
 				return true;
			}
		});
	}

	/**
	 * 加载名句数据并生成html
	 */
	public void loadTop() {
		// Both outputs are rebuilt from scratch on each call, so row i of SentenceData matches the
		// i passed to getSentenceChild.
		SentenceData.clear();
		htmlStr=html.getSentenceTop(str_s,item);
		Cursor cur=null;
		int i = 0;
		try {
			cur = Config.Poetry.Query("select title,author from  Rhesis where 1=1 " + sql_c);
			while (cur.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("t", cur.getString(0));
				SentenceData.add(map);
				if (i != 0) {
					htmlStr += html.getFG2("12");
				}
				// i + 1 + title is evaluated left to right, so the number is added first and then
				// joined as text: for i = 0 and title "X", the first argument is "1X".
				htmlStr += html.getSentenceChild(i + 1 + cur.getString(0), cur.getString(1), cur.getString(0), i);
				i++;
			}
			cur.close();
		} catch (Exception e1) {
			if (cur != null) cur.close();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 设置返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		boolean flag = true;
		int repeatCount = event.getRepeatCount();
		// Back with no repeat is always consumed; the sound and finish happen only when it is not
		// a rapid repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
	    	if (!Config.isFastDoubleClick()) {
				Config.playMusic(ActivitySentence.this, R.raw.blister);
				finish();
			}
			return flag;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the detail page, so the list reloads with
		// the current sql_c and str_s.
		dialog = LogDialog.Dialoging(ActivitySentence.this,
				getString(R.string.MegTitle));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadTop();
				mHandler.sendEmptyMessage(0);
			}
		}).start();


	}

	@Override
	protected void onResume() {
		super.onResume();
		//	友盟统计
		MobclickAgent.onPageStart("Sentence");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//	友盟统计
		MobclickAgent.onPageEnd("Sentence");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebData.destroy();
		System.gc();
		finish();
	}



	/**
	 * 打开名句详情页面
	 */
	public void OpenSntenceDesc(String code) {
		Intent intent = new Intent(ActivitySentence.this,ActivitySntenceDesc.class);
		// code comes from a "t::k" link and must be an index within the SentenceData that the last
		// loadTop filled; only the title is passed on.
		intent.putExtra("txt",SentenceData.get(Integer.parseInt(code)).get("t").toString());
		startActivity(intent);
	}

}
