package io.valralor.android.dev.user;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The token that the backend gave at the last login, kept in the preferences.
 */
public class UserAuth {
    private static final String TAG = "UserAuth";
    private static final String PREF_TOKEN = "user_auth_token";

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TOKEN, token).commit();
    }
}
