package ad.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.racergame.racer.GameApplication;

public final class SplashTracker {
	/** Adds one to the splash click count kept in the app's preferences. */
	public static void trackClick() {
		SharedPreferences prefs = GameApplication.getInstance()
				.getSharedPreferences("splash_tracker", Context.MODE_PRIVATE);
		int clicks = prefs.getInt("clicks", 0) + 1;
		// apply() updates memory at once and writes to disk later, so a read right after sees the
		// new count.
		prefs.edit().putInt("clicks", clicks).apply();
		AdLogger.log("Splash clicks: " + clicks);
	}
}
