// Stand-in for AdListener of Google Mobile Ads (com.google.android.gms.ads), written for this
// project: no registry here serves it. Ads are not rebuilt here: the stand-in views only ever call
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
