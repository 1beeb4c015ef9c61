/*
 * Package-private contract for setting a wheel picker's orientation.
 */
package com.galrolor.myview.wheel.view;

interface IWheelCrossPicker {

	public void setOrientation(int orientation);

}
