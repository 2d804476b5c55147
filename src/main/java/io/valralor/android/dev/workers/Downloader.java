package io.valralor.android.dev.workers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class Downloader {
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
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new Downloader(application);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }
}
