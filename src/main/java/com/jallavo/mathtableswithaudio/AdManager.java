/*
 * Holds one shared interstitial ad in static fields. loadAd replaces it with a freshly requested
 * ad for the first unit id. getAd returns whatever was stored last, or null before any load.
 */
package com.jallavo.mathtableswithaudio;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    public static InterstitialAd mInterstitialAd;
    public static String AD_UNIT_ID;

    public static void loadAd (Context context) {

        AD_UNIT_ID = context.getResources().getString(R.string.interstitial_ad_unit_id1);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    public static InterstitialAd getAd(){
        return mInterstitialAd;
    }

}
