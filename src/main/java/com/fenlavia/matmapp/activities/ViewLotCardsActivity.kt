/*
 * Shows the cards that belong to one lot, whose id comes in as the "id" intent extra. onCreate
 * reads the signed-in user from SharedPrefManager and wraps the access token, user id and lot id
 * into a header/payload JSON envelope. It then hands that envelope to fetchAllCards, which posts
 * it through the shared Volley queue while a progress dialog is shown. On a success status the
 * reply is parsed with Gson and its data list is bound to the RecyclerView through
 * CardLotCardsAdapter; other outcomes end in a toast.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.os.Bundle
import android.util.Log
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
import com.fenlavia.matmapp.adapters.card.CardLotCardsAdapter
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotCardsRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class ViewLotCardsActivity : AppCompatActivity() {
    lateinit var back: LinearLayout
    lateinit var progressBar: Dialog
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    var lotId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_lot_cards)
        progressBar = ProgressBarDialog.progressDialog(this)
        back = findViewById(R.id.lc_back)
        recycleView = findViewById(R.id.Card_recycle_lc)
        lotId = intent.getStringExtra("id")
        if (lotId == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }
        Toast.makeText(this, "Lot Id => $lotId", Toast.LENGTH_SHORT).show()
        back.setOnClickListener {
            finish()
        }
        val user = SharedPrefManager.getInstance(this).user

        // The request takes the shape {"header": {"accessToken", "requestByUser": {"userId"}},
        // "payload": {"id"}}; the nested requestByUser object is filled first so that it is
        // complete when it is put into header.
        val requestByUser = JSONObject()
        requestByUser.put("userId", user.userId)

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        val body = JSONObject()
        body.put("id", lotId)

        val requestData = JSONObject()
        requestData.put("header", header)
        requestData.put("payload", body)

        fetchAllCards(requestData)
    }

    /**
     * The dialog shown here is hidden again in both the success listener and the error listener,
     * so each response path dismisses it before any toast.
     */
    private fun fetchAllCards(reqData: JSONObject) {
        progressBar.show()
        val jsonRequest = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_FETCH_LOT_CARDS,
            reqData,
            Response.Listener { response ->
                progressBar.hide()
                try {
                    val respData = Gson().fromJson(response.toString(), CardLotCardsRespModel::class.java)
                    // statusCode is turned into a string before the comparison, so a numeric 2000
                    // and the text "2000" both count as success.
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "SALE TXN RESP ----- => $respData")
                        // The layout manager, animator and adapter are attached only after a
                        // success reply, so the list stays empty until one arrives.
                        val transAdapter = CardLotCardsAdapter(this, respData.data)
                        linearLayoutManager = LinearLayoutManager(this)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // getString throws when the reply has no "message" key, and that exception
                        // is caught below, where its text is toasted instead.
                        Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT)
                        .show()
                }

            },
            Response.ErrorListener {
                Log.d("response", "Volley error => $it")
                progressBar.hide()
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        // The first attempt times out after 6000 ms, and Volley's default retry count and backoff
        // multiplier apply to later attempts.
        jsonRequest.retryPolicy = DefaultRetryPolicy(
            6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest)
    }
}
