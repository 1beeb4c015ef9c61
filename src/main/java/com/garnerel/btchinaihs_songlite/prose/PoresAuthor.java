/*
 * Shows one author's page, chosen by the "aid" extra: a title read from the database and an HTML
 * body in a transparent WebView. onCreate reads the id and fills the title synchronously in init.
 * Each onStart shows a fresh wait dialog and starts a worker thread that builds htmlStr with
 * Html.getProseAuthor and posts message 0. mHandler then loads the wrapped HTML and dismisses the
 * dialog.
 */
package com.garnerel.btchinaihs_songlite.prose;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.Html;
import com.galrolor.myview.LogDialog;
import com.galrolor.myview.flip.utlis.UI;
import com.umeng.analytics.MobclickAgent;

public class PoresAuthor extends AppCompatActivity {
	String htmlStr = "";
	/**
	 * Replaced by the "aid" extra in onCreate, then joined into the title query and passed to
	 * getProseAuthor.
	 */
	String AID="0";
	Html html = null;
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_pores_author);

		/* 屏幕计数器 + 1 */
		Config.GGINDEX = Config.GGINDEX + 1;
		html = new Html(this);
		if(getIntent()!=null){
			AID=getIntent().getStringExtra("aid");
		}
		init();
	}

	/**
	 * 初始化
	 */
	void init(){
		((TextView) UI.findViewById(this, R.id.Title))
				.setText(Config.Prose
						.getData2("select a_name from p_file2 where a_id="
								+ AID));
		((WebView) UI.findViewById(this, R.id.WebData)).setBackgroundColor(
				getResources().getColor(R.color.TRANSPARENT));
		// When a background drawable exists, its alpha is set to 2 out of 255, which leaves it
		// almost fully transparent.
		if (((WebView) UI.findViewById(this, R.id.WebData)).getBackground() != null) {
			((WebView) UI.findViewById(this, R.id.WebData)).getBackground()
					.setAlpha(2);
		}
		((WebView) UI.findViewById(this, R.id.WebData))
				.setWebChromeClient(new WebChromeClient() {
				});
	}


	void loadData() {
		// Runs on the worker thread started in onStart; it only produces the string, and mHandler
		// puts it into the view.
		htmlStr=html.getProseAuthor(AID);
	}

	private Handler mHandler = new Handler() {
		@SuppressLint("JavascriptInterface")
		public void handleMessage(Message msg) {
			// The worker may finish after the screen is destroyed; the views are then left alone.
			if (isDestroyed()) return;
			if (msg.what == 0) {
				((WebView) UI.findViewById(PoresAuthor.this, R.id.WebData))
						.loadDataWithBaseURL("about:blank",
								html.MakeHtml(htmlStr), "text/html", "UTF-8",
								"");
				dialog.dismiss();
			}
		};
	};

    @Override
    protected void onStart()
    {
        super.onStart();
		// 显示等待
		if (dialog != null) dialog.dismiss();
		// The dialog from an earlier start is dismissed just above, so at most one is showing. The
		// page is fetched again on every start, including a return from another screen.
		dialog = LogDialog.Dialoging(PoresAuthor.this,
				getString(R.string.MegTitle));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				loadData();
				mHandler.sendEmptyMessage(0);
			}
		}).start();

		/* 友盟 */
		MobclickAgent.setDebugMode(true);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart("PoresAuthor"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd("PoresAuthor"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (UI.findViewById(PoresAuthor.this, R.id.WebData) != null) {
			((WebView) UI.findViewById(PoresAuthor.this, R.id.WebData))
					.destroy();
		}
		((WebView) UI.findViewById(PoresAuthor.this, R.id.WebData)).destroy();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		int repeatCount = event.getRepeatCount();
		// Only the first back event is handled; a press dropped by the double-click guard is still
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				this.finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
