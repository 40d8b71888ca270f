/*
 * Builds the multipart upload for business-entity details. The JSON payload goes in a text field
 * named data, and three images taken from AccsCntrlUmAddEntityFragment go in file parts.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.fenlavia.matmapp.models.DataPart
import com.fenlavia.matmapp.networks.VolleyMultipartRequest
import org.json.JSONObject
import java.util.HashMap

class SubmitBusinessEntityDtlsRequest(private val fragment: AccsCntrlUmAddEntityFragment,
                                      private var reqData: JSONObject, method: Int, url: String?,
                                      listener: Response.Listener<NetworkResponse?>?,
                                      errorListener: Response.ErrorListener?) :
    VolleyMultipartRequest(method, url, listener, errorListener) {

    override fun getParams(): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params["data"] = reqData.toString()
        return params
    }

    /**
     * Reads panBitmapData, gstBitmapData and entityBitmapData with !!, so all three must be set
     * before the request is queued, or this throws a NullPointerException. Each is converted by
     * the fragment's getFileDataFromDrawable, and all three share one millisecond-timestamp name
     * of the form <millis>.png.
     */
    override fun getByteData(): MutableMap<String, DataPart>? {
        val params = HashMap<String, DataPart>()
        val imageName = System.currentTimeMillis()
        params["panDoc"] = DataPart("$imageName.png", fragment.getFileDataFromDrawable(fragment.panBitmapData!!))
        params["gstDoc"] = DataPart("$imageName.png", fragment.getFileDataFromDrawable(fragment.gstBitmapData!!))
        params["entityDoc"] = DataPart("$imageName.png", fragment.getFileDataFromDrawable(fragment.entityBitmapData!!))
        return params
    }
}
