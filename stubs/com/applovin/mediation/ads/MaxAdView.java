// Stand-in for the AppLovin banner view: a plain view that loads no ad.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MaxAdView extends View {
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoRefresh() {
    }

    /**
     * Loads nothing here; the real view requests an ad.
     */
    public void loadAd() {
    }
}
