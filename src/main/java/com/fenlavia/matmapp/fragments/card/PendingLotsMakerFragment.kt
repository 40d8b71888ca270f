/*
 * Lists card lots still awaiting processing, loaded once when the view is created. onCreateView
 * captures the view's context, finds the RecyclerView and builds a JSON body from the stored
 * access token and user id, which it hands to fetchAllPendingCards. That method POSTs the body
 * through the shared Volley queue with no progress indicator. A status code of 2000 binds an
 * UnprocessedCardLotsAdapter over the returned data; other statuses, parse errors and network
 * failures each end in a toast.
 */
package com.fenlavia.matmapp.fragments.card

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
import com.fenlavia.matmapp.adapters.card.UnprocessedCardLotsAdapter
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotsRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class PendingLotsMakerFragment : Fragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mContext: Context

    val SHOW_ALL_ACTIONS = 0

    lateinit var recycleView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pending_lots_maker, container, false)

        // Assigned before the fetch because both the request queue lookup and the response
        // listeners use mContext.
        mContext = view.context

        recycleView = view.findViewById(R.id.recycle_pend_card_lot_maker)

        val user: User = SharedPrefManager.getInstance(mContext).user
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)

        fetchAllPendingCards(header)

        return view
    }

    /**
     * Takes the request body ready-made, so the caller decides which credentials are sent.
     */
    private fun fetchAllPendingCards(reqData: JSONObject) {

        val request = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_FETCH_PENDING_CARD_REQUESTS, reqData,
            Response.Listener { response ->

                try {
                    val respData =
                        Gson().fromJson(response.toString(), CardLotsRespModel::class.java)

                    // Only a status code that prints as "2000" reaches the adapter; for example,
                    // 4001 goes to the message toast.
                    if (respData.statusCode.toString() == "2000") {

                        Log.d("response", "SALE TXN RESP ----- => " + respData)

                        val transAdapter = UnprocessedCardLotsAdapter(mContext, respData.data)
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.setLayoutManager(linearLayoutManager)
                        recycleView.setItemAnimator(DefaultItemAnimator())
                        recycleView.setAdapter(transAdapter)
                    } else {

                        // If the body has no message key, getString throws and the catch shows the
                        // resulting exception text.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                Log.d("response", "Volley error => " + it)
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // The timeout is fixed at 6000 ms. With Volley's default single retry and multiplier of 1,
        // the second attempt waits up to 12000 ms before the error listener runs.
        request.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
