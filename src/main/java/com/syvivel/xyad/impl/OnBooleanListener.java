/*
 * Callback taking one boolean; BasePopupWindow passes one to each fade animation.
 */
package com.syvivel.xyad.impl;

public interface OnBooleanListener {
	public void onCallback(boolean b);
}
