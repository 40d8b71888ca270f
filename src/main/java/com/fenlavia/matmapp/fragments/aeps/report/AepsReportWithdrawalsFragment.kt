/*
 * Loads and shows the signed-in user's cash-withdrawal transactions. When the view is created, it
 * reads the stored user, posts its accessToken and userId through the shared Volley queue, and
 * parses the reply with Gson. A statusCode of "2000" fills the RecyclerView. Any other status, a
 * parse failure or a network error only shows a toast.
 */
package com.fenlavia.matmapp.fragments.aeps.report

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
import com.fenlavia.matmapp.adapters.AepsAdapter
import com.fenlavia.matmapp.configs.AepsProductUrls
import com.fenlavia.matmapp.models.AepsApiRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class AepsReportWithdrawalsFragment : Fragment() {
    lateinit var recycleView: RecyclerView

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_aeps_report_withdrawals, container, false)
        // Kept because the Volley callbacks below run later and need a context for the adapter and
        // for toasts.
        mContext = view.context

        recycleView = view.findViewById(R.id.aeps_report_recycle_cw)

        val user: User = SharedPrefManager.getInstance(mContext).user

        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)
        // This runs on every onCreateView, so each time the view is recreated, a new request is
        // sent.
        fetchCashWithdrawalTrans(reqData)

        return view
    }


    private fun fetchCashWithdrawalTrans(reqData: JSONObject) {
        val fetchCashWtDrawalRQ = JsonObjectRequest(
            Request.Method.POST, AepsProductUrls.AEPS_FETCH_CASH_WITHDRAWALS, reqData,
            Response.Listener { response ->
                try {
                    val resData: AepsApiRespModel.FetchAllTransactionsModel = Gson().fromJson(
                        response.toString(),
                        AepsApiRespModel.FetchAllTransactionsModel::class.java
                    )

                    // Compares the status through toString, so it matches only when the parsed
                    // value prints exactly as "2000".
                    if (resData.statusCode.toString() == "2000") {
                        val adapter = AepsAdapter(mContext, resData.data)
                        // The layout manager, animator and adapter are attached only on success.
                        // Until then the list has no layout manager and shows nothing.
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = adapter
                    } else {
                        // The message is read from the raw JSON. If the key is missing, getString
                        // throws, and the catch below shows that exception text instead.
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
            })

        // Sets a fixed 6000 ms timeout with Volley's default retry count and backoff multiplier.
        fetchCashWtDrawalRQ.retryPolicy = DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(fetchCashWtDrawalRQ)
    }
}
