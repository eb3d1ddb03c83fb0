package ad.splash;

import com.racergame.racer.GameApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The ad list that the ad service's download leaves in BITMAPCACHE as ads.json: the ad config,
 * the current ad and the items of the "more games" box.
 */
public final class AdRepository {
	/**
	 * Null when ads.json is missing or has no "current" object.
	 */
	private static SplashAd current;
	/**
	 * The live list, not a copy; callers that remove items change what later boxes show.
	 */
	private static List<AdItem> items = new ArrayList<AdItem>();

	/** Loads ads.json; without it there is no current ad and no item. */
	public static void load() {
		// Every field is reset first, so a missing file leaves the defaults and not the previous
		// list's values.
		current = null;
		items = new ArrayList<AdItem>();
		AdConfig.expireDate = null;
		AdConfig.splashTheme = "0";
		AdConfig.exitType = 101;
		AdConfig.moreLink = null;
		File file = new File(GameApplication.BITMAPCACHE, "ads.json");
		if (!file.exists()) {
			return;
		}
		try (Scanner scanner = new Scanner(file, "UTF-8")) {
			// With "\A" as the delimiter, next() returns the whole file as one token.
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			JSONObject config = json.optJSONObject("config");
			// Config is read before the ad and items, so a parse error later in the file keeps the
			// config read so far.
			if (config != null) {
				AdConfig.expireDate = config.optString("expireDate", null);
				AdConfig.splashTheme = config.optString("splashTheme", AdConfig.splashTheme);
				AdConfig.exitType = config.optInt("exitType", AdConfig.exitType);
				AdConfig.moreLink = config.optString("moreLink", null);
			}
			JSONObject ad = json.optJSONObject("current");
			if (ad != null) {
				current = new SplashAd();
				current.id = ad.optString("id", null);
				current.title = ad.optString("title", null);
				current.debugName = ad.optString("debugName", null);
				current.imageUrl = ad.optString("imageUrl", null);
				// Same rule as the download, so the image is found by URL alone; a null imageUrl
				// gives a null path.
				current.imagePath = cachePath(current.imageUrl);
				current.link = ad.optString("link", null);
				// optInt without a fallback gives 0 for a missing key, as do type and showSeconds.
				current.type = ad.optInt("type");
				current.linkUrl = ad.optString("linkUrl", null);
				current.targetUrl = ad.optString("targetUrl", null);
				current.showSeconds = ad.optInt("showSeconds");
			}
			JSONArray list = json.optJSONArray("items");
			// No "items" array leaves the list empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				// A non-object entry throws JSONException; items added before it are kept.
				JSONObject entry = list.getJSONObject(i);
				AdItem item = new AdItem();
				item.title = entry.optString("title", null);
				item.subtitle = entry.optString("subtitle", null);
				item.imageUrl = entry.optString("imageUrl", null);
				item.link = entry.optString("link", null);
				item.type = entry.optInt("type");
				items.add(item);
			}
		} catch (IOException | JSONException e) {
			// Only logged: the fields keep whatever was parsed before the failure.
			AdLogger.log("Bad ad list: " + e);
		}
	}

	/**
	 * Where the download caches the image of url: "img-" + the hashCode of the text after its last
	 * '/', or of the whole url when there is no '/' past index 0.
	 */
	public static String cachePath(String url) {
		if (url == null) {
			return null;
		}
		int slash = url.lastIndexOf('/');
		String name = slash > 0 ? url.substring(slash + 1) : url;
		return GameApplication.BITMAPCACHE + File.separator + "img-" + name.hashCode();
	}

	public static SplashAd current() {
		return current;
	}

	public static List<AdItem> getItems() {
		return items;
	}
}
