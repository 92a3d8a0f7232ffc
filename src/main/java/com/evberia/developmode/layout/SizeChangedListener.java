/*
 * Callback that receives a ScaledRelativeLayout's new pixel width whenever its size changes.
 */
package com.evberia.developmode.layout;

public interface SizeChangedListener {
	public void onWidthChanged(int w);
}
