// Stand-in for the Mobclix ad SDK, which no registry serves: only the members that this app
// uses. There is no ad service here.
package com.mobclix.android.sdk;

/**
 * Told what becomes of a full-screen ad request.
 */
public interface MobclixFullScreenAdViewListener {

    void onFinishLoad(MobclixFullScreenAdView view);

    void onFailedLoad(MobclixFullScreenAdView view, int errorCode);

    void onPresentAd(MobclixFullScreenAdView view);

    void onDismissAd(MobclixFullScreenAdView view);

    String keywords();

    String query();
}
