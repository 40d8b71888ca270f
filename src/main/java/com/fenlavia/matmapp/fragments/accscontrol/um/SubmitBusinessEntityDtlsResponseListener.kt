package com.fenlavia.matmapp.fragments.accscontrol.um

import com.android.volley.NetworkResponse
import com.android.volley.Response

object SubmitBusinessEntityDtlsResponseListener : Response.Listener<NetworkResponse?> {
    override fun onResponse(it: NetworkResponse?) {
        println("response is: ${it?.data?.toString(Charsets.UTF_8)}")
    }
}
