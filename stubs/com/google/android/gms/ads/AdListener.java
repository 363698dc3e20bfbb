// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): ad events, all no-ops
// unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
