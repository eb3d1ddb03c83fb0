package ad.splash;

import android.text.TextUtils;

public final class FeatureFlags {
	/** More is offered when the ad config names a moreLink. */
	public static boolean isMoreEnabled() {
		// Null and "" both turn More off.
		return !TextUtils.isEmpty(AdConfig.moreLink);
	}
}
