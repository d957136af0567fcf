package com.velrarex.technex.utils;

/**
 * Holds a tab's title, indicator color and the two icons for its normal and pressed states.
 */
public class ActionBarTabItem {
	private CharSequence mTitle;
	private int mIndicatorColor;
	private int mNormalIcon;
	private int mPressedIcon;

	public ActionBarTabItem(CharSequence title, int indicatorColor,
			int normalIcon, int pressedIcon) {
		mTitle = title;
		mIndicatorColor = indicatorColor;
		mNormalIcon = normalIcon;
		mPressedIcon = pressedIcon;
	}

	/**
	 * Icon-only item. The title stays null and the indicator color stays 0.
	 */
	public ActionBarTabItem(int normalIcon, int pressedIcon) {
		mNormalIcon = normalIcon;
		mPressedIcon = pressedIcon;
	}

	/**
	 * Retrieve the current title of the item.
	 * 
	 * @return The title of the item. If no title has been assigned, returns
	 *         null.
	 */
	public CharSequence getTitle() {
		return mTitle;
	}

	/**
	 * Retrieve the current indicator color of the item
	 * 
	 * @return The indicator color of the item.
	 */
	public int getIndicatorColor() {
		return mIndicatorColor;
	}

	public int getNormalIcon() {
		return mNormalIcon;
	}

	public int getPressedIcon() {
		return mPressedIcon;
	}
}
