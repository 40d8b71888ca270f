/*
 * Lists the customers tied to the signed-in user. When the view is created, the RecyclerView gets
 * its layout manager first, then a POST with the stored accessToken and userId goes onto the
 * shared Volley queue. When the reply's statusCode is "2000", the body is parsed with Gson and its
 * data is bound through AoReportAdapters. Any other status shows a generic toast, and exceptions
 * or network errors show their own message.
 */
package com.fenlavia.matmapp.fragments.ao

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.AoReportAdapters
import com.fenlavia.matmapp.configs.AoProductUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class AoReportFragment : Fragment() {

    private lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var mContext: Context

    private val gson = Gson()
    private val TAG = "AoReportFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ao_report, container, false)
        mContext = view.context
        recycleView = view.findViewById(R.id.ao_report_recycle)
        // The layout manager is set before the request, so the success callback only needs to
        // attach an adapter.
        linearLayoutManager = LinearLayoutManager(context)
        recycleView.layoutManager = linearLayoutManager

        val user: User = SharedPrefManager.getInstance(mContext).user

        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)

        fetchAoRequestedCustomers(reqData)

        return view
    }


    private fun fetchAoRequestedCustomers(reqData: JSONObject) {
        val fetchCustomersRQ = JsonObjectRequest(
            Request.Method.POST, AoProductUrls.FETCH_CUSTOMERS, reqData,
            Response.Listener { response ->
                try {

                    Log.d(TAG, "fetchAoRequestedCustomers() : RESP 1 => ${response}")
                    // Reads the status from the raw JSON before parsing. org.json's getString
                    // turns a numeric 2000 into "2000", and throws if the key is absent, which the
                    // catch block turns into a toast.
                    if (response.getString("statusCode") == "2000") {
                        val resData: RespModel.AoFetchCustomersRespModel = gson.fromJson(
                            response.toString(), RespModel.AoFetchCustomersRespModel::class.java
                        )

                        // If data is null, the adapter is null, so assigning it leaves the list
                        // empty.
                        val adapter = resData.data?.let { AoReportAdapters(it) }
                        recycleView.adapter = adapter
                    } else {
                        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }

                    // Runs after either branch and reads statusCode again, so it logs the status
                    // for both success and failure replies.
                    Log.d("response", "response => ${response.getString("statusCode")}")
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        // Uses the shared timeout from MyConfig.API_TIMEOUT_MS with Volley's default retry count
        // and backoff.
        fetchCustomersRQ.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(fetchCustomersRQ)
    }


}
