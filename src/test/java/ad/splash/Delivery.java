package ad.splash;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.racergame.racer.GameApplication;
import com.racergame.racer.ads.canvas.listener.OnExitListener;
import com.racergame.racer.ads.canvas.listener.OnMoreListener;
import com.racergame.racer.ads.canvas.listener.OnNoListener;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Test help: an ad delivery copied into the cache, a back press, views by class, the link last
 * opened, and a listener that records.
 */
public final class Delivery {
	/**
	 * Resolved against the working directory of the test run.
	 */
	public static final File SAMPLE = new File("stubs/ads");

	/** Copies folder into BITMAPCACHE as the ad service's download would: images under the cache rule. */
	public static void deliver(File folder) throws IOException {
		for (File file : folder.listFiles()) {
			// ads.json goes to the folder root; each image goes under the path its bare file name
			// maps to. That is the same path as any image URL ending in "/" plus that name.
			String target = file.getName().equals("ads.json")
					? GameApplication.BITMAPCACHE + File.separator + "ads.json"
					: AdRepository.cachePath(file.getName());
			Files.copy(file.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Presses and releases back on an activity or a dialog, and runs what that posted. */
	public static void pressBack(Window.Callback target) {
		// Both the down and the up event are sent, since back handling acts on the release.
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs posted work, such as a dismiss.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view a dialog was given as its content. */
	public static View content(Dialog dialog) {
		// Child 0 of android.R.id.content is the view passed to setContentView.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The link of the activity started last: a view intent in a new task. */
	public static String opened() {
		// Each call consumes the intent it returns.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Assert.assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent.getDataString();
	}

	/** The views of exactly this class below root, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Exact class only: views of ImageView.class skip ImageButtons. Order is depth-first,
		// parent before children.
		if (root.getClass() == type) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(views(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/** Asserts that each button lies wholly inside its parents, and so on the screen. */
	public static void assertButtonsShown(View root) {
		for (ImageButton button : views(root, ImageButton.class)) {
			Rect shown = new Rect();
			// False when the button is wholly clipped; the width check catches partial clipping on
			// the sides only.
			Assert.assertTrue(button.getGlobalVisibleRect(shown));
			Assert.assertEquals(button.getWidth(), shown.width());
		}
	}

	/** A splash's close button: the image button that draws its picture as background. */
	public static ImageButton closeButton(View root) {
		for (ImageButton button : views(root, ImageButton.class)) {
			if (button.getDrawable() == null) {
				return button;
			}
		}
		// No button qualifies.
		return null;
	}

	/** Records every callback it gets, by name. */
	public static class Recorder implements SplashCallback, OnMoreListener, OnExitListener, OnNoListener {
		/**
		 * Adds run under the synchronized methods; reads of calls do not.
		 */
		public final List<String> calls = new ArrayList<String>();

		public synchronized void onAdReceive() {
			calls.add("receive");
		}

		public synchronized void onAdFailed(String error) {
			calls.add("failed");
		}

		public synchronized void onAdClosed() {
			calls.add("closed");
		}

		public synchronized void onMoreClick() {
			calls.add("more");
		}

		public synchronized void onExitEvent() {
			calls.add("exit");
		}

		public synchronized void onCancelEvent() {
			calls.add("cancel");
		}
	}
}
