/*
 * Keeps one Volley RequestQueue for the process: the first getInstance call builds it and later
 * calls return the same object, ignoring their context. getInstance is synchronized so two threads
 * cannot each build a queue, and addToRequestQueue only hands requests to that queue.
 */
package com.tortavan.waptraining.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, made from the application context.
 */
public class ApiVolley {

    private static ApiVolley instance;
    private final RequestQueue requestQueue;

    private ApiVolley(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ApiVolley getInstance(Context context) {
        if (instance == null) {
            instance = new ApiVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
