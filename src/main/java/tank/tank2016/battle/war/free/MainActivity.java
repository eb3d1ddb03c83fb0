/*
 * The launcher loads the delivered ad list and builds a splash in the configured theme. It shows
 * that splash only if the splash reported receipt while being built. On back it shows an exit box
 * of the configured exit type. The activity itself listens to both: more opens the config's
 * moreLink, exit finishes, and cancel dismisses the latest exit box.
 */
package tank.tank2016.battle.war.free;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.racergame.racer.ads.canvas.listener.OnExitListener;
import com.racergame.racer.ads.canvas.listener.OnMoreListener;
import com.racergame.racer.ads.canvas.listener.OnNoListener;

import ad.splash.AdConfig;
import ad.splash.AdLogger;
import ad.splash.AdRepository;
import ad.splash.AdUtils;
import ad.splash.ExitDialog;
import ad.splash.SplashCache;
import ad.splash.SplashCallback;
import ad.splash.SplashDialog;

/**
 * The launcher: shows the splash of the delivered ads, and the exit box on back.
 */
public class MainActivity extends Activity implements SplashCallback, OnMoreListener,
		OnExitListener, OnNoListener {
	private Dialog exitBox;
	private boolean received;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The confirm exit box finishes the activity held here, so this is set before any box can
		// be shown.
		SplashCache.activity = this;
		// load resets and then refills AdConfig, so it must run before splashTheme and exitType
		// are read.
		AdRepository.load();
		SplashDialog splash = new SplashDialog(this, AdConfig.splashTheme, this, this, null, null);
		// received is set only when the constructor has already called onAdReceive, since
		// SplashDialog reports receipt or failure while it is being built.
		if (received) {
			splash.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press builds a new box; exitBox always points to the latest, and that is the
		// box that cancel dismisses.
		exitBox = new Dialog(this, R.style.dialog_splash);
		exitBox.setContentView(new ExitDialog(this, AdConfig.exitType, this, this, this));
		exitBox.show();
	}

	public void onAdReceive() {
		received = true;
		AdLogger.log("Splash received");
	}

	public void onAdFailed(String error) {
		AdLogger.log("Splash failed");
	}

	public void onAdClosed() {
		AdLogger.log("Splash closed");
	}

	public void onMoreClick() {
		AdUtils.openTarget(this, AdConfig.moreLink, null);
	}

	public void onExitEvent() {
		finish();
	}

	public void onCancelEvent() {
		exitBox.dismiss();
	}
}
