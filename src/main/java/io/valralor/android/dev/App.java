package io.valralor.android.dev;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.UUID;

public class App extends Application {
    private static final String TAG = "App";
    private static final String PREF_INSTANCE_UUID = "instance_uuid";
    private static final String PREF_LOCALE = "locale";

    private static App instance;

    /** Made once per install and kept; sent to the backend as X-ANDROID-UUID. */
    public static String instanceUUID;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        instanceUUID = preferences.getString(PREF_INSTANCE_UUID, null);
        if (instanceUUID == null) {
            instanceUUID = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_INSTANCE_UUID, instanceUUID).apply();
        }

        applyLocale(getResources());
    }

    public static Context getContext() {
        return instance;
    }

    /** The language code chosen in the settings, else the device's language. */
    public static String getLocale() {
        return PreferenceManager.getDefaultSharedPreferences(instance)
                .getString(PREF_LOCALE, Locale.getDefault().getLanguage());
    }

    public static void setLocale(String localeCode) {
        PreferenceManager.getDefaultSharedPreferences(instance).edit().putString(PREF_LOCALE, localeCode).commit();
        applyLocale(instance.getResources());
    }

    /** The language's name in that language, e.g. "Deutsch" for "de". */
    public static String getLocaleName(Context context, String localeCode) {
        Locale locale = new Locale(localeCode);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? localeCode : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** Puts the chosen locale into the given resources (the app's, and each activity's at its start). */
    static void applyLocale(Resources resources) {
        String localeCode = PreferenceManager.getDefaultSharedPreferences(instance).getString(PREF_LOCALE, null);
        if (localeCode == null) {
            return;
        }
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Starts the main activity afresh in a new task, so that every screen is made again. */
    public void restartApp() {
        Intent intent = new Intent(this, ActMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
