/*
 * Shows the signed-in user's cash-withdrawal transactions in a list. onCreateView inflates the
 * layout, reads the access token and user id from SharedPrefManager and passes them to
 * fetchCashWithdrawalTrans, which posts them through the shared Volley queue. The response
 * callback parses the reply with Gson and either fills the RecyclerView with an
 * MAtmTransSaleAdapter or shows a toast. mContext must be set in onCreateView before the fetch,
 * because both the queue lookup and the callbacks use it.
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.matm.MAtmTransSaleAdapter
import com.fenlavia.matmapp.configs.MAtmProductUrls
import com.fenlavia.matmapp.models.EmeraldMAtmResponse
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class MatmReportCashWithdrawalsTransFragment : Fragment() {
    private lateinit var mContext: Context
    lateinit var recycleView: RecyclerView

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Adds nothing to the base class; all setup happens in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val cwView: View = inflater.inflate(R.layout.fragment_matm_report_cash_withdrawals_trans, container, false)
        recycleView = cwView.findViewById(R.id.matm_report_recycle_cw_trans)

        // Must be assigned before fetchCashWithdrawalTrans runs, since that call and its callbacks
        // read mContext.
        mContext = cwView.context

        val sharedPrefManager = SharedPrefManager.getInstance(mContext)
        val user = sharedPrefManager.user

        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)
        fetchCashWithdrawalTrans(reqData)

        return cwView
    }

    /**
     * Runs asynchronously, so the view is returned empty and the list only appears once the reply
     * arrives.
     */
    private fun fetchCashWithdrawalTrans(reqData: JSONObject){
        val url = MAtmProductUrls.MATM_FETCH_CASH_WITHDRAWALS_TRANSACTIONS
        val request = JsonObjectRequest(
                Request.Method.POST, url, reqData,
                Response.Listener { response ->
                    try {
                        val resp = Gson().fromJson(response.toString(), EmeraldMAtmResponse.TransRespModel::class.java)
                        // The check uses the text form of statusCode, so only a value that prints
                        // exactly as 2000 is treated as success.
                        if(resp.statusCode.toString() == "2000") {
                            /*** correct responsed ***/
                            val transSaleAdapter = MAtmTransSaleAdapter(mContext, resp.data)
                            // The layout manager and adapter are attached only on success, so
                            // after a failure the list stays without an adapter.
                            linearLayoutManager = LinearLayoutManager(context)
                            recycleView.layoutManager = linearLayoutManager
                            recycleView.itemAnimator = DefaultItemAnimator()
                            recycleView.adapter = transSaleAdapter
                        }else{
                            // The message is read from the raw JSON; if the key is absent,
                            // getString throws and the catch below shows that exception's text
                            // instead.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.d("response", "Error => $e")
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("response", "Volley error => $error")
                    Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
                }
        )
        // With Volley's defaults of one retry and a backoff multiplier of 1, a timed-out first
        // attempt at 6000 ms is retried once with a 12000 ms timeout.
        request.retryPolicy = DefaultRetryPolicy(
                6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Add request to the RequestQueue.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }


}
