/*
 * Tells the owner of an exit box that the user chose to leave.
 */
package com.racergame.racer.ads.canvas.listener;

public interface OnExitListener {
	void onExitEvent();
}
