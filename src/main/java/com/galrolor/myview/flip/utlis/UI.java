package com.galrolor.myview.flip.utlis;

import android.app.Activity;
import android.view.View;

/**
 * findViewById for an activity or a view.
 */
public class UI {
	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static View findViewById(View view, int id) {
		return view.findViewById(id);
	}
}
