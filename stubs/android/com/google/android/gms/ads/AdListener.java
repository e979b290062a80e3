// Stand-in for the Google Mobile Ads SDK, which can't be had here: the listener of an AdView.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also declares onAdOpened and onAdClosed, which this stub lacks.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
