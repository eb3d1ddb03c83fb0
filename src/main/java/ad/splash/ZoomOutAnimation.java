package ad.splash;

import android.view.animation.ScaleAnimation;

/** Shrinks a view to its centre, within the 700 ms before a delayed close. */
public class ZoomOutAnimation extends ScaleAnimation {
	public ZoomOutAnimation() {
		super(1f, 0f, 1f, 0f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
		setDuration(500);
		// Holds the view at zero scale after the animation ends, so it stays hidden until the
		// close.
		setFillAfter(true);
	}
}
