/*
 * Callback run once the AppLovin SDK finishes initializing: it records privacy settings, then
 * shows the banner view and starts loading ads.
 */
package firetv.tasks;

import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jarpidev.firevolumecontrol.MainActivity;

public class SdkInitHandler implements AppLovinSdk.SdkInitializationListener {
    public final MainActivity activity;
    public final boolean hasConsent;
    public final MaxAdView adView;

    public SdkInitHandler(MainActivity activity, boolean hasConsent, MaxAdView adView) {
        this.activity = activity;
        this.hasConsent = hasConsent;
        this.adView = adView;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        // Privacy flags are set before the view is shown or loaded; the user is always marked
        // age-restricted, whatever hasConsent says.
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, activity.getApplicationContext());
        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity.getApplicationContext());
        // Visibility, auto-refresh and the first load all wait for this callback, so no ad is
        // requested before the SDK is ready.
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
        adView.loadAd();
    }
}
