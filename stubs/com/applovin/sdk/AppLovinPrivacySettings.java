// Stand-in for the AppLovin ad SDK's privacy settings: it keeps the flags it is given in the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean value, Context context) {
        prefs(context).edit().putBoolean("consent", value).apply();
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        prefs(context).edit().putBoolean("ageRestricted", value).apply();
    }

    /** The flag as given, or null when none was. */
    public static Boolean hasUserConsent(Context context) {
        return (Boolean) prefs(context).getAll().get("consent");
    }

    public static Boolean isAgeRestrictedUser(Context context) {
        return (Boolean) prefs(context).getAll().get("ageRestricted");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }
}
