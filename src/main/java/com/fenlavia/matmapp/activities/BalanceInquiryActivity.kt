/*
 * Runs a balance enquiry in three steps. First, the entered mobile and email are posted to the
 * init-transaction endpoint. Next, the returned request id is kept and the Mosambee SDK is started
 * for a "Balance Enquiry" with a zero amount. Last, the SDK's result is wrapped with that id and
 * posted to the update endpoint. The activity is both the button's click listener and the SDK's
 * TransactionResult listener, so onClick, initTrans, startProcess, onResult and
 * updateTransResponse form one chain. evTxnReqId and the button's enabled state are shared across
 * these asynchronous steps, and a success opens TransactionDetailsActivity with the id.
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

class BalanceInquiryActivity : AppCompatActivity(), View.OnClickListener, TransactionResult {
    private lateinit var context: Context
    private lateinit var moscCallback : MosCallback
    private var container: FrameLayout? = null
    private lateinit var etCustMobile: EditText
    private lateinit var etCustEmail: EditText
    private lateinit var btInit: Button
    /**
     * Server-issued id of the current request; it is set only after a positive init response and
     * is read when the SDK result is reported and when the details screen is opened.
     */
    private var evTxnReqId : Long = 0
    private val gson = Gson()
    internal lateinit var progressBar: ProgressBar
    /**
     * Sent as transactionType in the init payload to mark the request as a balance enquiry.
     */
    private val BI_TXN_ID = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_inquiry)
        context = applicationContext
        progressBar = findViewById(R.id.bi_loading)
        // startProcess replaces this instance before any SDK call, so the SDK calls do not run on
        // the one created here.
        moscCallback = MosCallback(context)
        etCustMobile = findViewById(R.id.bi_mobile)
        etCustEmail = findViewById(R.id.bi_email)
        btInit = findViewById(R.id.bi_btn_init)
        container = findViewById(R.id.bi_fc)

        btInit.setOnClickListener(this)
    }

    /**
     * Validates input and builds the init request. Only a blank mobile stops the flow; the email
     * may be empty and is sent as is.
     */
    override fun onClick(v: View?) {
        Log.i("logging", "TXN BUTTON CLICK")

        val email = etCustEmail.text.toString().trim()
        val mobile = etCustMobile.text.toString().trim()

        // The text is trimmed before this check, so a field holding only spaces also counts as
        // empty.
        if (mobile.isEmpty()) {
            etCustMobile.error = "Mobile is empty"
            return
        }

        try {
            val sharedPrefManager = SharedPrefManager.getInstance(this)
            val user = sharedPrefManager.user

            val reqHeader = JSONObject()
            reqHeader.put("accessToken", user.accessToken)
            reqHeader.put("userId", user.userId)

            val reqPayload = JSONObject()
            reqPayload.put("mobileNo", mobile)
            reqPayload.put("emailId", email)
            // This string is read back in initTrans and formatted with two decimals, so "0"
            // reaches the SDK as "0.00".
            reqPayload.put("amount", "0")
            reqPayload.put("transactionType", BI_TXN_ID)

            val transReq = JSONObject()
            transReq.put("header", reqHeader)
            transReq.put("payload", reqPayload)

            initTrans(transReq)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the SDK when the card transaction ends. The raw transactionData JSON is parsed
     * into the payload model and combined with evTxnReqId and the result fields into the update
     * request.
     */
    override fun onResult(resultData: ResultData?) {
        try {
            Log.i("logging", "CALLBACK ************")
            println(resultData?.transactionData)

            val sharedPrefManager = SharedPrefManager.getInstance(this)
            val user = sharedPrefManager.user

            // Gson returns null for a null JSON string, so the payload model can be absent from
            // the update request.
            val transactionDataModel: RespModel.NsdlInitTransRespPayloadModel? =
                gson.fromJson(
                    resultData?.transactionData,
                    RespModel.NsdlInitTransRespPayloadModel::class.java
                )
            val dtlsPayload =
                RespModel.NsdlInitTransRespModel(
                    evTxnReqId,
                    resultData?.result,
                    resultData?.reason,
                    resultData?.reasonCode,
                    resultData?.transactionId,
                    transactionDataModel
                )
            val dtlsUpdateReqModel =
                RequestModel.TransDtlsUpdateReqModel(
                    RequestModel.HeaderReqModel(user.accessToken, user.userId),
                    dtlsPayload,
                )
            // Round-tripped through Gson so Volley receives a JSONObject built from the model's
            // field names.
            val requestJSON = JSONObject(gson.toJson(dtlsUpdateReqModel))
            updateTransResponse(requestJSON)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("response", "EXCEPTION => ${e.localizedMessage}")
            progressBar.visibility = View.GONE
            btInit.isEnabled = true
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only logged; SDK commands trigger no action in this screen.
     */
    override fun onCommand(command: String?) {
        Log.i("logging","ONCOMMAND &&&&&&&&&&&&&&&&&&&")
    }

    /**
     * Hands the terminal credentials, signature colours, field values and amount to the SDK. Order
     * matters: initialise registers this activity as the result listener before processTransaction
     * starts the transaction, and the outcome arrives later in onResult.
     */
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
            // Sets up the Mosambee SDK and starts the transaction
            moscCallback = MosCallback(context)
            moscCallback.initialise(user, pswd, this)
            moscCallback.initializeSignatureView(container, "#55004A", "#750F5A")
            moscCallback.initialiseFields(
                transType,
                "",
                "YOUR_SECRET_KEY",
                false,
                "",
                "merchantRef1",
                "bt",
                "09082013101105",
                orderId
            )
            moscCallback.setInternalUi(this, false)
            moscCallback.processTransaction(
                "1234526",
                amount.toDouble(),
                amount.toDouble(),
                "832209",
                Currency.INR
            )

        } catch (e: Exception) {
            e.printStackTrace()
            btInit.isEnabled = true
        }
    }

    /**
     * Posts the init request. evTxnReqId is cleared first so a failed attempt never carries the id
     * of an earlier request.
     */
    private fun initTrans(reqData: JSONObject){
        evTxnReqId = 0
        // The button stays disabled until a failure branch or the update step's reply re-enables
        // it, which blocks duplicate submissions.
        btInit.isEnabled = false
        progressBar.visibility = View.VISIBLE
        val request = JsonObjectRequest(
            Request.Method.POST,URLs.MATM_INIT_TRANS,reqData,
            { response ->
                try {
                    Log.d("response", "SALE TXN RESP => $response")
                    val initTxnRespModel: RespModel.InitTransRespModel =
                        gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)
                    // Proceeds only when a status code exists and data holds a positive id. For
                    // example, data 57 becomes evTxnReqId and starts the SDK, while 0 or a
                    // negative value ends with a toast.
                    if(initTxnRespModel.statusCode != null){
                        if(initTxnRespModel.data > 0){
                            evTxnReqId = initTxnRespModel.data
                            startProcess(
                                BuildConfig.TERMINAL_LOGIN,
                                BuildConfig.TERMINAL_PASSWORD,
                                "Balance Enquiry",
                                container,
                                "00",
                                String.format(
                                    "%.2f",
                                    reqData.getJSONObject("payload").getString("amount").toDouble()
                                ),
                                this
                            )
                        }else{
                            btInit.isEnabled = true
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        btInit.isEnabled = true
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                    // getString throws when the response has no statusCode key; that lands in the
                    // catch below, which shows the exception message.
                    Log.d("response", "response => ${response.getString("statusCode")}")
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    btInit.isEnabled = true
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }, { error ->
                progressBar.visibility = View.GONE
                btInit.isEnabled = true
                Log.d("response", "Volley error => $error")
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // Zero retries means a timeout after MyConfig.API_TIMEOUT_MS goes straight to the error
        // listener instead of resending the POST.
        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Reports the SDK outcome to the server. Only statusCode 2000 counts as success, and it opens
     * the details screen keyed by evTxnReqId.
     */
    private fun updateTransResponse(reqData: JSONObject){
        progressBar.visibility = View.VISIBLE
        val request = JsonObjectRequest(
            Request.Method.POST,URLs.MATM_UPDATE_TRANS_RESP,reqData,
            { response ->
                progressBar.visibility = View.GONE
                // The spinner and button are restored on any reply, so a new enquiry can be
                // started whatever the result.
                btInit.isEnabled = true
                try {
                    Log.d("response", "SALE TXN RESP => $response")
                    val txnRespModel: RespModel.InitTransRespModel =
                        gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)
                    if(txnRespModel.statusCode.toString() == "2000"){
                        Log.d("response", "22222222222 =>")
                        val intent = Intent(this@BalanceInquiryActivity, TransactionDetailsActivity::class.java).also {
                            it.putExtra("id", evTxnReqId)
                        }
                        startActivity(intent)
                        Log.d("response", "3333333333 =>")

                    }else{
                        // Shows the server's message; if the message key is missing, getString
                        // throws and the catch shows the exception text instead.
                        Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                    Log.d("response", "response => ${response.getString("statusCode")}")
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }, { error ->
                progressBar.visibility = View.GONE
                btInit.isEnabled = true
                Log.d("response", "Volley error => $error")
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
