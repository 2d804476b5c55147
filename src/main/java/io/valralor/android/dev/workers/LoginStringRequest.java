/*
 * Posts a login request whose only header is the device id from App.instanceUUID, with Volley
 * caching off, and parses the answer before the caller's listener sees it, storing any token field
 * through UserAuth. An answer that is not readable JSON is logged and still delivered, so the
 * listener runs whether or not a token was stored.
 */
package io.valralor.android.dev.workers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.valralor.android.dev.App;
import io.valralor.android.dev.user.UserAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the device in at the backend: the device is named by its X-ANDROID-UUID, and the token in
 * the answer is stored before the listener runs.
 */
public class LoginStringRequest extends StringRequest {
    private static final String TAG = "LoginStringRequest";

    private final Context context;

    public LoginStringRequest(Context ctx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.context = ctx;
        // With caching off, each login goes to the network and is never answered from Volley's
        // cache.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-ANDROID-UUID", App.instanceUUID);
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        try {
            LoginAnswer answer = new Gson().fromJson(response, LoginAnswer.class);
            if (answer != null && answer.token != null) {
                UserAuth.setToken(context, answer.token);
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "login answer not readable: " + response);
        }
        // The listener runs only after the token is stored, so it can at once send requests that
        // carry it.
        super.deliverResponse(response);
    }

    private static class LoginAnswer {
        String token;
    }
}
