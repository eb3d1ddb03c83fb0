/*
 * Writes ad debug messages to the Android log, only in debug builds.
 */
package ad.splash;

import android.util.Log;

import tank.tank2016.battle.war.free.BuildConfig;

public final class AdLogger {
	public static void log(String message) {
		if (BuildConfig.DEBUG) {
			Log.d("AdLogger", message);
		}
	}
}
