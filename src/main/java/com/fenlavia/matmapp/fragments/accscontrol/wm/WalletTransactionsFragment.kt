/*
 * Fetches wallet transactions for the logged-in user and shows them in a RecyclerView. It uses
 * WalletTransactionsAdapter and FetchWalletTransModel, the same as SuperAdminWalletTransFragment.
 * onCreateView builds the body {accessToken, requestByUser: {userId}, beId} from the stored user.
 * fetchAllWalletTrans posts that body with Volley to GET_INDIVIDUAL_WALLET_TRANS_INFOS. The list
 * is bound only on a 2000 status; other statuses, parse errors and network errors become toasts.
 * Each run of onCreateView sends a new request.
 */
package com.fenlavia.matmapp.fragments.accscontrol.wm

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
import com.fenlavia.matmapp.adapters.access_controll.WalletTransactionsAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class WalletTransactionsFragment : Fragment() {
    private lateinit var mContext: Context
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v = inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
        // Kept for the response callbacks, which run after onCreateView has returned.
        mContext = v.context

        recycleView = v.findViewById(R.id.aeps_wt_recycle)

        val user = SharedPrefManager.getInstance(mContext).user

        val requestByUser = JSONObject()
        requestByUser.put("userId", user.userId)

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        // beId sits at the top level next to accessToken, not inside requestByUser.
        header.put("beId", user.beId)

        fetchAllWalletTrans(header)

        return v
    }

    private fun fetchAllWalletTrans(reqData: JSONObject) {
        val url = CoreUrls.GET_INDIVIDUAL_WALLET_TRANS_INFOS

        val jsonRequest = JsonObjectRequest(Request.Method.POST, url, reqData,
            { response ->
                try {
                    val respData = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.FetchWalletTransModel::class.java
                    )
                    // The status is compared as the text "2000"; any other value shows the
                    // server's message instead.
                    if (respData.statusCode.toString() == "2000") {

                        val transAdapter = WalletTransactionsAdapter(mContext, respData.data)
                        // The layout manager and adapter are attached only here, so the list shows
                        // nothing until a successful load.
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // getString throws when the message key is absent, and the catch below
                        // then shows the exception text.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (ex: Exception) {
                    Log.d("response", "Error => $ex")
                    Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // The timeout comes from MyConfig.API_TIMEOUT_MS. With Volley's default of one retry and a
        // multiplier of 1, the retry waits twice that timeout before the error listener fires.
        jsonRequest.retryPolicy =
            DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest)
    }
}
