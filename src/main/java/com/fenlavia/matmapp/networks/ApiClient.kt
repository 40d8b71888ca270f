package com.fenlavia.matmapp.networks

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture

import org.json.JSONObject

class ApiClient(private val mCtx: Context) {

    /**
     * Sends the POST through the shared Volley queue and waits for the answer; errors are only
     * logged, and give null. Call it off the main thread, which delivers the answer.
     */
    fun postApi(url: String, reqData: JSONObject): JSONObject? {
        val future = RequestFuture.newFuture<JSONObject>()
        val requestObject = JsonObjectRequest(Request.Method.POST, url, reqData, future, future)
        // Each attempt gets a 2500 ms timeout, with one retry using Volley's default backoff
        // multiplier.
        requestObject.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mCtx).addToRequestQueue(requestObject)
        return try { future.get() } catch (error: Exception) {
            Log.d("response", "Volley error => ${error.cause ?: error}")
            null
        }
    }
}
