package ad.splash;

import android.view.animation.ScaleAnimation;

/** Grows a view from its centre. */
public class ZoomInAnimation extends ScaleAnimation {
	public ZoomInAnimation() {
		super(0f, 1f, 0f, 1f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
		// Scales from 0 to 1 on both axes over 400 ms.
		setDuration(400);
	}
}
