// Stand-in for the Appodeal ad SDK (an ad service, not served here), with the members the app
// calls. No ad network is reached, so no ad loads by itself: only a test's own call to
// setInterstitialLoaded makes an interstitial ready to show.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private static boolean consent, interstitialLoaded;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        consent = hasConsent;
    }

    /** The consent last handed to initialize. */
    public static boolean hasConsent() {
        return consent;
    }

    /** For tests only: marks an interstitial loaded, or not. */
    public static void setInterstitialLoaded(boolean loaded) {
        interstitialLoaded = loaded;
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean isLoaded(int adType) {
        return adType == INTERSTITIAL && interstitialLoaded;
    }

    public static boolean canShow(int adType) {
        return isLoaded(adType);
    }

    /** Shows a loaded interstitial, telling the callbacks; no banner ever loads. */
    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) return false;
        if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShown();
        return true;
    }
}
