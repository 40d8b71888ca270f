package com.fenlavia.matmapp.networks

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class ApiClient(private val mCtx: Context) {

    /**
     * Sends the POST through the shared Volley queue; errors are only logged.
     */
    fun postApi(url: String, reqData: JSONObject): JSONObject? {
        var respData:JSONObject? = null
        val requestObject = JsonObjectRequest(Request.Method.POST, url, reqData, Response.Listener { response ->
            respData=response
        }, Response.ErrorListener { error ->
            Log.d("response", "Volley error => $error")
        })
        // Each attempt gets a 2500 ms timeout, with one retry using Volley's default backoff
        // multiplier.
        requestObject.retryPolicy = DefaultRetryPolicy(2500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mCtx).addToRequestQueue(requestObject)
        return respData
    }
}
