/*
 * Static helpers that build modal dialogs: a loading dialog that is returned unshown, message
 * dialogs with one OK button, two-button dialogs that can open a download link, and an exit
 * chooser. Every dialog is made non-cancellable, so the back key does not close it and only its
 * buttons do. Dialogs based on AlertDialog are shown first, then their window content is replaced
 * with a custom layout on a blank ColorDrawable background. Download buttons go through OpenUrl,
 * which prefers the stock browser and otherwise lets the system choose a handler.
 */
package com.galrolor.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnerel.btchinaihs_songlite.R;
import com.galrolor.config.Config;
import com.galrolor.config.SysApplication;
import com.galrolor.myview.flip.utlis.UI;
import com.galrolor.myview.mydialog.NewtonCradleLoading;

public class LogDialog {

	/**
	 * The caller owns the returned dialog and must call show() and later dismiss(). Inner sizes
	 * scale against a 640-unit design width: with Config.width 1080, b is 1.6875, so the inner
	 * view becomes 590 px square.
	 */
	public static Dialog Dialoging(Context c, String meg) {
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_loading, null);

		float b = Config.width / 640.0f;

		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		// The outer panel is half the screen width wide and three tenths of it tall, for example
		// 540 by 324 px when Config.width is 1080.
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (Config.width * 0.5f), (int) (Config.width * 0.3f)));
		layout.setBackgroundResource(R.drawable.bk);

		LinearLayout myView = (LinearLayout) v
				.findViewById(R.id.dialogView);
		LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) myView
				.getLayoutParams();
		linearParams3.width = (int) (b * 350);
		linearParams3.height = (int) (b * 350);
		myView.setLayoutParams(linearParams3);

		TextView textView = (TextView) UI.findViewById(v,
				R.id.DialogMeg);
		textView.setText(meg);

		final NewtonCradleLoading newtonCradleLoading = (NewtonCradleLoading) UI.findViewById(v,
				R.id.newton_cradle_loading);

		// The animation starts as soon as the dialog is built, before the caller shows it.
		newtonCradleLoading.start();

		Dialog loadingDialog = new Dialog(c,
				R.style.MyDialog);

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(Config.width,
				Config.width));// 设置布局
		return loadingDialog;
	}

	/**
	 * When isfinish is true, pressing OK dismisses the dialog and then finishes the activity that
	 * was passed in.
	 */
	public static void MegOut(final Activity c, String str, final boolean isfinish) {
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_meg, null);

		final Dialog dlg = new AlertDialog.Builder(c).create();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		// An AlertDialog installs its own content when it is shown, so the custom view must be set
		// only after show(); otherwise that content would replace it.
		dlg.show();

		TextView meg = (TextView) v
				.findViewById(R.id.DialogMeg);
		meg.setText(str);

		dlg.setCancelable(false);
		dlg.getWindow().setContentView(v);
		Button OK = (Button) v.findViewById(R.id.DialogOk);
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				if (isfinish) {
					c.finish();
				}
			}
		});
	}

	/**
	 * Unlike the inflated variants, this one sets the layout by resource id and finds its views
	 * through the window.
	 */
	public static void MegChang(final Context c, String str) {
		final AlertDialog dlg = new AlertDialog.Builder(c).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_meg);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		TextView meg = (TextView) window
				.findViewById(R.id.DialogMeg);
		meg.setText(str);
		dlg.setCancelable(false);
		window.findViewById(R.id.DialogOk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
	}

	/**
	 * A code of 0 turns this into an update prompt: both button labels change, and OK opens the
	 * app download URL. Any other code keeps the layout's labels, and OK only dismisses.
	 */
	public static void MegChang2(final Context c, String str, final int code) {
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_meg2, null);

		final Dialog dlg = new AlertDialog.Builder(c).create();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		dlg.show();

		TextView meg = (TextView) v
				.findViewById(R.id.DialogMeg);
		// Long text scrolls inside the TextView instead of enlarging the dialog.
		meg.setMovementMethod(ScrollingMovementMethod.getInstance());
		meg.setText(str);
		Button OK = (Button) v.findViewById(R.id.DialogOk);
		Button CenCan = (Button) v.findViewById(R.id.DialogCancen);
		if (code == 0) {
			OK.setText(c.getString(R.string.Dialog_update_ok));
			CenCan.setText(c.getString(R.string.Dialog_update_cencan));
		}
		dlg.setCancelable(false);
		dlg.getWindow().setContentView(v);
		v.findViewById(R.id.DialogOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();

						if (code == 0) {
							// 下载文件
							OpenUrl(c, c.getString(R.string.AppDown));
						}

					}
				});
		v.findViewById(R.id.DialogCancen).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
	}

	// 打开浏览器下载文件
	public static void OpenUrl(Context c, String url) {
		// The view intent opens the given URL with whatever activity handles its scheme.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The intent names the stock browser activity directly, so the system does not ask the
		// user to pick an app; without the stock browser any browser opens the link.
		it.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		// If the stock browser is not installed, the component is cleared so the intent becomes
		// implicit again. If nothing at all can handle it, startActivity throws
		// ActivityNotFoundException.
		if (c.getPackageManager().resolveActivity(it, 0) == null) it.setComponent(null);
		c.startActivity(it);
	}

	/**
	 * This works the same as the two-argument MegChang, but also fills the title view.
	 */
	public static void MegChang_Tow(final Context c, String title, String str) {
		final AlertDialog dlg = new AlertDialog.Builder(c).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_meg);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());

		TextView meg = (TextView) window.findViewById(R.id.textView1);
		meg.setText(title);

		TextView meg2 = (TextView) window
				.findViewById(R.id.DialogMeg);
		meg2.setText(str);
		dlg.setCancelable(false);
		window.findViewById(R.id.DialogOk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
	}

	/**
	 * This works the same as MegChang2 with an added title, but it does not set a scrolling
	 * movement method on the message.
	 */
	public static void MegChang2_Tow(final Context c, String title, String str,
			final int code) {
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_meg2, null);

		final Dialog dlg = new AlertDialog.Builder(c).create();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		dlg.show();

		TextView meg = (TextView) v.findViewById(R.id.textView1);
		meg.setText(title);

		TextView meg1 = (TextView) v
				.findViewById(R.id.DialogMeg);
		meg1.setText(str);
		Button OK = (Button) v.findViewById(R.id.DialogOk);
		Button CenCan = (Button) v.findViewById(R.id.DialogCancen);
		if (code == 0) {
			OK.setText(c.getString(R.string.Dialog_update_ok));
			CenCan.setText(c.getString(R.string.Dialog_update_cencan));
		}
		dlg.setCancelable(false);
		dlg.getWindow().setContentView(v);

		v.findViewById(R.id.DialogOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();

						if (code == 0) {
							// 下载文件
							OpenUrl(c, c.getString(R.string.AppDown));
						}

					}
				});
		v.findViewById(R.id.DialogCancen).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
	}

	/**
	 * The code string is split on "::". "down::" followed by a URL gives kind {"down", url}: OK
	 * opens that URL, and Cancel also finishes the activity. A "down" code must include the URL
	 * part, because kind[1] is read in that case. Any other code leaves the labels unchanged and
	 * makes both buttons only dismiss.
	 */
	public static void MegChang(final Activity c, String title, String str,
			String code) {
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_meg2, null);

		final Dialog dlg = new AlertDialog.Builder(c).create();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		dlg.show();

		TextView meg = (TextView) v.findViewById(R.id.textView1);
		meg.setText(title);

		TextView meg1 = (TextView) v
				.findViewById(R.id.DialogMeg);
		meg1.setText(str);
		Button OK = (Button) v.findViewById(R.id.DialogOk);
		Button CenCan = (Button) v.findViewById(R.id.DialogCancen);

		// A code without "::" yields a single element holding the whole string, so kind[0] is
		// always present.
		final String[] kind = code.split("::");
		if (kind[0].equals("down")) {
			OK.setText(c.getString(R.string.DialogOut5));
			CenCan.setText(c.getString(R.string.Dialog_update_cencan));
		}
		dlg.setCancelable(false);
		dlg.getWindow().setContentView(v);

		v.findViewById(R.id.DialogOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();

						if (kind[0].equals("down")) {
							// 下载文件
							OpenUrl(c, kind[1]);
						}

					}
				});
		v.findViewById(R.id.DialogCancen).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();

						if (kind[0].equals("down")) {
							// Declining a "down" prompt closes the calling activity, not just the
							// dialog.
							c.finish();
						}
					}
				});
	}

	/**
	 * This is a three-way chooser. The first button plays a click sound and closes the dialog. The
	 * second plays the sound, opens the app download page and closes the dialog. The third calls
	 * the application-wide Exit and then dismisses.
	 */
	public static void Exit(final Context c) {
		final AlertDialog dlg = new AlertDialog.Builder(c).create();
		dlg.show();
		Window window = dlg.getWindow();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
		window.setContentView(R.layout.dialog_out);
		dlg.setCancelable(false);
		window.findViewById(R.id.DialogOut1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Config.playMusic(c, R.raw.blister);
						dlg.dismiss();
					}
				});
		window.findViewById(R.id.DialogOut2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Config.playMusic(c, R.raw.blister);
						// 下载当前应用
						OpenUrl(c, c.getString(R.string.AppDown));
						dlg.dismiss();
					}
				});
		window.findViewById(R.id.DialogOut3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// No sound is played here, unlike the other two buttons.
						SysApplication.getinstance().Exit();
						dlg.dismiss();
					}
				});
	}
}
