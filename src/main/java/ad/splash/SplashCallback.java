/*
 * Reports to its owner whether a splash was received, failed or closed.
 */
package ad.splash;

public interface SplashCallback {
	void onAdReceive();

	void onAdFailed(String error);

	void onAdClosed();
}
