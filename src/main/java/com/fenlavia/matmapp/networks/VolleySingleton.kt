package com.fenlavia.matmapp.networks

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton private constructor(context: Context) {

    // One queue for the whole app, on the application context so that no Activity is kept.
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var mInstance: VolleySingleton? = null

        fun getInstance(context: Context): VolleySingleton =
            mInstance ?: synchronized(this) {
                mInstance ?: VolleySingleton(context).also { mInstance = it }
            }
    }
}
