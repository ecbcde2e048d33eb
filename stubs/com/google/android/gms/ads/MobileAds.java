// Stands in for AdMob's MobileAds: there is no ad network to start, so this makes no call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
