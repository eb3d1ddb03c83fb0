/*
 * Sets up process-wide ad state when the app starts. It keeps the instance for static access,
 * creates the bitmapcache folder under the app cache and publishes its path as BITMAPCACHE, then
 * reads screen facts into AdSize. Code that reads BITMAPCACHE, getInstance or AdSize needs
 * onCreate to have run first.
 */
package com.racergame.racer;

import android.app.Application;

import com.racergame.racer.ads.AdSize;

import java.io.File;

import ad.splash.AdRepository;
import ad.splash.SplashAd;

public class GameApplication extends Application {
	/** The folder of cached ad images and the delivered ad list. */
	public static String BITMAPCACHE;
	private static GameApplication instance;

	public static GameApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File cache = new File(getCacheDir(), "bitmapcache");
		cache.mkdirs();
		BITMAPCACHE = cache.getPath();
		AdSize.init(this);
	}

	public SplashAd currentSplash() {
		return AdRepository.current();
	}
}
