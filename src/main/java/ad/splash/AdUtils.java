package ad.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.racergame.racer.GameApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdUtils {
	/** Opens link, or targetUrl when link is empty. */
	public static void openTarget(Context context, String link, String targetUrl) {
		// Null and "" both count as empty.
		view(context, TextUtils.isEmpty(link) ? targetUrl : link);
	}

	/** Type 1: link is an app's package, opened in the market; any other type: link is a URL. */
	public static void openAd(Context context, String link, int type) {
		view(context, type == 1 ? "market://details?id=" + link : link);
	}

	public static void openAd(Context context, String link, int type, String id) {
		AdLogger.log("Open ad " + id);
		openAd(context, link, type);
	}

	private static void view(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Required to start an activity from a context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// Uses the application's resources, so the drawable takes the app's display density.
		return new BitmapDrawable(GameApplication.getInstance().getResources(), bitmap);
	}

	/** count distinct indexes from min to max inclusive, in random order. */
	public static int[] pickIndexes(int min, int max, int count) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] picked = new int[count];
		for (int i = 0; i < count; i++) {
			picked[i] = all.get(i);
		}
		return picked;
	}

	/** The image cached under key in BITMAPCACHE, or null. */
	public static Bitmap loadCachedBitmap(String key) {
		return BitmapFactory.decodeFile(GameApplication.BITMAPCACHE + File.separator + key);
	}
}
