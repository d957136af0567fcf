/*
 * Callback that receives a selected fragment's title, either as text or as an int.
 */
package com.velrarex.technex.listeners;

public interface ActionBarTitleListener {
	public void onFragmentSelected(CharSequence title);

	public void onFragmentSelected(int number);
}
