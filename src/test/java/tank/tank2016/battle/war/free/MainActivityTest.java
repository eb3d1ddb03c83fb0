/*
 * Robolectric tests of MainActivity, with the sample delivery copied before the activity starts so
 * that its onCreate loads it. They check that the splash shows at start and that back shows an
 * exit box of the configured type. For each box they check the confirm box's cancel and exit, the
 * more games cards in either order, and the links opened by the promo box's poster and more
 * button.
 */
package tank.tank2016.battle.war.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ad.splash.AdConfig;
import ad.splash.Delivery;
import ad.splash.ExitDialog;
import ad.splash.SplashDialog;

/** The app as a user meets it: the splash at start, and each exit box on back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Delivery.deliver(Delivery.SAMPLE);
		// onCreate calls AdRepository.load, so the delivery has to be in the cache before setup.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View pressBack() {
		Delivery.pressBack(activity);
		// Each back press shows a new dialog, so the latest one is the exit box just built.
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		return Delivery.content(box);
	}

	@Test
	public void startShowsSplashThenExitBoxOnBack() {
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash instanceof SplashDialog);
		assertTrue(splash.isShowing());
		assertTrue(pressBack() instanceof ExitDialog);
	}

	@Test
	public void confirmBoxCancelDismissesAndYesFinishes() {
		// onCreate has already loaded the config; onBackPressed reads exitType at press time, so
		// setting it here takes effect.
		AdConfig.exitType = 101;
		View box = pressBack();
		Delivery.views(box, ImageButton.class).get(2).performClick();
		// Idling runs the dismissal that cancel posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		Delivery.views(pressBack(), ImageButton.class).get(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGamesBoxShowsTwoItemsAndFreeOpensOne() {
		AdConfig.exitType = 102;
		View box = pressBack();
		List<TextView> texts = Delivery.views(box, TextView.class);
		// Cards come in random order, so either title may be first, as long as the other is
		// second.
		assertTrue(texts.get(0).getText().equals("Battle Field") ? texts.get(2).getText().equals("Racer 3D")
				: texts.get(0).getText().equals("Racer 3D") && texts.get(2).getText().equals("Battle Field"));
		// The first image button belongs to the first card, so the link it opens depends on which
		// title came first.
		Delivery.views(box, ImageButton.class).get(0).performClick();
		assertEquals(texts.get(0).getText().equals("Racer 3D") ? "https://example.com/racer"
				: "market://details?id=com.example.battlefield", Delivery.opened());
	}

	@Test
	public void promoBoxPosterOpensCurrentAdAndMoreOpensMoreLink() {
		// With no exitType set, the sample config's own type gives the promo box.
		View box = pressBack();
		Delivery.views(box, ImageView.class).get(1).performClick();
		assertEquals("market://details?id=com.example.tankbattle", Delivery.opened());
		// In the promo box, image button 1 is more, which opens the config's moreLink.
		Delivery.views(box, ImageButton.class).get(1).performClick();
		assertEquals("https://example.com/more-games", Delivery.opened());
	}
}
