package ad.splash;

import android.app.Activity;

public final class SplashCache {
	/** A splash that the next plain layout shows instead of the current one. */
	public static SplashAd cachedSplash;
	/**
	 * Back presses on a splash shown shortly before this time are ignored.
	 */
	public static long lastShownTime;
	/** The activity that the confirm exit box finishes. */
	public static Activity activity;
}
