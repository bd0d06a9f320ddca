// Stand-in for the Mobclix ad SDK, which no registry serves: only the members that this app
// uses. There is no ad service here, so every request fails and no ad is ever shown.
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen ad for an activity. Every request tells each listener onFailedLoad.
 */
public class MobclixFullScreenAdView {

    /** The error code given with each failed request: there are no ads to give. */
    private static final int NO_AD = -1;

    private final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();

    public MobclixFullScreenAdView(Activity activity) {
    }

    public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
        listeners.add(listener);
    }

    public void requestAd() {
        for (MobclixFullScreenAdViewListener listener : listeners) {
            listener.onFailedLoad(this, NO_AD);
        }
    }

    public void requestAndDisplayAd() {
        requestAd();
    }
}
