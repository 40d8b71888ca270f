/*
 * Builds a multipart/form-data body by hand for Volley. getBody writes each text field from
 * params, then each DataPart from getByteData, each opened by a boundary line, and ends with the
 * closing boundary. The raw NetworkResponse goes to the listener unparsed, with Volley's cache
 * headers attached.
 */
package com.fenlavia.matmapp.networks

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.fenlavia.matmapp.models.DataPart
import java.io.ByteArrayOutputStream

/** A multipart/form-data request: text parts from getParams(), file parts from getByteData(). */
open class VolleyMultipartRequest(
    method: Int, url: String?,
    private val listener: Response.Listener<NetworkResponse?>?,
    errorListener: Response.ErrorListener?
) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * Fixed from the clock when the request is built; getBodyContentType and getBody must use this
     * same value, or the server cannot split the parts.
     */
    private val boundary = "matmapp-" + System.currentTimeMillis()

    open fun getByteData(): MutableMap<String, DataPart>? = null

    override fun getBodyContentType(): String = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        // Every header and value line ends with CRLF, as multipart requires.
        fun line(text: String) = out.write((text + "\r\n").toByteArray())
        params?.forEach { (name, value) ->
            line("--$boundary")
            line("Content-Disposition: form-data; name=\"$name\"")
            line("")
            line(value)
        }
        getByteData()?.forEach { (name, part) ->
            line("--$boundary")
            line("Content-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"")
            line("Content-Type: ${part.type}")
            line("")
            // A part with null content is sent with an empty body rather than skipped.
            out.write(part.content ?: ByteArray(0))
            line("")
        }
        line("--$boundary--")
        return out.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
        Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: NetworkResponse) {
        listener?.onResponse(response)
    }
}
