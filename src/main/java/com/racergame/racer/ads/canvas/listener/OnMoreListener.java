/*
 * Tells the owner that the user asked for more games.
 */
package com.racergame.racer.ads.canvas.listener;

public interface OnMoreListener {
	void onMoreClick();
}
