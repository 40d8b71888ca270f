/*
 * Loads the user's card lots from the server and lists them in a RecyclerView. onCreateView stores
 * the context, reads the saved user, and posts its accessToken and userId through fetchCardLots on
 * the shared Volley queue. The response callback parses the JSON with Gson, and only a statusCode
 * of 2000 fills the list. Any other code, a parse failure or a network error shows a toast
 * instead. The list's layout manager and adapter are set only once a successful response arrives.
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
import com.fenlavia.matmapp.adapters.card.ProcessedCardLotsAdapter
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotsRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ManageCardLotsFragment : Fragment() {
    private lateinit var mContext: Context
    /**
     * Passed to ProcessedCardLotsAdapter as its first argument on every successful load.
     */
    val SHOW_ONLY_VIEW_ACTIONS = 1
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_manage_card_lots, container, false)
        // Stored before fetchCardLots runs, since the request and its callbacks use mContext.
        mContext = root.context
        recycleView = root.findViewById(R.id.recycle_fr_manage_card_lot)

        val user = SharedPrefManager.getInstance(mContext).user
        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)

        fetchCardLots(reqData)

        return root
    }

    private fun fetchCardLots(reqData: JSONObject?) {

        val baseURL = PrepaidCardProductUrls.CARD_LOT_REQUESTS
        val request = JsonObjectRequest(Request.Method.POST, baseURL, reqData, Response.Listener { response: JSONObject ->
            try {
                val gson = Gson()
                val respData: CardLotsRespModel = gson.fromJson(response.toString(), CardLotsRespModel::class.java)
                // statusCode is turned into a string and compared as text with 2000; any other
                // value falls to the toast branch.
                if (respData.statusCode.toString() == "2000") {
                    Log.d("response", "SALE TXN RESP ----- => " + respData)
                    val transAdapter = ProcessedCardLotsAdapter(SHOW_ONLY_VIEW_ACTIONS, mContext, respData.data)
                    // The layout manager is created here, so the list has none until the first
                    // successful response.
                    linearLayoutManager = LinearLayoutManager(context)
                    recycleView.layoutManager = linearLayoutManager
                    recycleView.itemAnimator = DefaultItemAnimator()
                    recycleView.adapter = transAdapter
                } else {
                    // The message is read from the raw JSON rather than the parsed model.
                    // getString throws if the key is absent, and the catch below turns that into a
                    // toast.
                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.d("response", "Error => " + e)
                Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            Log.d("response", "Volley error => " + error)
            Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
        })

        // Sets a timeout of 6000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.retryPolicy = DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
