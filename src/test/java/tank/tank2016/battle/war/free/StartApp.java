package tank.tank2016.battle.war.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ad.splash.Delivery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app under Robolectric, its host here.
 * mvn -B test -Dtest=StartApp -Dads=folder (default stubs/ads, the ad service's stand-in).
 * Delivers the folder, launches the activity, writes a PNG of each window shown to target/,
 * closes the splash with its close button, presses back for the exit box and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to stdout, so the app's own log lines appear interleaved
		// with the START lines.
		ShadowLog.stream = System.out;
		// Runs before the activity is built, so the app finds the folder already delivered at
		// launch.
		Delivery.deliver(new File(System.getProperty("ads", Delivery.SAMPLE.getPath())));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs tasks posted to the main looper during setup; a splash shown from such a task
		// exists only after this.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog splash = ShadowDialog.getLatestDialog();
		if (splash != null && splash.isShowing()) {
			System.out.println("START splash shown: " + screenshot(activity, splash, "start-1-splash.png"));
			Delivery.closeButton(splash.getWindow().getDecorView()).performClick();
			// The pause gives work on other threads time to post back, and the following idle then
			// runs those posts.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("START splash closed: " + !splash.isShowing());
		} else {
			System.out.println("START no splash shown");
		}
		Delivery.pressBack(activity);
		Dialog exit = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns the splash when back opened nothing, so only a different
		// dialog counts as the exit box.
		if (exit != splash && exit.isShowing()) {
			System.out.println("START exit box shown: " + screenshot(activity, exit, "start-2-exit.png"));
		} else {
			System.out.println("START no exit box shown");
		}
	}

	/** Draws the activity's window and the dialog's over it into target/name. */
	private static String screenshot(Activity activity, Dialog dialog, String name) throws IOException {
		View base = activity.getWindow().getDecorView();
		// Sized from the activity window; the dialog's view is drawn from the top-left corner, not
		// centered as on a device.
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		base.draw(canvas);
		dialog.getWindow().getDecorView().draw(canvas);
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
