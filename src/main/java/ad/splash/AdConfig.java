package ad.splash;

/**
 * The ad config of the delivered ad list.
 */
public final class AdConfig {
	/** "yyMMdd"; null or empty: the ad never expires. */
	public static String expireDate;
	/**
	 * "0" unless the config names one; SplashDialog picks its layout from it.
	 */
	public static String splashTheme;
	/**
	 * 101 unless the config names one; passed to ExitDialog as its type.
	 */
	public static int exitType;
	public static String moreLink;
}
