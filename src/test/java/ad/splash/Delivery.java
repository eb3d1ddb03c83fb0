package ad.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.racergame.racer.GameApplication;
import com.racergame.racer.ads.canvas.listener.OnExitListener;
import com.racergame.racer.ads.canvas.listener.OnMoreListener;
import com.racergame.racer.ads.canvas.listener.OnNoListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Test help: an ad delivery copied into the cache, views by class, and a listener that records. */
public final class Delivery {
	public static final File SAMPLE = new File("stubs/ads");

	/** Copies folder into BITMAPCACHE as the ad service's download would: images under the cache rule. */
	public static void deliver(File folder) throws IOException {
		for (File file : folder.listFiles()) {
			String target = file.getName().equals("ads.json")
					? GameApplication.BITMAPCACHE + File.separator + "ads.json"
					: AdRepository.cachePath(file.getName());
			Files.copy(file.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The views of exactly this class below root, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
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

	/** A splash's close button: the image button that draws its picture as background. */
	public static ImageButton closeButton(View root) {
		for (ImageButton button : views(root, ImageButton.class)) {
			if (button.getDrawable() == null) {
				return button;
			}
		}
		return null;
	}

	/** Records every callback it gets, by name. */
	public static class Recorder implements SplashCallback, OnMoreListener, OnExitListener, OnNoListener {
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
