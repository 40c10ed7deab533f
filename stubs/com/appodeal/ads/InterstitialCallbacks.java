// Stand-in for the Appodeal ad SDK's interstitial listener (an ad service, not served here): the
// callbacks that MainScreenActivity implements.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
