/*
 * Stand-in for the Play ads SDK's old InterstitialAd API (an ad service, not rebuilt here). It
 * never loads an ad: isLoaded() is always false, show() does nothing and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
