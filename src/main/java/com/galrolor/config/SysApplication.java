package com.galrolor.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that the exit dialog can close them all.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized SysApplication getinstance() {
		if (instance == null)
			instance = new SysApplication();
		return instance;
	}

	public void AddActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有页面
	public void Exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
