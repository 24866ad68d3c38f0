package com.fennevex.android.fennevex;

/**
 * Implemented by a tab's content activity; FennevexActivity calls it when the current tab is
 * touched again.
 */
public interface OnTabReselectListener {
	public void onTabReselect();
}
