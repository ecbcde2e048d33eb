package com.midevik.notepad.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.midevik.notepad.preferences.PreferenceStore;
import com.midevik.notepad.util.RemoteConfigManager;
import com.midevik.notepad.util.TestDevices;

/**
 * Base of the app's screens: fetches the remote config in onCreate and loads the ads. skipLock is
 * set by a subclass before navigation it starts itself, so its onPause does not flag the lock.
 */
public class ActivityBase extends AppCompatActivity implements RemoteConfigManager.FetchListener {
    protected boolean skipLock;
    protected RemoteConfigManager adConfig;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, so the getters return the fallback values from the subclass's onCreate on.
        adConfig = new RemoteConfigManager(this);
        adConfig.fetchConfig(this);
    }

    @Override
    public void onFetched() {

    }

    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String deviceId : TestDevices.testDeviceIds) {
            builder.addTestDevice(deviceId);
        }
        return builder.build();
    }

    /**
     * Puts a banner with the unit id of adUnitKey into holder, unless the remote value of
     * bannerTypeKey is "none". A banner already in holder is replaced.
     */
    protected void loadBanner(LinearLayout holder, String bannerTypeKey, String adUnitKey) {
        if ("none".equals(adConfig.getString(bannerTypeKey))) {
            return;
        }

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adConfig.getString(adUnitKey));
        holder.removeAllViews();
        holder.addView(adView);
        adView.loadAd(buildAdRequest());
    }

    protected void loadInterstitial(String adUnitId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(buildAdRequest());
    }

    /**
     * Shows the loaded interstitial when the screen's count, kept by NoteFormatter, is a multiple
     * of that screen's remote frequency.
     */
    protected void showInterstitialIfDue(String screenCountKey) {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return;
        }

        String frequencyKey;
        switch (screenCountKey) {
            case "key_view_screen_count":
                frequencyKey = "interstitial_view_frequency";
                break;
            case "key_add_screen_count":
                frequencyKey = "interstitial_add_frequency";
                break;
            default:
                frequencyKey = "interstitial_home_frequency";
        }

        long frequency = adConfig.getLong(frequencyKey);
        if (frequency > 0 && PreferenceStore.getInt(screenCountKey, 0) % frequency == 0) {
            interstitialAd.show();
        }
    }
}
