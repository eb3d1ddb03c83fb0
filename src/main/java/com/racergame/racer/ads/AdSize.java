package com.racergame.racer.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen facts for the ad layouts, read from the display metrics and configuration.
 */
public final class AdSize {
	public static boolean isTablet;
	public static boolean isSmallScreen;
	private static Resources resources;

	/**
	 * isTablet and isSmallScreen are snapshots taken here; the getters read the live
	 * configuration. After a configuration change, call this again to refresh the flags.
	 */
	public static void init(Context context) {
		resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// The narrower side in dp, so rotating does not change it; this matches the sw600dp
		// qualifier.
		isTablet = config.smallestScreenWidthDp >= 600;
		isSmallScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isLandscape() {
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Pixels per design unit: the display density. */
	public static float scale() {
		// Example: at density 2.0, 230 design units take 460 pixels.
		return resources.getDisplayMetrics().density;
	}

	public static float getScale() {
		return scale();
	}

	/** The screen width in pixels. */
	public static int getScreenWidth() {
		return resources.getDisplayMetrics().widthPixels;
	}
}
