/*
 * Tells the owner of an exit box that the user cancelled leaving.
 */
package com.racergame.racer.ads.canvas.listener;

public interface OnNoListener {
	void onCancelEvent();
}
