/*
 * Robolectric tests of ExitDialog, built directly with one recorder as all three listeners. Before
 * each test the sample delivery is copied into the cache and loaded. The tests cover type 101
 * (confirm box with more, cancel and exit), type 102 (more games cards built from the ad items),
 * type 103 (a promo poster of the current ad, laid out by orientation), and an unknown type that
 * builds nothing. Views are found by class in layout order, so every index used here depends on
 * that order.
 */
package ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.racergame.racer.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {
	private Activity activity;
	private final Delivery.Recorder recorder = new Delivery.Recorder();

	@Before
	public void deliver() throws Exception {
		Delivery.deliver(Delivery.SAMPLE);
		AdRepository.load();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The confirm box finishes SplashCache.activity on exit, so it must point at this test's
		// activity.
		SplashCache.activity = activity;
	}

	private ExitDialog box(int type) {
		return new ExitDialog(activity, type, recorder, recorder, recorder);
	}

	private static int pixel(ImageView view) {
		// The colour at (3, 3) of the drawn bitmap tells which cached image an ImageView shows.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(3, 3);
	}

	@Test
	public void confirmBoxButtonsAndCornerCallTheirListeners() {
		ExitDialog box = box(101);
		List<ImageButton> buttons = Delivery.views(box, ImageButton.class);
		// In the confirm box, image button 0 exits, 1 is more and 2 cancels; the plain Button
		// cancels too.
		buttons.get(1).performClick();
		buttons.get(2).performClick();
		Delivery.views(box, Button.class).get(0).performClick();
		// The recorder only records, so the finishing seen after exit is done by the box itself.
		assertFalse(activity.isFinishing());
		buttons.get(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(List.of("more", "cancel", "cancel", "exit"), recorder.calls);
		// Without a moreLink the more button is left out, leaving only exit and cancel.
		AdConfig.moreLink = null;
		assertEquals(2, Delivery.views(box(101), ImageButton.class).size());
	}

	@Test
	public void moreGamesCardsShowTheirItemsIconsAndOpenThem() {
		// Keyed by title: subtitle, icon colour and opened link. Cards appear in random order, so
		// each card is checked by the title it shows.
		Map<String, List<Object>> items = Map.of(
				"Battle Field", List.of("Lead your tanks to victory", 0xFF5D4037, "market://details?id=com.example.battlefield"),
				"Racer 3D", List.of("The fastest cars in town", 0xFF283593, "https://example.com/racer"));
		ExitDialog box = box(102);
		List<TextView> texts = Delivery.views(box, TextView.class);
		List<ImageView> icons = Delivery.views(box, ImageView.class);
		List<ImageButton> buttons = Delivery.views(box, ImageButton.class);
		// Two cards give title and subtitle each, which is four texts, plus one more text.
		assertEquals(5, texts.size());
		assertNotEquals(texts.get(0).getText().toString(), texts.get(2).getText().toString());
		for (int card = 0; card < 2; card++) {
			List<Object> item = items.get(texts.get(2 * card).getText().toString());
			assertEquals(item.get(0), texts.get(2 * card + 1).getText().toString());
			assertEquals(item.get(1), pixel(icons.get(card)));
			buttons.get(card).performClick();
			assertEquals(item.get(2), Delivery.opened());
		}
		// Past the two card buttons, index 2 exits and index 4 cancels, as does the plain Button.
		buttons.get(2).performClick();
		buttons.get(4).performClick();
		Delivery.views(box, Button.class).get(0).performClick();
		assertEquals(List.of("exit", "cancel", "cancel"), recorder.calls);
		// Unlike the confirm box, this box's exit only calls the listener and leaves the activity
		// running.
		assertFalse(activity.isFinishing());

		// With one item left and the battle icon's cached file deleted, one card remains (three
		// texts), and its icon is no longer the cached colour.
		AdRepository.getItems().remove(1);
		new File(AdRepository.cachePath("battle_icon.png")).delete();
		box = box(102);
		assertEquals(3, Delivery.views(box, TextView.class).size());
		assertEquals(0xFFFFB300, pixel(Delivery.views(box, ImageView.class).get(0)));
		ViewGroup container = (ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
		// The card area is 230 design units high, e.g. 460 px at density 2.
		assertEquals((int) (230 * AdSize.getScale()), container.getLayoutParams().height);
	}

	@Test
	public void promoShowsThePosterStackedInPortraitAndSideBySideInLandscape() {
		for (String screen : new String[] {"port", "land"}) {
			RuntimeEnvironment.setQualifiers(screen);
			recorder.calls.clear();
			ExitDialog box = box(103);
			List<ImageView> images = Delivery.views(box, ImageView.class);
			List<TextView> texts = Delivery.views(box, TextView.class);
			// In portrait the poster is the second image, after an image that has a drawable; in
			// landscape it comes first.
			ImageView poster = images.get(screen.equals("port") ? 1 : 0);
			assertEquals(0xFF00695C, ((BitmapDrawable) poster.getBackground()).getBitmap().getPixel(3, 3));
			if (screen.equals("port")) {
				assertNotNull(images.get(0).getDrawable());
				assertEquals(0, texts.size());
			} else {
				assertEquals("Tank Battle", texts.get(0).getText().toString());
				assertNotNull(images.get(2).getBackground());
				DisplayMetrics screenSize = activity.getResources().getDisplayMetrics();
				// Measuring and laying out at full screen size gives real bounds, which the check
				// that buttons are fully visible needs.
				box.measure(MeasureSpec.makeMeasureSpec(screenSize.widthPixels, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(screenSize.heightPixels, MeasureSpec.EXACTLY));
				box.layout(0, 0, screenSize.widthPixels, screenSize.heightPixels);
				Delivery.assertButtonsShown(box);
			}
			poster.performClick();
			assertEquals("market://details?id=com.example.tankbattle", Delivery.opened());
			List<ImageButton> buttons = Delivery.views(box, ImageButton.class);
			if (screen.equals("land")) {
				// Landscape adds a first image button that opens the same ad as the poster.
				buttons.remove(0).performClick();
				assertEquals("market://details?id=com.example.tankbattle", Delivery.opened());
			}
			for (ImageButton button : buttons) {
				button.performClick();
			}
			// The remaining buttons call exit, more, cancel in portrait but more, exit, cancel in
			// landscape, so their order follows the layout.
			assertEquals(screen, screen.equals("port") ? List.of("exit", "more", "cancel")
					: List.of("more", "exit", "cancel"), recorder.calls);
		}
	}

	@Test
	public void unknownTypeAddsNothing() {
		// An unknown type adds no child views at all.
		assertEquals(0, box(100).getChildCount());
	}
}
