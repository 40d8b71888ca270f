/*
 * Shows the signed-in user's mATM transaction list. onCreate reads the stored user, builds a JSON
 * body from its access token and user id, and passes it to fetchAllTransactions. That method posts
 * the body with Volley. On a reply, it parses the JSON with Gson into TransRespModel and binds its
 * data to the recycler view through MAtmTransactionAdapter. The layout manager and adapter are
 * attached only when a reply arrives, so the list stays empty until then. The back button just
 * finishes the activity.
 */
package com.fenlavia.matmapp.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.MAtmTransactionAdapter
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.models.EmeraldMAtmResponse
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class MAtmAllTransactionsActivity : AppCompatActivity() {
    lateinit var backBtn: ImageView

    private lateinit var transRecycleView: RecyclerView
    lateinit var recycleView: RecyclerView
    private val transList = ArrayList<EmeraldMAtmResponse.TransDtlsPayloadModel>()
    private lateinit var transAdapter: MAtmTransactionAdapter
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_m_atm_fetch_all_transactions)
        // The application context, not the activity, is kept here and later handed to the adapter.
        mContext = applicationContext

        backBtn = findViewById(R.id.at_back)
        recycleView = findViewById(R.id.at_recycleview)

        val userObj = SharedPrefManager.getInstance(this).user

        val reqData = JSONObject().apply {
            put("accessToken", userObj.accessToken)
            put("userId", userObj.userId)
        }

        // This only queues the request. Its callbacks run later on the main thread, after the back
        // listener below is already attached.
        fetchAllTransactions(reqData)

        this.backBtn.setOnClickListener {
            finish()
        }


    }

    /**
     * Posts reqData to URLs.MATM_FETCH_ALL_TRANS. Each successful reply builds a fresh adapter
     * that replaces any adapter already on recycleView. An exception while parsing or binding,
     * such as a reply that does not fit TransRespModel, is caught and shown as a toast. Network
     * errors are only logged, so the user sees nothing.
     */
    private fun fetchAllTransactions(reqData: JSONObject) {
        Log.d("response", "777777777777777 =>")
        val jsObjRequest = JsonObjectRequest(
            Request.Method.POST,
            URLs.MATM_FETCH_ALL_TRANS,
            reqData,
            Response.Listener { response ->
                try {
                    Log.d("response", "SALE TXN RESP => $response")

                    val gson = Gson()
                    val respData = gson.fromJson(
                        response.toString(),
                        EmeraldMAtmResponse.TransRespModel::class.java
                    )

                    Log.d("response", "TXN ID => ${respData.statusCode}")

                    // respData.data is handed over as parsed. Whether it can be null or empty
                    // depends on the reply and on TransRespModel.
                    transAdapter = MAtmTransactionAdapter(mContext,respData.data)

                    val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)
                    recycleView.layoutManager = mLayoutManager
                    recycleView.itemAnimator = DefaultItemAnimator()
                    recycleView.adapter = transAdapter

                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(this@MAtmAllTransactionsActivity, e.localizedMessage, Toast.LENGTH_SHORT)
                        .show()
                }
            },
            Response.ErrorListener { volleyError ->
                Log.d("response", "Volley error => $volleyError")
            })
        // Each attempt waits up to 6000 ms. Volley's default retry count and backoff multiplier
        // stretch the timeout on every retry.
        jsObjRequest.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes on the shared queue held by VolleySingleton, so it is not cancelled
        // when this activity finishes.
        VolleySingleton.getInstance(this@MAtmAllTransactionsActivity)
            .addToRequestQueue(jsObjRequest)
    }

}
