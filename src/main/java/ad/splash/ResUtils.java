/*
 * Resolves resource ids by name in the context's own package by passing a type ("style" or
 * "drawable") to getIdentifier, which returns 0 when no such resource exists.
 */
package ad.splash;

import android.content.Context;

/**
 * Resource ids by name.
 */
public final class ResUtils {
	public static int styleId(Context context, String name) {
		return identifier(context, name, "style");
	}

	public static int drawableId(Context context, String name) {
		return identifier(context, name, "drawable");
	}

	public static int getResId(Context context, String name) {
		return drawableId(context, name);
	}

	private static int identifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
