/*
 * Prints the raw body of a completed business-entity upload, decoded as UTF-8, to standard output;
 * a null response prints null.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

import com.android.volley.NetworkResponse
import com.android.volley.Response

object SubmitBusinessEntityDtlsResponseListener : Response.Listener<NetworkResponse?> {
    override fun onResponse(response: NetworkResponse?) {
        println("response is: ${response?.data?.toString(Charsets.UTF_8)}")
    }
}
