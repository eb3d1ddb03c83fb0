/*
 * Robolectric tests of SplashDialog against the sample delivery, using a recorder as both callback
 * and more listener. Each test reloads the ad list and zeroes showSeconds, so dialogs stay open
 * until closed unless a test sets a time. The tests cover which layout (plain, framed or featured)
 * a theme and screen choose, told apart by the content background. They also cover what the image,
 * get and more buttons open, click counting, closing by button, timer and back, and failure when
 * the ad or image is missing or the date has expired.
 */
package ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.racergame.racer.GameApplication;
import com.racergame.racer.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashDialogTest {
	/** Phone portrait, tablet portrait, tablet landscape: theme "1" builds plain, framed, featured there. */
	private static final String[] SCREENS = {"port", "sw600dp-port", "sw600dp-land"};
	private Activity activity;
	private Delivery.Recorder recorder = new Delivery.Recorder();

	@Before
	public void deliver() throws Exception {
		Delivery.deliver(Delivery.SAMPLE);
		AdRepository.load();
		// With 0 a shown dialog stays open; the timing test raises it to 1.
		AdRepository.current().showSeconds = 0;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void screen(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// AdSize works out isTablet and isSmallScreen only in init, so init must run again after
		// each change of qualifiers.
		AdSize.init(RuntimeEnvironment.getApplication());
	}

	private SplashDialog show(String theme, String imageUrl, String targetUrl) {
		// A new recorder for each dialog lets a test check one dialog's calls on their own.
		recorder = new Delivery.Recorder();
		SplashDialog dialog = new SplashDialog(activity, theme, recorder, recorder, imageUrl, targetUrl);
		dialog.show();
		// Idling runs whatever showing posted to the main looper.
		idle();
		return dialog;
	}

	private SplashDialog show(String theme) {
		return show(theme, null, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String layout(Dialog dialog) {
		Drawable background = Delivery.content(dialog).getBackground();
		if (background instanceof BitmapDrawable) {
			return "plain";
		}
		int color = ((ColorDrawable) background).getColor();
		// A bitmap background means plain; otherwise the colour decides: half-transparent black
		// 0x80000000 is framed, 0xD5303030 is featured.
		return color == 0x80000000 ? "framed" : color == 0xD5303030 ? "featured" : "other";
	}

	/** The ad image: the first view, in layout order, that reacts to a click. */
	private static View image(View view) {
		// Depth-first, so the first clickable view in layout order is returned.
		if (view.hasOnClickListeners()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = image(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void currentAdSplashIsReceivedAndShowsItsImage() {
		SplashDialog dialog = show("1");
		assertEquals(List.of("receive"), recorder.calls);
		assertTrue(dialog.isShowing());
		// On the default phone screen theme "1" is plain, and the current ad's cached image is the
		// content background.
		assertEquals(0xFF00695C, ((BitmapDrawable) Delivery.content(dialog).getBackground()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void explicitImageIsReceivedAndOpensItsTargetInEveryLayout() {
		for (String screen : SCREENS) {
			screen(screen);
			// The image is looked up under the cache rule by "tank_poster.png", the text after the
			// last '/', which matches the name the delivery copied. Its click opens targetUrl.
			SplashDialog dialog = show("1", "https://cdn.example.com/x/tank_poster.png", "https://example.com/get");
			assertEquals(screen, List.of("receive"), recorder.calls);
			image(Delivery.content(dialog)).performClick();
			assertEquals(screen, "https://example.com/get", Delivery.opened());
		}
	}

	@Test
	public void imageClickOpensLinkAndCountsAndCloseButtonCloses() {
		SplashDialog dialog = show("1");
		image(Delivery.content(dialog)).performClick();
		assertEquals("https://example.com/tank-battle", Delivery.opened());
		// One image click leaves the stored click count at 1.
		assertEquals(1, GameApplication.getInstance().getSharedPreferences("splash_tracker", 0).getInt("clicks", 0));
		Delivery.closeButton(Delivery.content(dialog)).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("receive", "closed"), recorder.calls);
	}

	@Test
	public void layoutFollowsThemeAndScreen() {
		// Theme "1": plain on phones, framed on tablet portrait, featured on tablet landscape.
		// Theme "2" is featured in landscape. An unknown theme is plain on phones but framed on
		// tablet landscape.
		String[][] cases = {{"port", "1", "plain"}, {"land", "1", "plain"}, {"sw600dp-port", "1", "framed"},
				{"sw600dp-land", "1", "featured"}, {"land", "2", "featured"}, {"sw600dp-port", "2", "framed"},
				{"sw600dp-land", "2", "featured"}, {"port", "x", "plain"}, {"land", "x", "plain"},
				{"sw600dp-land", "x", "framed"}};
		for (String[] c : cases) {
			screen(c[0]);
			assertEquals(c[0] + " theme " + c[1], c[2], layout(show(c[1])));
			assertEquals(List.of("receive"), recorder.calls);
		}
		screen("port");
		Set<String> seen = new HashSet<String>();
		// Theme "2" on a portrait phone picks plain or framed at random; 60 builds are expected to
		// show both.
		for (int i = 0; i < 60; i++) {
			seen.add(layout(show("2")));
		}
		assertEquals(Set.of("plain", "framed"), seen);
		// Theme "0" fails inside the constructor without any show. The recorder still holds the
		// receive from the last show("2").
		new SplashDialog(activity, "0", recorder, recorder, null, null);
		assertEquals(List.of("receive", "failed"), recorder.calls);
	}

	@Test
	public void failsWithoutAdOrCachedImageOrAfterExpiry() throws Exception {
		// An expiry equal to today's yyMMdd still shows the ad, so it only counts as expired after
		// that day; "200101" is past and fails.
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		for (String screen : SCREENS) {
			screen(screen);
			AdConfig.expireDate = today;
			show("1");
			assertEquals(screen, List.of("receive"), recorder.calls);
			AdConfig.expireDate = "200101";
			show("1");
			assertEquals(screen, List.of("failed"), recorder.calls);
			AdConfig.expireDate = null;
			// With the cached image deleted the splash fails even though the ad is still listed.
			new File(AdRepository.current().imagePath).delete();
			show("1");
			assertEquals(screen, List.of("failed"), recorder.calls);
			// Without ads.json, load leaves no current ad and the constructor fails. The recorder
			// still holds the failed from the previous show.
			new File(GameApplication.BITMAPCACHE, "ads.json").delete();
			AdRepository.load();
			new SplashDialog(activity, "1", recorder, recorder, null, null);
			assertEquals(screen, List.of("failed", "failed"), recorder.calls);
			// Copies the files back and reloads, so the next screen starts from the full sample.
			deliver();
		}
	}

	@Test
	public void closesByItselfAfterShowSecondsAndReportsClosedOnce() throws Exception {
		// Each dialog built while this is 1 sets a one-second timer.
		AdRepository.current().showSeconds = 1;
		SplashDialog closedByHand = show("1");
		Delivery.Recorder byHand = recorder;
		// Closing by hand before the timer fires must not report closed a second time when it
		// does.
		Delivery.closeButton(Delivery.content(closedByHand)).performClick();
		SplashDialog[] timed = new SplashDialog[SCREENS.length];
		for (int i = 0; i < SCREENS.length; i++) {
			screen(SCREENS[i]);
			timed[i] = show("1");
		}
		AdRepository.current().showSeconds = 0;
		SplashDialog untimed = show("1");
		// A real sleep lets the one-second timers pass; idling then runs what they posted.
		Thread.sleep(1600);
		idle();
		for (SplashDialog dialog : timed) {
			assertFalse(dialog.isShowing());
		}
		// With showSeconds 0 no timer is set, so this dialog stays open.
		assertTrue(untimed.isShowing());
		assertEquals(List.of("receive", "closed"), byHand.calls);
	}

	@Test
	public void backIsIgnoredRightAfterShowingThenCloses() {
		SplashDialog dialog = show("1");
		// A back press right after showing is ignored. Moving lastShownTime 3 s back makes the
		// next press close the dialog.
		Delivery.pressBack(dialog);
		assertTrue(dialog.isShowing());
		SplashCache.lastShownTime -= 3000;
		Delivery.pressBack(dialog);
		assertFalse(dialog.isShowing());
		assertEquals(List.of("receive", "closed"), recorder.calls);
	}

	@Test
	public void getOpensLinkOrElseTargetAndMoreShowsOnlyWithMoreLink() {
		// Tablet landscape gives the featured layout, which has the get and more buttons.
		screen("sw600dp-land");
		List<ImageButton> buttons = Delivery.views(Delivery.content(show("1")), ImageButton.class);
		Delivery.assertButtonsShown(buttons.get(0).getRootView());
		buttons.get(0).performClick();
		assertEquals("https://example.com/tank-battle", Delivery.opened());
		buttons.get(1).performClick();
		assertEquals(List.of("receive", "more"), recorder.calls);
		// With an empty linkUrl, get falls back to targetUrl; with no moreLink only two image
		// buttons remain.
		AdRepository.current().linkUrl = "";
		AdConfig.moreLink = null;
		buttons = Delivery.views(Delivery.content(show("1")), ImageButton.class);
		assertEquals(2, buttons.size());
		buttons.get(0).performClick();
		assertEquals("https://example.com/tank-battle/get", Delivery.opened());
	}
}
