/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads), not the real SDK:
 * it never has an ad. loadAd answers as the service does when it has none to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	/** The service's code for "no ad to serve". */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (mAdListener != null) mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
