/*
 * Runs the startup screen. It checks runtime permissions, runs an initialization task that lasts
 * at least 1500 ms, and then loads content for the device's country. After that it shows one
 * interstitial chosen at random, and each ad path ends in goToHomeScreen, either directly or
 * through onActivityResult. A back press sets exitRequested, which stops the load callback from
 * showing an ad or opening the home screen.
 */
package com.aldatix.apps.photoLab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.aldatix.apps.photoLab.storage.ContentLoader;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.linecorp.kuru.KuruEngine;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

	Handler handler;
	Runnable pendingRunnable;
	boolean exitRequested;
	/**
	 * Loading starts only when every one of these permissions is granted, and the check stops at
	 * the first one that is missing.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.ACCESS_NETWORK_STATE };

	/**
	 * Both interstitials are created and begin loading in onCreate, so they may be ready once
	 * loading finishes. Each one is replaced by a fresh load after it is dismissed.
	 */
	private com.facebook.ads.InterstitialAd fbInterstitialAd;
	InterstitialAd interstitialAd;

	public static void requestPermissions(Activity activity, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, 0);
	}

	public static boolean hasPermissions(Activity activity, String[] permissions) {
		boolean hasPermissions = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				hasPermissions = false;
				break;
			}
		}
		return hasPermissions;
	}

	private void startLoading()
	{
		new InitTask().execute();
	}
	class InitTask extends AsyncTask<Void, Void, Void> {

		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			// The start time is taken on the main thread before the background work begins, so the
			// engine's setup time counts toward the 1500 ms minimum.
			startTime = System.currentTimeMillis();
			super.onPreExecute();
		}

		protected Void initInBackground(Void... params) {
			KuruEngine.initialize(SplashActivity.this);
			long elapsed          = System.currentTimeMillis() - startTime;
			// For example, if engine setup takes 400 ms, the task sleeps for 1100 ms; if it takes
			// 1800 ms, remaining is 0 and there is no sleep.
			long remaining             = Math.max(0, 1500 - elapsed);
			if ( remaining > 0 ) {
				try {
					Thread.sleep(remaining);
				} catch(Exception ex) {}
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return initInBackground(params);
		}

		protected void onInitFinished(Void result) {
			super.onPostExecute(result);
			// The country code is lowercased before use, so "US" becomes "us".
			ContentLoader.loadContents(SplashActivity.this, Locale.getDefault().getCountry().toLowerCase(), new PrepareCompletionListener());
		}

		@Override
		protected void onPostExecute(Void result) {
			onInitFinished(result);
		}

		class PrepareCompletionListener implements PrepareLoaderListener {

			public void onCompletion(boolean succeeded) {
				Log.w("msg", "onCompletion() :- " + succeeded);
				// Once back has been pressed, a late completion does nothing, so no ad or home
				// screen opens over an activity that is closing.
				if (exitRequested) {
					return;
				}
				if( !succeeded) {
					showRandomAd();
				} else {
					showRandomAd();
				}
			}
		}
	}

	public void showRandomAd()
	{
		// idx is 0, 1 or 2 with equal odds, and only idx 1 picks Facebook. So about one call in
		// three tries Facebook, and the rest open the custom ads screen.
		int[] ads = new int[] {0, 1, 0};
		int idx = (int) (Math.random() * ads.length);
		if( ads[idx] == 1) {
			if( fbInterstitialAd.isAdLoaded()) {
				fbInterstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onError(Ad ad, AdError error) {
						// A Facebook error falls back to AdMob, which in turn falls back to custom
						// ads.
						showAdMobAd();
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// A new ad is loaded before the activity moves on.
						loadFacebookAd();
						goToHomeScreen();
					}

					@Override
					public void onAdLoaded(Ad ad) {

					}

					@Override
					public void onAdClicked(Ad ad) {

					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				});
				fbInterstitialAd.show();
			} else {
				showAdMobAd();
			}
		} else {
			// The custom ads screen is started with request code 0, and onActivityResult turns its
			// return into goToHomeScreen.
			Intent intent = new Intent(this, CustomAds.class);
			startActivityForResult(intent, 0);
		}
	}

	public void goToHomeScreen()
	{
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		finish();
	}

	public void loadFacebookAd()
	{
		fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_full));
		fbInterstitialAd.loadAd();
	}

	public void loadAdMobAd()
	{
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showAdMobAd()
	{
		// If AdMob has not loaded, the custom ads screen opens instead.
		if( interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					loadAdMobAd();
					goToHomeScreen();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// 	Show custom ads
					super.onAdFailedToLoad(errorCode);
					Intent intent = new Intent(SplashActivity.this, CustomAds.class);
					startActivityForResult(intent, 0);
				}
			});
			interstitialAd.show();
		} else {
			Intent intent = new Intent(this, CustomAds.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every custom-ad launch uses code 0, so returning from it always leads to the home
		// screen, whatever the result code.
		if (requestCode == 0) {
			goToHomeScreen();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			handler.removeCallbacks(pendingRunnable);
		} catch ( Exception ex) {}
		// Read by PrepareCompletionListener to skip the ad flow after the user leaves.
		exitRequested = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		AdSettings.addTestDevice("");
		loadFacebookAd();
		loadAdMobAd();
		Fabric.with(this, new Answers(), new Crashlytics());

		// When permissions are missing, loading waits for onRequestPermissionsResult.
		if (hasPermissions(this, PERMISSIONS)) {
			startLoading();
		} else {
			requestPermissions(this, PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any PERMISSION_DENIED result finishes the activity before loading starts. An empty
		// result array falls through to startLoading.
		for (int i = 0; i < grantResults.length; i++){
			if (grantResults[i]==PackageManager.PERMISSION_DENIED) {
				Toast.makeText(this, String.format("Permission not granted.", permissions[i]), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		startLoading();
	}
}
