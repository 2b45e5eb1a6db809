/*
 * Stand-in for the Play ads SDK's banner AdView (an ad service, not rebuilt here): a plain View
 * that layouts can hold. It never loads an ad, so it stays as the layout sets it (gone) and its
 * listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
