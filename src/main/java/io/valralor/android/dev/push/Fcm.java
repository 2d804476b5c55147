package io.valralor.android.dev.push;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registration for push through FCM; the status is kept in the preferences across starts.
 */
public class Fcm {
    private static final String TAG = "Fcm";
    private static final String PREF_STATUS = "fcm_status";
    private static final int STATUS_UNREGISTERED = 0;
    private static final int STATUS_REGISTERED = 1;

    private final Context context;

    public Fcm(Context context) {
        this.context = context;
    }

    public void register() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        writeStatus(STATUS_REGISTERED);
    }

    public void unregister() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        writeStatus(STATUS_UNREGISTERED);
    }

    /** 1 or more while push is registered. */
    public int checkStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_STATUS, STATUS_UNREGISTERED);
    }

    private void writeStatus(int status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_STATUS, status).commit();
    }
}
