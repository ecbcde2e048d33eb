/*
 * Wraps Firebase Remote Config for one activity. fetchConfig registers fallback values, then
 * fetches and activates remote values, and the getters read them by key. fetchConfig must run
 * before any getter, because remoteConfig is assigned only there. After the first successful
 * fetch, a PreferenceStore flag raises the fetch cache expiration from zero to 300 seconds.
 */
package com.midevik.notepad.util;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.midevik.notepad.preferences.PreferenceStore;

import java.util.HashMap;

public class RemoteConfigManager {
    /**
     * Scopes the fetch completion listener to this activity's lifecycle.
     */
    private final Activity activity;
    /**
     * Null until fetchConfig runs.
     */
    private FirebaseRemoteConfig remoteConfig;

    public RemoteConfigManager(Activity activity){
        this.activity = activity;
    }

    /**
     * Each getter returns the activated remote value for the key, or its registered fallback when
     * no fetched value is active.
     */
    public long getLong(String key){
        return remoteConfig.getLong(key);
    }

    public boolean getBoolean(String key){
        return remoteConfig.getBoolean(key);
    }

    public String getString(String key){
        return remoteConfig.getString(key);
    }

    /**
     * Shortcut for the feedback_mail_id key, which has a fallback registered in fetchConfig.
     */
    public String getFeedbackMail(){
        return remoteConfig.getString("feedback_mail_id");
    }

    public void fetchConfig(FetchListener listener){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Applies the builder's default settings with nothing customized.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(remoteConfigSettings);

        // Fallback values
        HashMap<String, Object> fallbackValues = new HashMap<>();

        // AdMob Ids
        fallbackValues.put("admob_app_id", "admob_app_id");
        fallbackValues.put("ad_id_banner_home", "YOUR_BANNER_HOME_AD_UNIT_ID");
        fallbackValues.put("ad_id_banner_view", "YOUR_BANNER_VIEW_AD_UNIT_ID");
        fallbackValues.put("ad_id_banner_add", "YOUR_BANNER_ADD_AD_UNIT_ID");
        fallbackValues.put("ad_id_interstitial_home", "YOUR_INTERSTITIAL_HOME_AD_UNIT_ID");
        fallbackValues.put("ad_id_interstitial_view", "YOUR_INTERSTITIAL_VIEW_AD_UNIT_ID");
        fallbackValues.put("ad_id_interstitial_add", "YOUR_INTERSTITIAL_ADD_AD_UNIT_ID");

        fallbackValues.put("ad_banner_home", "none");
        fallbackValues.put("ad_banner_view", "none");
        fallbackValues.put("ad_banner_add", "none");

        fallbackValues.put("ad_banner_home_2", "none");
        fallbackValues.put("ad_banner_view_2", "none");
        fallbackValues.put("ad_banner_add_2", "none");

        // Frequencies for showing Interstitials
        fallbackValues.put("interstitial_home_frequency", 6);
        fallbackValues.put("interstitial_view_frequency", 5);
        fallbackValues.put("interstitial_add_frequency", 4);

        // Ad content rating
        fallbackValues.put("max_ad_content_rating", "G");

        // Ads Targeted for Children or not
        fallbackValues.put("ads_targeted_for_children", false);

        // Feedback mail id
        fallbackValues.put("feedback_mail_id", "feedback@app.example");

        // Defaults are registered before the fetch, so the getters return these values until
        // fetched ones are activated, and keep returning them if fetches fail.
        remoteConfig.setDefaults(fallbackValues);

        // The first fetch uses a zero cache expiration. Once a fetch has completed with
        // task.isSuccessful() true, results cached up to 300 seconds are accepted.
        long cacheExpiration = 0;

        if(PreferenceStore.getBoolean("key_remote_config_fetched_once", false)) {
            cacheExpiration = 300;
        }

        // Passing the activity makes the listener activity-scoped: the Tasks API removes it when
        // the activity stops, so a fetch that finishes later triggers nothing here.
        remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flag is set and the listener called only when
                            // task.isSuccessful() is true; otherwise the caller gets no callback.
                            if(task.isSuccessful()){
                                // Fetched values stay invisible to the getters until they are
                                // activated, so they are swapped in before the listener runs.
                                remoteConfig.activateFetched();
                                // Only the first success writes the flag; later successes find it
                                // already set.
                                if(!PreferenceStore.getBoolean("key_remote_config_fetched_once",
                                        false)) {
                                    PreferenceStore.putBoolean("key_remote_config_fetched_once",
                                            true);
                                }

                                // A null listener is accepted, and the fetch and activation still
                                // take effect.
                                if(listener != null){
                                    listener.onFetched();
                                }
                            }
                        }
                    });
    }

    /**
     * Called on the main thread after a successful fetch and activation.
     */
    public interface FetchListener{
        public void onFetched();
    }
}
