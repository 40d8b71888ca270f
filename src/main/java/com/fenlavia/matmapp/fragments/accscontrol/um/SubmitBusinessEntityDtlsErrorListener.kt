/*
 * Handles a failed business-entity details upload by printing the Volley error to standard output.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

import com.android.volley.Response
import com.android.volley.VolleyError

object SubmitBusinessEntityDtlsErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        println("error is: $error")
    }
}
