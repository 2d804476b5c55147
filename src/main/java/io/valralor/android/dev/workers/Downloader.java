package io.valralor.android.dev.workers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import io.appworks.android.tv1.R;

/**
 * The app's one Volley request queue.
 */
public class Downloader {
    /**
     * The instance is static and replaced only through getInstance, which is synchronized, so two
     * threads asking at once share one queue.
     */
    private static final String TAG = "Downloader";
    private static Downloader instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private Downloader(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /** The queue belongs to the application; a new application gets a new queue. */
    public static synchronized Downloader getInstance(Context context) {
        // Only the application context is kept, so the static instance never holds on to an
        // Activity.
        Context application = context.getApplicationContext();
        // Contexts are compared by identity: a different application object gets a fresh
        // Downloader with its own queue.
        if (instance == null || instance.context != application) {
            instance = new Downloader(application);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * GETs a path of the backend through ProtectedStringRequest; the listener gets the body alone,
     * without the "RETRY URL: ..." notice that comes before a retried body.
     */
    public void load(Context context, String path, final Response.Listener<String> listener) {
        // The path is appended to url_backend as it stands; no separator is added between them.
        final String url = context.getString(R.string.url_backend) + path;
        add(new ProtectedStringRequest(context, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body that itself starts with this prefix is dropped as well.
                        if (!response.startsWith("RETRY URL: ")) {
                            listener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the caller's listener is never told of them.
                        Log.e(TAG, url + " not loaded: " + error);
                    }
                }));
    }
}
