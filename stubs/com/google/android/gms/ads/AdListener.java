/*
 * Stand-in for the Play ads SDK's AdListener (an ad service, not rebuilt here). The stand-in
 * AdView and InterstitialAd never load an ad, so none of these callbacks is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
