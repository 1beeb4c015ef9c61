/*
 * Contract for a scrolling wheel picker: the string items, how many show, the selected index,
 * spacing, text size and colours, an optional decor drawn over the list, and a change listener.
 */
package com.galrolor.myview.wheel.core;

import java.util.List;

public interface IWheelPicker {

	public void setData(List<String> data);

	public void setItemCount(int count);

	public void setItemIndex(int index);

	public void setItemSpace(int space);

	public void setTextSize(int textSize);

	public void setTextColor(int color);

	public void setCurrentTextColor(int color);

	public void setWheelDecor(boolean enable, AbstractWheelDecor decor);

	public void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener);

	public void clearCache();

}
