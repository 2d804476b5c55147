/*
 * Wraps a Volley string request so it carries the stored login token and the instance UUID as
 * headers, and recovers from auth failures. When an error arrives with status 401 or 800 and
 * above, deliverError posts a login request. Once that login succeeds, retryDownload reissues the
 * same method, url, body and headers. Other errors show a localized toast and go straight to the
 * error listener.
 */
package io.valralor.android.dev.workers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.App;
import io.valralor.android.dev.user.UserAuth;

import java.util.HashMap;
import java.util.Map;

public class ProtectedStringRequest extends StringRequest {

    private static final String TAG = "ProtectedStringRequest";

    /**
     * Kept so retryDownload can reissue the request to the same address.
     */
    private final String url;
    /**
     * Used only to read the stored token for the headers; the error path and the retry use
     * App.getContext() instead.
     */
    private final Context context;

    public ProtectedStringRequest(Context ctx, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.context = ctx;
        this.url = url;
    }

    /**
     * Builds a fresh map on each call, so the retry, which delegates here, reads the token as it
     * is stored at that moment. X-Authorized is left out when no token or an empty one is stored,
     * while X-ANDROID-UUID is always sent.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = UserAuth.getToken(context);
        if (token != null && !token.equals("")) {
            headers.put("X-Authorized", token);
        }
        headers.put("X-ANDROID-UUID", App.instanceUUID);
        return headers;
    }

    /**
     * Calls the parent's delivery directly and skips the override below. Errors from the login or
     * the retry therefore reach the error listener with no toast and never start another login.
     */
    private void sendError(VolleyError e) {
        super.deliverError(e);
    }

    private void sendResponse(String r) {
        super.deliverResponse(r);
    }

    private void retryDownload() {
        sendResponse("RETRY URL: " + url);

        // The retry is a plain StringRequest with this request's method, headers and body, so an
        // auth failure on it reaches the error listener directly and never triggers another login,
        // which keeps the retry from looping.
        StringRequest strReq = new StringRequest(
                getMethod(),
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "retry response ok");
                        sendResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "retry response error: " + volleyError.getMessage());
                        sendError(volleyError);
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return ProtectedStringRequest.this.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return ProtectedStringRequest.this.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                return ProtectedStringRequest.this.getHeaders();
            }
        };
        Downloader.getInstance(App.getContext()).add(strReq);
    }


    @Override
    public void deliverError(VolleyError volleyError) {
        Context ctx = App.getContext();
        String msg;

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or
        // it would get the generic network message.
        if(volleyError instanceof NoConnectionError) {
            msg = ctx.getString(R.string.error_no_connection);
        }else if(volleyError instanceof NetworkError) {
            msg = ctx.getString(R.string.error_network);
        }else if(volleyError instanceof AuthFailureError) {
            msg = ctx.getString(R.string.error_auth);
        }else if(volleyError instanceof ServerError) {
            msg = ctx.getString(R.string.error_server);
        }else if(volleyError instanceof TimeoutError) {
            msg = ctx.getString(R.string.error_timeout);
        }else if(volleyError instanceof ParseError) {
            msg = ctx.getString(R.string.error_parse);
        }else{
            msg = ctx.getString(R.string.error);
        }

        // With no response there is no status code to inspect, as with a lost connection, so the
        // message is shown and the error is delivered unchanged.
        if(volleyError.networkResponse == null){
            Log.e(TAG, "network response null!!!");
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            super.deliverError(volleyError);
        }else{

            // Example: a 401 starts a login and shows no toast, while a 500 falls to the else
            // branch, shows the server-error message and is delivered.
            if(volleyError.networkResponse.statusCode >= 800 || volleyError.networkResponse.statusCode == 401) {
                // status 800 or above, or 401:
                // log in first, then retry the same download

                Log.e(TAG, ">800, TRY LOGIN");
                final String loginUrl = ctx.getResources().getString(R.string.url_backend) + "login";

                final LoginStringRequest req = new LoginStringRequest(
                        ctx,
                        loginUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "TRY LOGIN OK response: " + response);
                                retryDownload();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.e(TAG, "TRY LOGIN error: " + volleyError.toString());
                                // A failed login ends the chain, and the login error, not the
                                // original one, reaches this request's error listener.
                                sendError(volleyError);
                            }
                        }
                );

                Downloader.getInstance(ctx).add(req);

            }else{
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                super.deliverError(volleyError);
            }
        }

    }
}
