package ad.splash;

import java.util.Random;

public final class RandomUtils {
	private static final Random RANDOM = new Random();

	/** A value from 0 to n - 1. */
	public static int nextInt(int n) {
		return RANDOM.nextInt(n);
	}
}
