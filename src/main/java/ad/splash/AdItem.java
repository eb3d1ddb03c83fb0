package ad.splash;

/**
 * One game of the "more games" exit box.
 */
public class AdItem {
	public String title;
	public String subtitle;
	public String imageUrl;
	public String link;
	/**
	 * 0 when the entry has no "type"; for AdUtils.openAd, 1 means link is a market package.
	 */
	public int type;
}
