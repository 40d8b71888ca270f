/*
 * Lists card lots waiting for checker action. When its view is created, it reads the saved user's
 * access token and user id and posts them to the pending-card-requests URL on the shared Volley
 * queue. A response with status code 2000 is parsed by Gson into CardLotsRespModel, and its data
 * feeds UnprocessedCardLotsAdapter in the RecyclerView. Any other status, a parsing failure or a
 * network error is reported only as a short toast. mContext and recycleView are set in
 * onCreateView before the request is queued, because the response callbacks read both later.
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.card.UnprocessedCardLotsAdapter
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotsRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class CardPendingLotsCheckerFragment : Fragment() {
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mContext: Context
    val SHOW_PROCESS_VIEW_ACTION = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_card_pending_lots_checker, container, false)
        // Kept in a field because the Volley callbacks run after onCreateView returns and need a
        // context for the adapter and the toasts.
        mContext = v.context
        recycleView = v.findViewById(R.id.recycle_pend_card_lot_checker)

        val user = SharedPrefManager.getInstance(mContext).user
        val jsonBody = JSONObject()
        jsonBody.put("accessToken", user.accessToken)
        jsonBody.put("userId", user.userId)
        // The request goes out each time the view is created, so coming back to this page fetches
        // the list again.
        fetchAllPendingCards(jsonBody)
        return v
    }

    private fun fetchAllPendingCards(reqData: JSONObject) {
        val url: String = PrepaidCardProductUrls.CARD_FETCH_PENDING_CARD_REQUESTS
        val postRequest: JsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, url,
            reqData,
            { response ->
                try {

                    val gson = Gson()
                    val respData: CardLotsRespModel =
                        gson.fromJson(response.toString(), CardLotsRespModel::class.java)

                    // Turning statusCode into a string before the check means the match against
                    // "2000" works whatever type the model uses for it.
                    if (respData.statusCode.toString().equals("2000")) {
                        Log.d("response", "SALE TXN RESP ----- => " + respData.toString())

                        val transAdapter = UnprocessedCardLotsAdapter(
                            mContext,
                            respData.data
                        )
                        // The layout manager, animator and adapter are attached only on success,
                        // so the list stays empty until then and after any failure.
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // The message is read from the raw JSON rather than the parsed model;
                        // getString throws if the key is missing, and that exception ends up in
                        // the catch below.
                        Toast.makeText(
                            mContext, response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                } catch (e: Exception) {

                    // This one handler covers Gson parsing errors, a missing message key and any
                    // failure while binding the list.
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                        .show()

                }

            },
            { error ->
                //exception
                Log.d("response", "Volley error => " + error)
                // Network and server errors from Volley arrive here, after the retries allowed by
                // the policy below have run out.
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT)
                    .show()

            })
        // Each attempt times out after 6000 ms; with Volley's default of one retry and backoff
        // multiplier 1, the retry waits 12000 ms.
        postRequest.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // The app-wide queue runs the request off the main thread and delivers both callbacks back
        // on it, so they can touch views directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest)

    }

}
