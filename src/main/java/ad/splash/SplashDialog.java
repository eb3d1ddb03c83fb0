/*
 * Shows a full-screen splash ad in a dialog. The constructor picks one of three layouts by theme,
 * device type, orientation and chance. Each layout finds the ad image in the bitmap cache, builds
 * its views and reports onAdReceive or onAdFailed to the SplashCallback. The image and link come
 * from the imageUrl and targetUrl passed in, or, when imageUrl is null, from a SplashAd that is
 * rejected once AdConfig.expireDate has passed. onCreate installs the layout, records the show
 * time in SplashCache and starts the auto-close timer if an ad was built. Every close path ends in
 * closeAd, which stops the shared Timer, tells the listener once and dismisses the dialog.
 */
package ad.splash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.racergame.racer.GameApplication;
import com.racergame.racer.ads.AdSize;
import com.racergame.racer.ads.canvas.listener.OnMoreListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashDialog extends Dialog {
	/**
	 * View handed to setContentView in onCreate; no layout method runs for theme "0", so it stays
	 * null then.
	 */
	private RelativeLayout contentLayout = null;
	/**
	 * Set only by the framed and featured layouts; onBackPressed treats null as the plain layout
	 * and closes at once.
	 */
	private RelativeLayout innerLayout = null;
	private SplashCallback listener;
	private OnMoreListener moreListener;
	/**
	 * Becomes true once a layout has found its cached image; onCreate starts the auto-close timer
	 * only when it is set.
	 */
	private boolean hasAd = false;
	/**
	 * Auto-close delay in seconds, 8 by default; a splash taken from the cache or application
	 * replaces it, and zero or less turns auto-close off.
	 */
	private int showSeconds = 8;
	/**
	 * Keeps onAdClosed to one call, because the timer, the close button and the back key can each
	 * reach closeAd.
	 */
	private boolean closedNotified = false;
	private String imageUrl;
	private String targetUrl;
	/**
	 * Click handlers read its targetUrl; the constructor fills it for an explicit image, the
	 * layout methods otherwise.
	 */
	private SplashAd currentSplash;
	/**
	 * One Timer shared by the auto close and the delayed close, so closeAd can cancel whichever is
	 * pending.
	 */
	private Timer timer;

	/**
	 * yyMMdd yields six-digit strings of equal length, so String.compareTo orders them by calendar
	 * within one century; the expiry checks depend on that. The instance is static and shared by
	 * all dialogs.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	public SplashDialog(Context context, String theme,
			OnMoreListener onMoreListener, SplashCallback listener,
			String imageUrl, String targetUrl) {
		super(context, ResUtils.styleId(context, "dialog_splash"));
		this.listener = listener;
		this.moreListener = onMoreListener;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		hasAd = false;
		if (imageUrl != null) {
			// An explicit splash: its clicks open targetUrl and it closes after the default time.
			currentSplash = new SplashAd();
			currentSplash.targetUrl = targetUrl;
			currentSplash.showSeconds = showSeconds;
		}
		// theme must not be null, or equalsIgnoreCase throws. "0" fails at once with no layout;
		// "1" gives tablets featured in landscape and framed in portrait, and phones plain; "2"
		// treats tablets the same but gives landscape phones featured and portrait phones a random
		// pick; any other value gives tablets framed and phones plain.
		if (theme.equalsIgnoreCase("0")) {
			this.listener.onAdFailed(null);
		} else if (theme.equalsIgnoreCase("1")) {
			if (AdSize.isTablet) {
				if (AdSize.isLandscape()) {
					contentLayout = createFeaturedLayout(context);
				} else {
					contentLayout = createFramedLayout(context);
				}
			} else {
				contentLayout = createPlainLayout(context);
			}
		} else if (theme.equalsIgnoreCase("2")) {
			if (AdSize.isTablet) {
				if (AdSize.isLandscape()) {
					contentLayout = createFeaturedLayout(context);
				} else {
					contentLayout = createFramedLayout(context);
				}
			} else {
				if (AdSize.isLandscape()) {
					contentLayout = createFeaturedLayout(context);
				} else {
					// Draws below 3000 out of 10000 choose plain, the rest framed: 2999 gives
					// plain, 3000 gives framed.
					int rnd = RandomUtils.nextInt(10000);
					if (rnd < 3000) {
						contentLayout = createPlainLayout(context);
					} else {
						contentLayout = createFramedLayout(context);
					}
				}
			}
		} else {
			if (AdSize.isTablet) {
				contentLayout = createFramedLayout(context);
			} else {
				contentLayout = createPlainLayout(context);
			}
		}
		// Cleared after the layout method has read it, so the next dialog's plain layout takes its
		// splash from GameApplication instead.
		SplashCache.cachedSplash = null;
	}

	/**
	 * Uses the ad image as the whole background, with a badge and a close button on top. On any
	 * failure or exception it reports onAdFailed and still returns the layout, which may be empty.
	 */
	private RelativeLayout createPlainLayout(final Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		try {
			final String link;
			final String imagePath;
			if (imageUrl == null) {
				// Only this layout checks SplashCache.cachedSplash before asking the application.
				if (SplashCache.cachedSplash == null) {
					currentSplash = GameApplication.getInstance()
							.currentSplash();
				} else {
					currentSplash = SplashCache.cachedSplash;
				}
				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				// expired
				String curDate = dateFormat.format(new Date());
				// A null or empty expireDate never expires. On the expiry day itself compareTo
				// returns 0, so the ad still shows; from the day after it fails.
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& curDate.compareTo(AdConfig.expireDate) > 0) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				String path = null;
				if (null != currentSplash && currentSplash.imageUrl != null) {
					// The cache name hashes only the part after the last slash: "a/b/pic.png" has
					// lastSlash 3, so "pic.png" is hashed. With no slash, or only one at index 0,
					// the whole URL is hashed. A negative hashCode gives a name such as "img--42".
					String picName = "img-"
							+ String.valueOf(currentSplash.imageUrl.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
					int lastSlash = currentSplash.imageUrl.lastIndexOf('/');
					if (lastSlash > 0) {
						String fullName = currentSplash.imageUrl
								.substring(lastSlash + 1);
						picName = "img-" + String.valueOf(fullName.hashCode());
						path = GameApplication.BITMAPCACHE + File.separator
								+ picName;
					}
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				// The image must already be in the cache; nothing is downloaded here, and a
				// missing file fails the ad.
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = currentSplash.linkUrl;
			} else {
				// An explicit image uses the same naming rule as a cached splash.
				String picName = "img-" + String.valueOf(imageUrl.hashCode());
				String path = GameApplication.BITMAPCACHE + File.separator
						+ picName;
				int lastSlash = imageUrl.lastIndexOf('/');
				if (lastSlash > 0) {
					String fullName = imageUrl.substring(lastSlash + 1);
					picName = "img-" + String.valueOf(fullName.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = targetUrl;
			}
			// For an explicit image, currentSplash comes from the constructor with the default 8,
			// so showSeconds keeps that value.
			showSeconds = currentSplash.showSeconds;
			hasAd = true;
			if (AdSize.isLandscape()) {
				// If decodeFile cannot decode the file it returns null, getWidth then throws, and
				// the catch reports failure.
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				int w = bm.getWidth();
				int h = bm.getHeight();
				Matrix mx = new Matrix();
				mx.postScale(1, 1);
				// In landscape the image is turned by -90 degrees before it becomes the
				// background; the badge below is turned the same way.
				mx.postRotate(-90);
				Bitmap bitAfter = Bitmap.createBitmap(bm, 0, 0, w, h, mx, true);
				relativeLayout.setBackgroundDrawable(new BitmapDrawable(
						bitAfter));
			} else {
				relativeLayout.setBackgroundDrawable(new BitmapDrawable(
						BitmapFactory.decodeFile(imagePath)));
			}
			// The whole background is clickable; it opens link, passing the splash's targetUrl as
			// well, and records the click.
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdUtils.openTarget(context, link,
							currentSplash.targetUrl);
					SplashTracker.trackClick();
				}
			});

			LayoutParams relativeParamsNew = new LayoutParams(
					(int) (70 * AdSize.scale()), (int) (70 * AdSize.scale()));
			ImageView imgNew = new ImageView(context);
			if (!AdSize.isLandscape()) {
				relativeParamsNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relativeLayout.addView(imgNew, relativeParamsNew);
				// Values 0, 1 and 2 pick one of three badge drawables.
				int rndNewHot = RandomUtils.nextInt(3);
				switch (rndNewHot) {
				case 0:
					imgNew.setBackgroundResource(ResUtils.drawableId(context,
							"racergame_dialog_new"));
					break;
				case 1:
					imgNew.setBackgroundResource(ResUtils.drawableId(context,
							"racergame_dialog_hot"));
					break;
				case 2:
					imgNew.setBackgroundResource(ResUtils.drawableId(context,
							"racergame_dialog_free"));
					break;
				}
			} else {
				// The landscape badge sits at the left and is drawn as a rotated bitmap. The
				// resource must be a BitmapDrawable, or the cast throws and the catch reports
				// failure.
				Matrix matrix = new Matrix();
				matrix.postScale(1, 1);
				matrix.postRotate(-90);
				String drawableName = null;
				relativeParamsNew.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeLayout.addView(imgNew, relativeParamsNew);
				int rndNewHot = RandomUtils.nextInt(3);
				switch (rndNewHot) {
				case 0:
					drawableName = "racergame_dialog_new";
					break;
				case 1:
					drawableName = "racergame_dialog_hot";
					break;
				case 2:
					drawableName = "racergame_dialog_free";
					break;
				}
				Drawable drawable = GameApplication.getInstance()
						.getResources()
						.getDrawable(ResUtils.drawableId(context, drawableName));
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				Bitmap bitMap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				imgNew.setImageBitmap(bitMap);
			}

			LayoutParams closeParams = new LayoutParams(
					(int) (30 * AdSize.scale()), (int) (30 * AdSize.scale()));
			// In portrait the close button sits top-left. In landscape it sits bottom-left, since
			// RelativeLayout places children at the left unless told otherwise.
			if (!AdSize.isLandscape()) {
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			ImageButton ibtnClose = new ImageButton(context);
			// The suffix 0 to 3 chooses one of four close drawables.
			ibtnClose.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_btn_x_" + RandomUtils.nextInt(4)));
			relativeLayout.addView(ibtnClose, closeParams);
			ibtnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The plain layout closes at once, with no animation.
					closeAd();
				}
			});
			// Reported only after every view has been built; an exception before this point
			// reports failure instead.
			listener.onAdReceive();
		} catch (Exception ex) {
			listener.onAdFailed(null);
		}
		return relativeLayout;
	}

	/**
	 * Puts the image in a frame inset from a dimmed backdrop, with a badge and a close button.
	 * Unlike the plain layout it never reads SplashCache.cachedSplash.
	 */
	private RelativeLayout createFramedLayout(Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		try {
			final String link;
			final String imagePath;
			if (imageUrl == null) {
				currentSplash = GameApplication.getInstance()
						.currentSplash();
				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				AdLogger.log("Show Self:" + currentSplash.debugName);
				// expired
				String curDate = dateFormat.format(new Date());
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& curDate.compareTo(AdConfig.expireDate) > 0) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				String path = null;
				if (null != currentSplash && currentSplash.imageUrl != null) {
					String picName = "img-"
							+ String.valueOf(currentSplash.imageUrl.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
					int lastSlash = currentSplash.imageUrl.lastIndexOf('/');
					if (lastSlash > 0) {
						String fullName = currentSplash.imageUrl
								.substring(lastSlash + 1);
						picName = "img-" + String.valueOf(fullName.hashCode());
						path = GameApplication.BITMAPCACHE + File.separator
								+ picName;
					}
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = currentSplash.linkUrl;
				// Only the cached-splash branch changes showSeconds; an explicit image keeps the
				// default 8.
				showSeconds = currentSplash.showSeconds;
			} else {
				String picName = "img-" + String.valueOf(imageUrl.hashCode());
				String path = GameApplication.BITMAPCACHE + File.separator
						+ picName;
				int lastSlash = imageUrl.lastIndexOf('/');
				if (lastSlash > 0) {
					String fullName = imageUrl.substring(lastSlash + 1);
					picName = "img-" + String.valueOf(fullName.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = targetUrl;
			}
			// ARGB value: black at about half opacity, dimming the screen behind the frame.
			relativeLayout.setBackgroundColor(0x80000000);

			LayoutParams contentParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			innerLayout = new RelativeLayout(context);
			relativeLayout.addView(innerLayout, contentParams);

			LayoutParams frameParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Margins in scaled units: tablets inset 90 at the sides and 81 at top and bottom,
			// phones 15 and 27.
			if (AdSize.isTablet) {
				frameParams.setMargins((int) (90 * AdSize.scale()),
						(int) (81 * AdSize.scale()),
						(int) (90 * AdSize.scale()),
						(int) (81 * AdSize.scale()));
			} else {
				frameParams.setMargins((int) (15 * AdSize.scale()),
						(int) (27 * AdSize.scale()),
						(int) (15 * AdSize.scale()),
						(int) (27 * AdSize.scale()));
			}
			RelativeLayout frame = new RelativeLayout(context);
			// Picks one of six frame drawables, suffixes 0 to 5.
			int rnd = RandomUtils.nextInt(6);
			frame.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_dialog_frame_" + rnd));
			innerLayout.addView(frame, frameParams);

			LayoutParams imageParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ImageView imageContent = new ImageView(context);
			frame.addView(imageContent, imageParams);

			// View.setBackground exists from API 16; older versions fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imageContent.setBackground(AdUtils.bitmapToDrawable(BitmapFactory.decodeFile(imagePath)));
			} else {
				imageContent.setBackgroundDrawable(new BitmapDrawable(
						BitmapFactory.decodeFile(imagePath)));
			}
			imageContent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdUtils.openTarget(context, link,
							currentSplash.targetUrl);
					SplashTracker.trackClick();
				}
			});

			LayoutParams relativeParamsNew = new LayoutParams(
					(int) (70 * AdSize.scale()), (int) (70 * AdSize.scale()));
			relativeParamsNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView imgNew = new ImageView(context);
			frame.addView(imgNew, relativeParamsNew);
			int rndNewHot = RandomUtils.nextInt(3);
			switch (rndNewHot) {
			case 0:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_new"));
				break;
			case 1:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_hot"));
				break;
			case 2:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_free"));
				break;
			}

			ImageButton ibtnClose = new ImageButton(context);
			int rndClose = RandomUtils.nextInt(4);
			ibtnClose.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_btn_x_" + rndClose));
			LayoutParams closeParams = new LayoutParams(
					(int) (30 * AdSize.scale()), (int) (30 * AdSize.scale()));
			// Six close-button spots: even cases align right, odd cases left, each with its own
			// margins.
			int rndClosePos = RandomUtils.nextInt(6);
			switch (rndClosePos) {
			case 0:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParams.setMargins(0, (int) (20 * AdSize.scale()),
						(int) (10 * AdSize.scale()), 0);
				break;
			case 1:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				closeParams.setMargins(10, (int) (20 * AdSize.scale()), 0,
						0);
				break;
			case 2:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParams.setMargins(0, 0, 0, 0);
				break;
			case 3:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				closeParams.setMargins(0, 0, 0, 0);
				break;
			case 4:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParams.setMargins(0, (int) (5 * AdSize.scale()),
						(int) (5 * AdSize.scale()), 0);
				break;
			case 5:
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				closeParams.setMargins((int) (5 * AdSize.scale()),
						(int) (5 * AdSize.scale()), 0, 0);
				break;
			}
			// Added to innerLayout rather than the frame, so the zoom-out started on innerLayout
			// moves the button along with the frame.
			innerLayout.addView(ibtnClose, closeParams);
			ibtnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On API 20 and lower the button zooms out and closes after the delay; newer
					// versions close at once.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
						innerLayout.startAnimation(new ZoomOutAnimation());
						scheduleDelayedClose();
					} else {
						closeAd();
					}
				}
			});

			hasAd = true;
			listener.onAdReceive();
		} catch (Exception ex) {
			listener.onAdFailed(null);
		}
		// Runs even after a failure. On API 20 and lower, an even clock millisecond plays a
		// zoom-in as the dialog opens.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			if (System.currentTimeMillis() % 2 == 0) {
				relativeLayout.startAnimation(new ZoomInAnimation());
			}
		}
		return relativeLayout;
	}

	/**
	 * Places the framed image and a text column side by side in a centred card, with a title, a
	 * random tagline, stars, a Get button and an optional More button. The title is the splash's
	 * title, or "Featured Game" for an explicit image.
	 */
	private RelativeLayout createFeaturedLayout(final Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		try {
			final String link;
			final String imagePath;
			String gameName = "Featured Game";
			if (imageUrl == null) {
				currentSplash = GameApplication.getInstance().currentSplash();
				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				// expired
				String curDate = dateFormat.format(new Date());
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& curDate.compareTo(AdConfig.expireDate) > 0) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				String path = null;
				if (null != currentSplash && currentSplash.imageUrl != null) {
					String picName = "img-"
							+ String.valueOf(currentSplash.imageUrl.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
					int lastSlash = currentSplash.imageUrl.lastIndexOf('/');
					if (lastSlash > 0) {
						String fullName = currentSplash.imageUrl
								.substring(lastSlash + 1);
						picName = "img-" + String.valueOf(fullName.hashCode());
						path = GameApplication.BITMAPCACHE + File.separator
								+ picName;
					}
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = currentSplash.linkUrl;
				gameName = currentSplash.title;
				showSeconds = currentSplash.showSeconds;
			} else {
				String picName = "img-" + String.valueOf(imageUrl.hashCode());
				String path = GameApplication.BITMAPCACHE + File.separator
						+ picName;
				int lastSlash = imageUrl.lastIndexOf('/');
				if (lastSlash > 0) {
					String fullName = imageUrl.substring(lastSlash + 1);
					picName = "img-" + String.valueOf(fullName.hashCode());
					path = GameApplication.BITMAPCACHE + File.separator
							+ picName;
				}
				if (TextUtils.isEmpty(path)) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				File file = new File(path);
				if (!file.exists()) {
					listener.onAdFailed(null);
					return relativeLayout;
				}
				imagePath = path;
				link = targetUrl;
			}
			// ARGB value: a dark grey that is mostly opaque, behind the card.
			relativeLayout.setBackgroundColor(0xD5303030);

			LayoutParams contentParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			innerLayout = new RelativeLayout(context);
			relativeLayout.addView(innerLayout, contentParams);

			// The card wraps its two children in width and is centred horizontally.
			LayoutParams cardParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			LinearLayout cardLayout = new LinearLayout(context);
			cardLayout.setGravity(Gravity.CENTER);
			cardLayout.setOrientation(LinearLayout.HORIZONTAL);
			innerLayout.addView(cardLayout, cardParams);

			double gameProportion = 8.0 / 15;
			// The image column takes 8/15 of the screen width. The text column takes 7/8 of
			// that, for example 800 and 700 for a width of 1500, so both fill the width.
			int gameLayoutWidth = (int) (gameProportion * AdSize.getScreenWidth());
			LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
					gameLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout frame = new RelativeLayout(context);
			int rnd = RandomUtils.nextInt(6);
			frame.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_dialog_frame_" + rnd));
			cardLayout.addView(frame, frameParams);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ImageView imageContent = new ImageView(context);
			frame.addView(imageContent, imageParams);
			imageContent.setBackgroundDrawable(new BitmapDrawable(
					BitmapFactory.decodeFile(imagePath)));
			imageContent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdUtils.openTarget(context, link,
							currentSplash.targetUrl);
					SplashTracker.trackClick();
				}
			});

			// The badge here is 45 units square, smaller than the 70 in the other layouts.
			LayoutParams relativeParamsNew = new LayoutParams(
					(int) (45 * AdSize.scale()), (int) (45 * AdSize.scale()));
			relativeParamsNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView imgNew = new ImageView(context);
			frame.addView(imgNew, relativeParamsNew);
			int rndNewHot = RandomUtils.nextInt(3);
			switch (rndNewHot) {
			case 0:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_new"));
				break;
			case 1:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_hot"));
				break;
			case 2:
				imgNew.setBackgroundResource(ResUtils.drawableId(context,
						"racergame_dialog_free"));
				break;
			}

			LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(
					gameLayoutWidth * 7 / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout textColumn = new LinearLayout(context);
			textColumn.setGravity(Gravity.CENTER);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			cardLayout.addView(textColumn, textColumnParams);

			TextView titleText = new TextView(context);
			titleText.setText(gameName);
			titleText.setTextColor(Color.WHITE);
			titleText.setTextSize(22f);
			titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			titleText.setGravity(Gravity.CENTER);
			textColumn.addView(titleText);

			LinearLayout.LayoutParams taglineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			taglineParams.setMargins(0, (int) (10 * AdSize.scale()), 0, 0);
			TextView taglineText = new TextView(context);
			// Picks one of three fixed taglines.
			int rndContent = RandomUtils.nextInt(3);
			switch (rndContent) {
			case 0:
				taglineText.setText("Come on,play with your friends!!");
				break;
			case 1:
				taglineText.setText("Wow,can you break the record?");
				break;
			case 2:
				taglineText.setText("Oh,Your friends break a new record!!");
				break;
			}
			taglineText.setTextColor(Color.WHITE);
			taglineText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			taglineText.setTextSize(14f);
			taglineText.setGravity(Gravity.CENTER);
			textColumn.addView(taglineText, taglineParams);

			ImageView stars = new ImageView(context);
			stars.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_dialog_stars"));
			// Shares taglineParams with the tagline, so the stars get the same 10-unit top margin.
			textColumn.addView(stars, taglineParams);

			LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonsParams.setMargins(0, (int) (35 * AdSize.scale()), 0, 0);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.CENTER);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			textColumn.addView(buttons, buttonsParams);

			ImageButton ibtnPlay = new ImageButton(context);
			ibtnPlay.setImageResource(ResUtils.drawableId(context,
					"racergame_btns_get"));
			ibtnPlay.setBackgroundColor(Color.TRANSPARENT);
			buttons.addView(ibtnPlay);
			// The More button exists only when the feature flag allows it; a click goes to
			// moreListener only if one was given.
			if (FeatureFlags.isMoreEnabled()) {
				ImageButton ibtnMore = new ImageButton(context);
				ibtnMore.setImageResource(ResUtils.drawableId(context,
						"racergame_btns_more"));
				ibtnMore.setBackgroundColor(Color.TRANSPARENT);
				buttons.addView(ibtnMore);
				ibtnMore.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (moreListener != null) {
							moreListener.onMoreClick();
						}
					}
				});
			}

			ImageButton ibtnClose = new ImageButton(context);
			ibtnClose.setBackgroundResource(ResUtils.drawableId(context,
					"racergame_btn_x_" + RandomUtils.nextInt(4)));
			LayoutParams closeParams = new LayoutParams(
					(int) (30 * AdSize.scale()), (int) (30 * AdSize.scale()));
			// The close button sits top-right in innerLayout, outside the card.
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			innerLayout.addView(ibtnClose, closeParams);

			// Get opens the same target as a click on the image.
			ibtnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdUtils.openTarget(context, link,
							currentSplash.targetUrl);
					SplashTracker.trackClick();
				}
			});

			ibtnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// No SDK check here: an even millisecond gives a delayed close, and a second
					// clock read decides whether it animates; an odd millisecond closes at once.
					if (System.currentTimeMillis() % 2 == 0) {
						if (System.currentTimeMillis() % 2 == 0) {
							innerLayout.startAnimation(new ZoomOutAnimation());
						}
						scheduleDelayedClose();
					} else {
						closeAd();
					}
				}
			});

			hasAd = true;
			listener.onAdReceive();
		} catch (Exception ex) {
			listener.onAdFailed(null);
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			if (System.currentTimeMillis() % 2 == 0) {
				relativeLayout.startAnimation(new ZoomInAnimation());
			}
		}
		return relativeLayout;
	}

	/**
	 * Called from onCreate only when hasAd is true. A showSeconds of zero or less schedules
	 * nothing, and the dialog stays until the user closes it.
	 */
	public void scheduleAutoClose() {
		if (showSeconds > 0) {
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						closeAd();
					} catch (Exception e) {
					}
				}
			};
			timer = new Timer();
			// showSeconds is in seconds and Timer takes milliseconds, so 8 becomes 8000 ms. Each
			// call creates a new Timer thread, so closeAd runs on that thread, not the UI thread.
			// closeAd cancels the timer, which ends its thread.
			timer.schedule(task, showSeconds * 1000);
		}
	}

	/**
	 * Used by close paths that start a zoom-out; it gives that animation 700 ms before closeAd
	 * runs.
	 */
	public void scheduleDelayedClose() {
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					closeAd();
				} catch (Exception e) {
				}
			}
		};
		// The delayed close replaces a pending auto-close, whose thread ends here.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(task, 700);
	}

	/**
	 * Every close path ends here. Cancelling the timer stops any pending auto or delayed close
	 * from running again. dismiss is called every time, even when the listener was already told.
	 */
	public void closeAd() {
		if (timer != null) {
			timer.cancel();
		}
		if (!closedNotified) {
			listener.onAdClosed();
			closedNotified = true;
		}
		dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (System.currentTimeMillis() - SplashCache.lastShownTime < RandomUtils
					.nextInt(2000) + 1000) {
				handled = false;
				break;
			} else {
				// -1 marks the window as over, so the time difference is always large and later
				// presses pass.
				SplashCache.lastShownTime = -1;
			}
			// falls through to the default handling
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		if (innerLayout == null) {
			closeAd();
		} else {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				if (System.currentTimeMillis() % 2 == 0) {
					innerLayout.startAnimation(new ZoomOutAnimation());
				}
				scheduleDelayedClose();
			} else {
				closeAd();
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(contentLayout, layoutParams);
		// The back-key window in dispatchKeyEvent counts from this time.
		SplashCache.lastShownTime = System.currentTimeMillis();
		if (hasAd) {
			scheduleAutoClose();
		}
	}
}
