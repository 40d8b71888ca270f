/*
 * Loads the signed-in user's balance-inquiry transactions and shows them in a list. The flow runs
 * from onCreateView, which builds a body of access token and user id, to fetchBeTransactions,
 * which POSTs it on the shared Volley queue. In the Volley listener, a response with status 2000
 * is given to MAtmTransBEAdapter, and any other status shows the server's message in a toast.
 * Parse failures and network errors are also shown as toasts.
 */
package com.fenlavia.matmapp.fragments.matm.report

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.MAtmTransBEAdapter
import com.fenlavia.matmapp.configs.MAtmProductUrls
import com.fenlavia.matmapp.models.EmeraldMAtmResponse
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class MatmReportBalanceInquiryFragment : Fragment() {

    private lateinit var mContext : Context
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var recycleView : RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view : View = inflater.inflate(R.layout.fragment_matm_report_balance_inquiry, container, false)
        // The context is kept from the view because both the adapter and the toasts inside the
        // asynchronous callbacks need it.
        mContext = view.context

        recycleView = view.findViewById(R.id.matm_report_recycle_be_trans)

        val user = SharedPrefManager.getInstance(mContext).user

        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)

        // The request is sent on every view creation, with no caching of earlier results.
        fetchBeTransactions(reqData)
        return view
    }

    private fun fetchBeTransactions(reqData: JSONObject) {

        val request = JsonObjectRequest(
            Request.Method.POST,
            MAtmProductUrls.MATM_FETCH_BALANCE_INQUIRY_TRANSACTIONS,
            reqData,
            Response.Listener { response: JSONObject ->

                try {

                    // Gson maps the whole response onto the shared transaction model, the same
                    // type used by the all-transactions report.
                    val respData = Gson().fromJson(response.toString(), EmeraldMAtmResponse.TransRespModel::class.java)

                    // Only status text "2000" counts as success. Any other value, including one
                    // that would print as null, goes to the message toast.
                    if (respData.statusCode.toString() == "2000") {
                        val transAdapter = MAtmTransBEAdapter(mContext, respData.data)
                        // The manager, animator and adapter are attached together on success, so
                        // before then the list has no layout manager.
                        linearLayoutManager = LinearLayoutManager(context)

                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // If "message" is absent, getString throws and the catch below shows the
                        // exception text instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }

                } catch (e: Exception){
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            },
            Response.ErrorListener { error: VolleyError ->
                Log.d("response", "Volley error => $error")
                // Network failures, including timeouts after the retries run out, surface here as
                // a toast.
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // Sets a 6000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request is queued on the app-wide Volley queue, which calls the listeners back on
        // the main thread.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
