// Stands in for AdMob's InterstitialAd: loading makes it ready, showing only records that it
// was shown; nothing is fetched or displayed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown |= loaded;
    }

    public boolean wasShown() {
        return shown;
    }
}
