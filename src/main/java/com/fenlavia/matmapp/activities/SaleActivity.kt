/*
 * Runs a card sale in three steps. onClick checks the form and posts a header and payload to the
 * init endpoint. initTrans keeps the returned request id and starts the card SDK through
 * startProcess. onResult takes the SDK's outcome and posts it with that id to the update endpoint.
 * On a 2000 status, updateTransResponse opens TransactionDetailsActivity for the id and closes
 * this screen. evTxnReqId links the two server calls, and the init button stays disabled while a
 * sale is in flight and is re-enabled when a step fails.
 */
package com.fenlavia.matmapp.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.BuildConfig
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.models.RequestModel
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import com.mosambee.lib.Currency
import com.mosambee.lib.MosCallback
import com.mosambee.lib.ResultData
import com.mosambee.lib.TransactionResult

import org.json.JSONObject

class SaleActivity : AppCompatActivity(), View.OnClickListener, TransactionResult {

    /**
     * Sent as transactionType in the init payload to mark the request as a sale.
     */
    private val SALES_TXN_ID = 1
    private lateinit var context: Context
    private val gson = Gson()
    /**
     * Request id returned by the init call, with 0 meaning none yet; it is reset for each attempt,
     * sent back in the update request and passed to the details screen.
     */
    private var evTxnReqId: Long = 0
    internal lateinit var progressBar: ProgressBar
    private lateinit var etCustMobile: EditText
    private lateinit var etCustEmail: EditText
    private lateinit var etAmount: EditText
    private lateinit var etRemark: EditText
    private lateinit var btInit: Button
    private lateinit var container: FrameLayout
    /**
     * Created in onCreate but replaced by a fresh instance in each startProcess call, which is the
     * instance that runs the transaction.
     */
    private lateinit var moscCallback: MosCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale)
        // MosCallback and one toast receive this application context rather than the activity.
        context = applicationContext

        progressBar = findViewById(R.id.sale_loading)
        moscCallback = MosCallback(context)
        etCustMobile = findViewById(R.id.sale_mobile)
        etCustEmail = findViewById(R.id.sale_email)
        etAmount = findViewById(R.id.sale_amount)
        etRemark = findViewById(R.id.sale_remark)
        btInit = findViewById<Button>(R.id.sale_btn_init)
        container = findViewById(R.id.frameContainer)
        btInit.setOnClickListener(this)
    }

    /**
     * Reads the form, requires non-blank mobile and amount, and hands a header/payload JSON to
     * initTrans; email and remark may be empty, and remark is sent untrimmed.
     */
    override fun onClick(v: View?) {
        Log.i("logging", "TXN BUTTON CLICK")
        val email = etCustEmail.text.toString().trim()
        val mobile = etCustMobile.text.toString().trim()
        val txnAmount = etAmount.text.toString().trim()
        val remark = etRemark.text.toString()

        if (mobile.isEmpty()) {
            etCustMobile.error = "Mobile is empty"
        } else if (txnAmount.isEmpty()) {
            etAmount.error = "Amount is empty"
        } else {
            try {
                // The stored user's access token and user id form the header of both requests this
                // screen sends.
                val user = SharedPrefManager.getInstance(this).user
                val reqHeader = JSONObject()
                reqHeader.put("accessToken", user.accessToken)
                reqHeader.put("userId", user.userId)

                val reqPayload = JSONObject()
                reqPayload.put("mobileNo", mobile)
                reqPayload.put("emailId", email)
                // The amount goes as the trimmed text the user typed, e.g. "150"; it is formatted
                // to two decimals only when it is handed to the SDK.
                reqPayload.put("amount", txnAmount)
                reqPayload.put("remark", remark)
                reqPayload.put("transactionType", SALES_TXN_ID)

                val transReq = JSONObject()
                transReq.put("header", reqHeader)
                transReq.put("payload", reqPayload)

                initTrans(transReq)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Receives the card result through the TransactionResult interface registered in startProcess,
     * parses its transactionData JSON into the payload model, wraps it with evTxnReqId and the
     * result fields, and posts it with the user header via updateTransResponse; Gson returns null
     * for a null transactionData, so the payload model may be null.
     */
    override fun onResult(result: ResultData?) {
        try {
            Log.i("logging", "CALLBACK ************")
            println(result?.transactionData)

            val user = SharedPrefManager.getInstance(this).user
            val saleRespModel: RespModel.NsdlInitTransRespPayloadModel? = gson.fromJson(
                result?.transactionData,
                RespModel.NsdlInitTransRespPayloadModel::class.java
            )
            val saleRequest = RespModel.NsdlInitTransRespModel(
                evTxnReqId,
                result?.result,
                result?.reason,
                result?.reasonCode,
                result?.transactionId,
                saleRespModel
            )

            val reqModel = RequestModel.TransDtlsUpdateReqModel(
                RequestModel.HeaderReqModel(user.accessToken, user.userId),
                saleRequest
            )
            val requestJSON = JSONObject(gson.toJson(reqModel))
            updateTransResponse(requestJSON)

        } catch (e: Exception) {
            // Any parse or build failure hides the spinner, re-enables the button and shows the
            // message, and the outcome is not reported to the server.
            e.printStackTrace()
            Log.d("response", "EXCEPTION => ${e.localizedMessage}")
            progressBar.visibility = View.GONE
            btInit.isEnabled = true
            Toast.makeText(this@SaleActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCommand(command: String?) {
        // Commands from the SDK are only logged; nothing else in the sale flow reacts to them.
        Log.i("logging", "ONCOMMAND &&&&&&&&&&&&&&&&&&&")
    }

    // Sets up the Mosambee SDK and starts the card transaction for the given amount
    fun startProcess(
        user: String?,
        pswd: String?,
        transType: String?,
        container: FrameLayout?,
        orderId: String?,
        amount: String,
        activity: Activity?
    ) {
        try {
            val merchantRefNo: String? = "merchantRef1"
            val date: String? = "09082013101105"
            // A new instance per call, on which initialise, signature view setup, field setup and
            // processTransaction run in that order with this activity as the result listener.
            moscCallback = MosCallback(context)

            moscCallback.initialise(user, pswd, this)
            moscCallback.initializeSignatureView(container, "#55004A", "#750F5A")
            moscCallback.initialiseFields(
                transType, "", "YOUR_PARTNER_KEY", false, "", merchantRefNo,
                "bt", date, orderId
            )
            moscCallback.setInternalUi(this, false)
            // The formatted amount string is parsed back to a double and passed for both amount
            // arguments.
            moscCallback.processTransaction(
                "1234526", amount.toDouble(), amount.toDouble(),
                "832209", Currency.INR
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A setup failure re-enables the button so the sale can be tried again.
            btInit.isEnabled = true
        }
    }

    /**
     * Posts the sale request to the init endpoint; a positive data field in the reply becomes
     * evTxnReqId and triggers startProcess with the terminal login and password from BuildConfig.
     */
    private fun initTrans(reqData: JSONObject) {
        // Cleared first so an id from an earlier attempt is not carried into this one.
        evTxnReqId = 0
        btInit.isEnabled = false
        progressBar.visibility = View.VISIBLE

        val request =
            JsonObjectRequest(Request.Method.POST, URLs.MATM_INIT_TRANS, reqData,
                Response.Listener<JSONObject> { response ->
                    try {
                        Log.d("response", "SALE TXN RESP => $response")
                        val initTxnRespModel: RespModel.InitTransRespModel =
                            gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                        // Success needs a non-null statusCode and data above 0; any other reply
                        // re-enables the button and shows a generic message.
                        if (initTxnRespModel.statusCode != null) {
                            if (initTxnRespModel.data > 0) {
                                evTxnReqId = initTxnRespModel.data
                                // Reread from reqData and formatted with the default locale, e.g.
                                // "150" becomes "150.00" and "99.5" becomes "99.50" where the
                                // decimal separator is a dot.
                                val txnAmt = String.format(
                                    "%.2f",
                                    reqData.getJSONObject("payload").getString("amount").toDouble()
                                )
                                // Transaction type "Sale" and order id "00" are fixed for each
                                // sale started here.
                                startProcess(
                                    BuildConfig.TERMINAL_LOGIN,
                                    BuildConfig.TERMINAL_PASSWORD,
                                    "Sale",
                                    container,
                                    "00",
                                    txnAmt,
                                    this
                                )

                            } else {
                                btInit.isEnabled = true
                                Toast.makeText(
                                    context,
                                    "Something went wrong",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            btInit.isEnabled = true
                            Toast.makeText(
                                this@SaleActivity,
                                "Something went wrong",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        Log.d("response", "response => " + response.getString("statusCode"))

                    } catch (e: Exception) {
                        Log.d("response", "Error => $e")
                        btInit.isEnabled = true
                        Toast.makeText(
                            this@SaleActivity,
                            e.localizedMessage,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }, Response.ErrorListener { error: VolleyError ->
                    progressBar.visibility = View.GONE
                    btInit.isEnabled = true
                    Log.d("response", "Volley error => $error")
                    Toast.makeText(this@SaleActivity, error.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        // Zero retries, so Volley does not resend this POST after a timeout; the timeout goes
        // straight to the error listener.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Reports the SDK outcome to the server; on status "2000" it opens TransactionDetailsActivity
     * with evTxnReqId under the "id" extra and finishes this activity, otherwise it shows the
     * server's message.
     */
    private fun updateTransResponse(reqData: JSONObject) {
        progressBar.visibility = View.VISIBLE

        val request =
            JsonObjectRequest(Request.Method.POST, URLs.MATM_UPDATE_TRANS_RESP, reqData,
                Response.Listener<JSONObject> { response ->
                    progressBar.visibility = View.GONE
                    // The spinner and button are reset before parsing, so they are restored
                    // whatever the body holds.
                    btInit.isEnabled = true
                    try {
                        val txnRespModel: RespModel.InitTransRespModel =
                            gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                        // Compared as a string, so a match needs statusCode's string form to be
                        // exactly 2000.
                        if (txnRespModel.statusCode.toString() == "2000") {
                            Log.d("response", "22222222222 =>")
                            val showTransHistory = Intent(
                                this@SaleActivity,
                                TransactionDetailsActivity::class.java
                            )
                            showTransHistory.putExtra("id", evTxnReqId)
                            startActivity(showTransHistory)
                            // Finishing removes the sale form from the back stack, so Back from
                            // the details screen does not return to it.
                            finish()
                            Log.d("response", "3333333333 =>")
                        } else {
                            // getString throws when message is absent, and the catch below turns
                            // that into a toast.
                            Toast.makeText(
                                this@SaleActivity,
                                response.getString("message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        Log.d("response", "response => " + response.getString("statusCode"))

                    } catch (e: Exception) {
                        Log.d("response", "Error => $e")
                        Toast.makeText(
                            this@SaleActivity,
                            e.localizedMessage,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }, Response.ErrorListener { error: VolleyError ->
                    progressBar.visibility = View.GONE
                    btInit.isEnabled = true
                    Log.d("response", "Volley error => $error")
                    Toast.makeText(this@SaleActivity, error.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        // As with the init call, a timed-out update is not resent automatically.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
