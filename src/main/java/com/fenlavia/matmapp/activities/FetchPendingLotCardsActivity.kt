/*
 * Shows the cards of one pending lot in a list. onCreate reads the lot id from the launching
 * intent's "id" extra and builds a JSON body. Its header carries the stored access token and a
 * nested requestByUser object with the user id, and its payload carries the lot id. fetchAllCards
 * posts this body to the pending-lot-cards endpoint. On a statusCode of 2000 it binds the returned
 * data to a PendingLotCardsAdapter in the RecyclerView, and other codes or errors show a toast.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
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
import com.fenlavia.matmapp.adapters.card.PendingLotCardsAdapter
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotCardsRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class FetchPendingLotCardsActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created inside the success callback rather than in onCreate, so it stays uninitialised until
     * the first successful response.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var back: LinearLayout
    lateinit var progressBar: Dialog
    lateinit var recycleView: RecyclerView
    /**
     * Null until onCreate reads the intent. If the extra is missing, the activity closes without
     * calling the server.
     */
    var lotId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fetch_pending_lot_cards)

        lotId = intent.getStringExtra("id")
        recycleView = findViewById(R.id.recycle_manage_pending_lot_cards)
        progressBar = ProgressBarDialog.progressDialog(this)
        back = findViewById(R.id.plc_back)

        back.setOnClickListener(this)

        // finish() only asks for the activity to close and does not stop onCreate, so the return
        // is what keeps the request from being built with a null id.
        if (lotId == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        Toast.makeText(this, "Lot Id => $lotId", Toast.LENGTH_SHORT).show()

        val user = SharedPrefManager.getInstance(this).user
        val requestByUser = JSONObject()
        requestByUser.put("userId", user.userId)

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        val payload = JSONObject()
        payload.put("id", lotId)

        val reqData = JSONObject()
        reqData.put("header", header)
        reqData.put("payload", payload)
        fetchAllCards(reqData)
    }

    /**
     * The clicked view is ignored because the back control is the only view given this listener.
     */
    override fun onClick(v: View?) {
        finish()
    }

    private fun fetchAllCards(reqData: JSONObject) {
        progressBar.show()
        val volleyReq = JsonObjectRequest(Request.Method.POST, PrepaidCardProductUrls.CARD_FETCH_PENDING_LOT_CARDS, reqData, Response.Listener { response ->
            progressBar.hide()
            // The dialog is already hidden before parsing, so the catch below does not hide it
            // again.
            try {
                val respData = Gson().fromJson(response.toString(), CardLotCardsRespModel::class.java)
                if (respData.statusCode.toString() == "2000") {
                    Log.d("response", "SALE TXN RESP ----- => $respData")

                    // A new adapter and layout manager are attached on each successful response,
                    // replacing whatever list was shown before.
                    val transAdapter = PendingLotCardsAdapter(this, respData.data)
                    linearLayoutManager = LinearLayoutManager(this)

                    // Set LayoutManager on Recycler View
                    recycleView.layoutManager = linearLayoutManager

                    // Set Item Animator
                    recycleView.itemAnimator = DefaultItemAnimator()

                    // Set CustomAdapter as the adapter for RecyclerView.
                    recycleView.adapter = transAdapter

                } else {
                    // getString throws when the body has no message key, and the catch then shows
                    // that exception's text instead.
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.d("response", "Error => $e")
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            Log.d("response", "Volley error => $error")
            // Volley errors skip the success listener, so the dialog is hidden separately here.
            progressBar.hide()
            Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
        })
        // The timeout comes from MyConfig.API_TIMEOUT_MS with Volley's default retry count and
        // backoff multiplier, and it is set before the request goes onto the shared queue.
        volleyReq.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(volleyReq)
    }
}
