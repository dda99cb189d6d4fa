/*
 * Stand-in for the ad service's entry point (com.google.android.gms.ads), not the real SDK:
 * there is no service to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
	}
}
