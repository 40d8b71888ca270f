/*
 * Lists the wallet transactions of one entity, identified by the beId extra in the launching
 * intent. onCreate builds a flat request from the stored user's access token and id plus beId,
 * then hands it to fetchAllWalletTrans. That method posts through the shared Volley queue, parses
 * the reply with Gson, and on status 2000 fills the RecyclerView with a WalletTransactionsAdapter.
 * Other statuses, parse errors and network errors are shown as toasts, and the list stays unset
 * until a successful reply arrives.
 */
package com.fenlavia.matmapp.activities.accscontrol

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
import com.fenlavia.matmapp.adapters.access_controll.WalletTransactionsAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class ViewWalletTransactionsActivity : AppCompatActivity(), View.OnClickListener {
    var beId: String? = null
    lateinit var backLl: LinearLayout
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_wallet_transactions)

        // get intent
        beId = intent.getStringExtra("beId")
        // A missing "beId" extra shows a toast and asks the activity to close.
        if (beId == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }

        backLl = findViewById(R.id.be_v_wt_back)
        recycleView = findViewById(R.id.be_v_wt_recycle)
        backLl.setOnClickListener(this)

        val usrData = SharedPrefManager.getInstance(this).user
        val reqUser = JSONObject().apply {
            put("userId", usrData.userId)
        }
        // Unlike the entity-users request, there is no outer "header" wrapper; the final body is
        // {accessToken, requestByUser: {userId}, beId}.
        val headerReq = JSONObject().apply {
            put("accessToken", usrData.accessToken)
            put("requestByUser", reqUser)
        }
        // the request body is the header object itself, with beId added
        headerReq.put("beId", beId)

        // fetch wallet-trans
        fetchAllWalletTrans(headerReq)
    }

    private fun fetchAllWalletTrans(reqData: JSONObject) {
        val req =
            JsonObjectRequest(Request.Method.POST, CoreUrls.GET_INDIVIDUAL_WALLET_TRANS_INFOS, reqData, Response.Listener {
                try {
                    val gson = Gson()
                    // If the reply does not fit FetchWalletTransModel, Gson throws and the catch
                    // below turns it into a toast.
                    val respData = gson.fromJson(it.toString(), CoreRespModel.FetchWalletTransModel::class.java)
                    // The raw reply is logged before the status check, so failed statuses are
                    // logged as well.
                    Log.d("jjjjjj", "fetchAllWalletTrans: $it")
                    // Comparing the string form lets either a numeric or a text status of 2000
                    // pass.
                    if (respData.statusCode.toString() == "2000") {
                        // The RecyclerView's manager, animator and adapter are set only on this
                        // path, so the list stays empty after any failure.
                        val transAdapter = WalletTransactionsAdapter(this@ViewWalletTransactionsActivity, respData.data)
                        linearLayoutManager = LinearLayoutManager(this@ViewWalletTransactionsActivity)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // A reply without "message" makes getString throw, and the catch then
                        // shows the exception text instead.
                        Toast.makeText(this@ViewWalletTransactionsActivity, it.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        this@ViewWalletTransactionsActivity,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, Response.ErrorListener {
                // Timeouts after all retries, connection failures and HTTP error codes arrive
                // here, not in the success listener.
                Log.d("response", "Volley error => $it")
                Toast.makeText(
                    this,
                    it.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })
        // Each attempt waits MyConfig.API_TIMEOUT_MS, with Volley's default retry count and
        // backoff multiplier.
        req.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(req)
    }

    /**
     * Only the back row uses this listener, so every click here finishes the screen.
     */
    override fun onClick(v: View?) {
        finish()
    }
}
