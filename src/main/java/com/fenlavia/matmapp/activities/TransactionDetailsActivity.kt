/*
 * Shows the details of one card transaction, found by the long "id" extra in the launching intent.
 * onCreate binds the views and builds a request that holds the stored user's credentials and the
 * id. fetchTxnDtls then posts that request through the shared Volley queue. A successful reply is
 * parsed with Gson and its data fields are copied into the text views. The progress bar shows
 * while the request is in flight and is hidden on success and on error.
 */
package com.fenlavia.matmapp.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class TransactionDetailsActivity : AppCompatActivity(), View.OnClickListener {
    internal lateinit var progressBar: ProgressBar

    private lateinit var context: Context
    private lateinit var txnId: TextView
    private lateinit var txnDate: TextView
    private lateinit var txnStatus: TextView
    private lateinit var merchantId: TextView
    private lateinit var billNo: TextView
    private lateinit var cardNo: TextView
    private lateinit var cardHoldername: TextView
    private lateinit var cardType: TextView
    private lateinit var ledgerAmt: TextView
    private lateinit var avalAmt: TextView
    private lateinit var backBtn: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_inquiry_details)

        context = applicationContext
        txnId=findViewById(R.id.td_txn_id)
        txnDate=findViewById(R.id.td_txn_date)
        txnStatus=findViewById(R.id.td_txn_status)
        merchantId=findViewById(R.id.td_merchant_id)
        billNo=findViewById(R.id.td_bill_no)
        cardNo=findViewById(R.id.td_card_no)
        cardHoldername=findViewById(R.id.td_card_holder_name)
        cardType=findViewById(R.id.td_card_type)
        backBtn=findViewById(R.id.td_back)
        avalAmt=findViewById(R.id.td_aval_amt)

        progressBar=findViewById(R.id.td_loading)

        Log.d("response","55555555555555 =>")

        // If the extra is missing, the default of 0 is returned, and the check below catches it.
        val id=intent.getLongExtra("id",0)


        // Any id below 1, including the default 0, shows a toast and asks the activity to finish.
        if (id<1){
            Toast.makeText(this,"Something webt wrong",Toast.LENGTH_SHORT).show()
            finish()
        }
        Log.d("response","HHHHHHHHHHHHH => ${id}")
        val payload=JSONObject()
        payload.put("id",id)


        // The body has the shape {"header":{"accessToken","userId"},"payload":{"id"}}, so an id of
        // 42 gives the payload {"id":42}.
        val user = SharedPrefManager.getInstance(this).user
        val reqHeader = JSONObject()
        reqHeader.put("accessToken", user.accessToken)
        reqHeader.put("userId", user.userId)
        val reqData = JSONObject()
        reqData.put("header", reqHeader)
        reqData.put("payload", payload)
        backBtn.setOnClickListener(this)
        fetchTxnDtls(reqData)

    }

    private fun fetchTxnDtls(reqData: JSONObject) {
        Log.d("response","777777777777777 =>")
        // The bar is shown before the request is queued, and both listeners hide it again.
        progressBar.visibility = View.VISIBLE
        val request = JsonObjectRequest(Request.Method.POST,
                URLs.MATM_FETCH_TRANS_DETAILS, reqData,
                Response.Listener { response ->
                    progressBar.visibility = View.GONE
                    try {
                        Log.d("response","SALE TXN RESP => ${response}")

                        val gson = Gson()
                        // Gson fills RespModel.TransDtlsRespModel by matching JSON keys to its
                        // field names, and the views below read from its data object.
                        val respData = gson.fromJson(response.toString(), RespModel.TransDtlsRespModel::class.java)
                        txnId.text=respData.data.txnId
                        // txnDate is turned into a string with toString, so the text shows
                        // whatever form that type produces.
                        txnDate.text=respData.data.txnDate.toString()
                        merchantId.text=respData.data.merchantId
                        billNo.text=respData.data.billNumber
                        cardNo.text=respData.data.cardNumber
                        cardHoldername.text=respData.data.cardHolderName
                        cardType.text=respData.data.cardType
                        avalAmt.text=respData.data.balanceAmount


                        // The numeric status codes map to labels: 0 is Pending, 1 Success, 2
                        // Processing and 3 Fail. Any other value leaves the status text as it
                        // already was.
                        if (respData.data.txnStatus==0){
                            txnStatus.text="Pending"
                        }
                        else if (respData.data.txnStatus==1){
                            txnStatus.text="Success"
                        }
                        else if (respData.data.txnStatus==2){
                            txnStatus.text="Processing"
                        }
                        else if (respData.data.txnStatus==3){
                            txnStatus.text="Fail"
                        }

                        // getString throws if the reply has no statusCode, and the catch below
                        // then runs after the views have already been filled.
                        Log.d("response", "response => " + response.getString("statusCode"))
                    } catch (e: Exception) {
                        Log.d("response","Error => ${e}")
                        // Any exception from parsing or reading fields shows its message in a
                        // toast. Views set before the failure keep their new values.
                        Toast.makeText(this@TransactionDetailsActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }

                },
                Response.ErrorListener { error ->
                    progressBar.visibility = View.GONE
                    // Network and HTTP errors are only logged, so the views keep their layout
                    // values.
                    Log.d("response","Volley error => ${error}")
                })
        // Volley's own default timeout, retry count and backoff multiplier are set here
        // explicitly.
        request.setRetryPolicy(DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * The back image is the only view given this listener, so any click closes the screen.
     */
    override fun onClick(v: View?) {
        finish()
    }
}
