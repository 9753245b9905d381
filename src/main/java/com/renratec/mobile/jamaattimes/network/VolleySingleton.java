/*
 * Shares one Volley RequestQueue across the process: getInstance lazily builds the single
 * instance, whose constructor creates the queue, and addToRequestQueue hands each request to that
 * queue for dispatch.
 */
package com.renratec.mobile.jamaattimes.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private Context context;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Holding the application context rather than the caller's keeps a short-lived context
        // such as an Activity from being retained by the static instance.
        this.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

    /**
     * Creates the queue on first use; once the constructor has run, every later call returns that
     * same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the first caller's
     * application context is kept.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
