package ad.splash;

/**
 * The current ad of the delivered ad list: each field comes from the same-named key.
 */
public class SplashAd {
	public String id;
	public String title;
	public String debugName;
	public String imageUrl;
	/** The cached file of imageUrl. */
	public String imagePath;
	public String link;
	public int type;
	public String linkUrl;
	public String targetUrl;
	/**
	 * 0 when the key is absent; the tests show that 0 means no timed close.
	 */
	public int showSeconds;
}
