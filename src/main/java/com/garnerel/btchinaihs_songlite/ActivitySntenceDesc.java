/*
 * Shows the detail of one famous line, found in the Rhesis table by the title that
 * ActivitySentence passes as the "txt" extra. onStart shows a wait dialog and runs loadStr on a
 * new thread, and loadStr fills htmlStr and SenAuthor. The thread then posts message 0, and
 * mHandler, on the UI thread, puts the author in the DescTitle view, renders htmlStr in the
 * WebView and dismisses the dialog.
 */
package com.garnerel.btchinaihs_songlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.TextView;

import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class ActivitySntenceDesc extends AppCompatActivity {

	WebView WebData;//整体框架
	Html html=null;
	String htmlStr="";//获取的html代码
	String SenTxt="";//标题
	String SenAuthor="";//作者，由加载线程取出，在UI线程显示
	Dialog dialog;
	
	/**
	 * 更新UI线程
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the update if a load finishes after onDestroy has destroyed the WebView.
			if (isDestroyed()) return;
			// 更新主UI线程
			if (msg.what == 0) {
				((TextView) UI.findViewById(ActivitySntenceDesc.this, R.id.DescTitle)).setText(SenAuthor);
				WebData.loadDataWithBaseURL("about:blank",
						html.MakeHtml(htmlStr),
						"text/html", "UTF-8", "");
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
		setContentView(R.layout.activity_sntence_desc);
		SysApplication.getinstance().AddActivity(this);//添加到Activity堆栈
		Config.GGINDEX++;
		html=new Html(this);
	  	// The lookup key for loadStr, which matches the title column exactly.
	  	SenTxt=this.getIntent().getStringExtra("txt");
		init();
	}



	public void loadStr() {
		Cursor cur=null;
		int i = 0;
		try {
			// 单引号转义，避免标题中的引号破坏SQL
			cur = Config.Poetry.Query("select code,title,author,desc  from  Rhesis where title='" + String.valueOf(SenTxt).replace("'", "''") + "'");
			// Each matching row overwrites htmlStr and SenAuthor, so with duplicate titles the
			// last row is shown; with no match both stay "" and the page and header are blank.
			while (cur.moveToNext()) {
				SenAuthor=cur.getString(2);
				// The title (column 1) always appears under the first label; the author (column 2)
				// and description (column 3) sections are skipped when that column is an empty
				// string.
				htmlStr="&nbsp;<span class=\"lable1\" >"+getString(R.string.SentenceDesc1)+"</span>";
				htmlStr+="<br><br><span class=\"sen_desc1\" >"+cur.getString(1)+"</span>";
				if(!(""+cur.getString(2)).equals("")){
					htmlStr+="<br><br><br>&nbsp;<span class=\"lable1\" >"+getString(R.string.SentenceDesc2)+"</span>";
					htmlStr+="<br><br><span class=\"sen_desc\" >"+cur.getString(2)+"</span>";
				}
				if(!(""+cur.getString(3)).equals("")){
					htmlStr+="<br><br><br>&nbsp;<span class=\"lable1\" >"+getString(R.string.SentenceDesc3)+"</span>";
					htmlStr+="<br><br><span class=\"sen_desc\" >"+cur.getString(3)+"</span>";
				}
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
	 * 初始化
	 */
	@SuppressLint("JavascriptInterface")
	void init() {

		WebData=(WebView)findViewById(R.id.WebData);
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
		    	// Every link is consumed and stays in this WebView; a tap only plays the click
		    	// sound, and rapid repeats not even that.
		    	if (!Config.isFastDoubleClick()) {
			    	Config.playMusic(ActivitySntenceDesc.this, R.raw.click);
			    	String[] u=url.split("::");
			    	if(u[0].equals("v")){


			    	}
		    	}
 				return true;
			}
		});
	}

	/**
	 * 启动时加载名句详情
	 */
    @Override
	protected void onStart() {
	  super.onStart();
	  // mHandler dismisses this dialog when message 0 arrives after loadStr finishes.
	  dialog = LogDialog.Dialoging(this,
				getString(R.string.MegTitle));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadStr();
	  		    mHandler.sendEmptyMessage(0);
			}
		}).start();
    } 
    /**
     * 设置返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // 这里重写返回键  
      boolean flag = true;  
      int repeatCount = event.getRepeatCount();  
      // Back with no repeat always returns true, but finish runs only when it is not a rapid
      // repeat press; other keys get the default handling.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
    	if (!Config.isFastDoubleClick()) {
			Config.playMusic(ActivitySntenceDesc.this, R.raw.blister);
			finish();
		}
      }else { flag = super.onKeyDown(keyCode, event); }  
      return flag;  
    } 
    /*******************************************各生命周期******************************************************/  
	@Override
	protected void onResume() {
		super.onResume();
		//	友盟统计
		MobclickAgent.onPageStart("SentenceDesc");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//	友盟统计
		MobclickAgent.onPageEnd("SentenceDesc");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the WebView is destroyed here, mHandler checks isDestroyed before using it.
		WebData.destroy();
	    System.gc();
	    finish();
	}


}
