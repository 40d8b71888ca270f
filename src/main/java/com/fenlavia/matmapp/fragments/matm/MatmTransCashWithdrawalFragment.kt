/*
 * Runs a cash withdrawal through a card terminal SDK in three steps: the form is checked and
 * posted to the server to register the attempt, the returned request id starts the SDK
 * transaction, and the SDK result is posted back before the details screen opens. onClick builds
 * the request, initTrans registers it, startProcess drives MosCallback, and onResult, called by
 * the SDK through TransactionResult, hands the outcome to updateTransResponse. evTxnReqId carries
 * the server id from registration to the result update and the details screen. btInit is disabled
 * while an attempt runs and re-enabled on failure paths and when the update answers.
 */
package com.fenlavia.matmapp.fragments.matm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.BuildConfig
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.TransactionDetailsActivity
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

class MatmTransCashWithdrawalFragment : Fragment(), View.OnClickListener, TransactionResult {
    /**
     * Taken from the inflated view in onCreateView, so every toast, preference read and Volley
     * call below needs onCreateView to have run first.
     */
    lateinit var mContext:Context
    private lateinit var etCustMobile: EditText
    private lateinit var etCustEmail: EditText
    private lateinit var etAmount: EditText
    private lateinit var etRemark: EditText

    private lateinit var btInit: Button
    /**
     * Replaced by a fresh instance in startProcess for each transaction; the one built in
     * onCreateView is never initialised.
     */
    private lateinit var moscCallback: MosCallback
    private val gson = Gson()

    /**
     * Frame from the layout that the SDK draws its signature view into; passed through initTrans
     * to startProcess.
     */
    private var container: FrameLayout? = null
    /**
     * Server-side id of the current attempt: reset to 0 by initTrans, set from a positive
     * registration response, then sent with the SDK result and handed to the details screen.
     */
    private var evTxnReqId: Long = 0
    /**
     * Sent as transactionType in the registration payload.
     */
    private val CW_TXN_ID = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_matm_trans_cash_withdrawal, container, false)

        mContext = view.context
        moscCallback = MosCallback(context)

        etCustMobile = view.findViewById(R.id.wd_mobile)
        etCustEmail = view.findViewById(R.id.wd_email)
        etAmount = view.findViewById(R.id.wd_amount)
        etRemark = view.findViewById(R.id.wd_remark)

        btInit = view.findViewById<Button>(R.id.wd_btn_init)
        this.container = view.findViewById(R.id.wd_fc)
        btInit.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View?) {
        Log.i("logging", "TXN BUTTON CLICK")
        val custEmail = etCustEmail.text.toString().trim()
        val custMob = etCustMobile.text.toString().trim()
        val amount = etAmount.text.toString().trim()
        val remark = etRemark.text.toString()

        // Only mobile and amount are required; email and remark may be empty. Mobile is checked
        // first, so with both empty only the mobile error shows.
        if (custMob.isEmpty()) {
            etCustMobile.error = "Mobile is empty"
            return
        }

        if (amount.isEmpty()) {
            etAmount.error = "Amount is empty"
            return
        }

            // An exception while reading the stored user or building JSON is only printed;
            // initTrans is not reached, so the button stays enabled.
            try {

                val user = SharedPrefManager.getInstance(mContext).user
                val reqHeader = JSONObject()
                reqHeader.put("accessToken", user.accessToken)
                reqHeader.put("userId", user.userId)

                val reqPayload = JSONObject()

                reqPayload.put("mobileNo", custMob)
                reqPayload.put("emailId", custEmail)
                reqPayload.put("amount", amount)
                reqPayload.put("remark", remark)
                reqPayload.put("transactionType", CW_TXN_ID)

                // Request shape is {header: {accessToken, userId}, payload: {mobileNo, emailId,
                // amount, remark, transactionType}}; the amount goes as the raw text typed.
                val transReq = JSONObject()
                transReq.put("header", reqHeader)
                transReq.put("payload", reqPayload)

                initTrans(transReq)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

    }

    /**
     * Called by the SDK when a transaction ends. With null data, Gson returns null for a null
     * string, so the update still goes out with null fields.
     */
    override fun onResult(data: ResultData?) {
        try {
            Log.i("logging", "CALLBACK ************")
            println(data?.transactionData)

            val user = SharedPrefManager.getInstance(mContext).user

            val transactionDataModel: RespModel.NsdlInitTransRespPayloadModel? =
                gson.fromJson(data?.transactionData, RespModel.NsdlInitTransRespPayloadModel::class.java)

            // Pairs the SDK outcome with evTxnReqId so the server can match it to the attempt
            // registered in initTrans.
            val dtlsPayload = RespModel.NsdlInitTransRespModel(
                evTxnReqId,
                data?.result,
                data?.reason,
                data?.reasonCode,
                data?.transactionId,
                transactionDataModel
            )
            val dtlsUpdateReqModel = RequestModel.TransDtlsUpdateReqModel(
                RequestModel.HeaderReqModel(user.accessToken, user.userId),
                dtlsPayload
            )

            // The model is turned into JSON text and back into a JSONObject because
            // JsonObjectRequest takes a JSONObject body.
            val requestJSON = JSONObject(gson.toJson(dtlsUpdateReqModel))
            updateTransResponse(requestJSON)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d("response", "EXCEPTION => ${ex.localizedMessage}")
            // Re-enables the button here because updateTransResponse, the usual place for that, is
            // not reached.
            btInit.isEnabled = true
            Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only logged; SDK commands cause no action.
     */
    override fun onCommand(command: String?) {
        Log.i("logging", "ONCOMMAND &&&&&&&&&&&&&&&&&&&")
    }


    fun startProcess(
        user: String?,
        pswd: String?,
        transType: String?,
        container: FrameLayout?,
        orderId: String?,
        amount: String,
        activity: Activity?,
    ) {
        try {
            // A new MosCallback per transaction, initialised with this fragment as listener so
            // onResult and onCommand receive its callbacks.
            moscCallback = MosCallback(context)

            moscCallback.initialise(user, pswd, this)

            moscCallback.initializeSignatureView(container, "#55004A", "#750F5A")
            moscCallback.initialiseFields(
                transType,
                "",
                "YOUR_PARTNER_KEY",
                false,
                "",
                "merchantRef1",
                "bt",
                "09082013101105",
                orderId
            )
            // The SDK UI is bound to the hosting activity of this fragment
            moscCallback.setInternalUi(this.activity, false)
            // amount arrives as two-decimal text from initTrans and is parsed back to a Double for
            // both amount arguments.
            moscCallback.processTransaction("1234526", amount.toDouble(), amount.toDouble(), "832209", Currency.INR)

        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any SDK setup failure lets the user retry, though the server attempt registered in
            // initTrans stays in place.
            btInit.isEnabled = true
        }
    }

    private fun initTrans(reqData: JSONObject) {

        // Clearing the id first keeps a stale id from an earlier attempt from being used if this
        // registration fails.
        evTxnReqId = 0
        btInit.isEnabled = false

        val request =
                JsonObjectRequest(Request.Method.POST, URLs.MATM_INIT_TRANS, reqData, Response.Listener { response ->
                    try {
                        Log.d("response", "SALE TXN RESP => $response")

                        val txnRespModel =
                            gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                        // Two checks: a missing statusCode or a data value of 0 or less both count
                        // as failure and re-enable the button.
                        if (txnRespModel.statusCode != null) {

                            if (txnRespModel.data > 0) {

                                // Stored before the SDK starts because onResult reads it when the
                                // SDK reports back.
                                evTxnReqId = txnRespModel.data

                                // The amount is reformatted with two decimals: "100" becomes
                                // "100.00" and "12.345" becomes "12.35".
                                startProcess(
                                        BuildConfig.TERMINAL_LOGIN, BuildConfig.TERMINAL_PASSWORD, "Cash Withdrawal", container, "00",
                                        String.format("%.2f", reqData.getJSONObject("payload").getString("amount").toDouble()),
                                        activity
                                )

                            } else {
                                btInit.isEnabled = true
                                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT)
                                        .show()
                            }


                        } else {
                            btInit.isEnabled = true
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show()
                        }

                        Log.d("response", "response => ${response.getString("statusCode")}")
                    } catch (ex: Exception) {
                        Log.d("response", "Error => $ex")
                        btInit.isEnabled = true
                        Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { volleyErr ->
                    Log.d("response", "Volley error => $volleyErr")
                    btInit.isEnabled = true
                    Toast.makeText(mContext, volleyErr.localizedMessage, Toast.LENGTH_SHORT).show()
                })

        // Zero retries means Volley sends this POST once and does not resend it on timeout.
        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    private fun updateTransResponse(reqData: JSONObject) {

        val request =
                JsonObjectRequest(Request.Method.POST, URLs.MATM_UPDATE_TRANS_RESP, reqData,
                        Response.Listener { response ->
                            btInit.isEnabled = true
                            try {
                                Log.d("response", "SALE TXN RESP => $response")

                                val txnRespModel =
                                    gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                                // Only a status whose text form is exactly 2000 counts as success;
                                // any other value shows the server's message field instead.
                                if (txnRespModel.statusCode.toString() == "2000") {
                                    Log.d("response", "22222222222 =>")
                                    // Opens the details screen with the server id, then finishes
                                    // the hosting activity so Back does not return to this form.
                                    val intent = Intent(mContext, TransactionDetailsActivity::class.java)
                                    intent.putExtra("id", evTxnReqId)
                                    startActivity(intent)
                                    activity?.finish()
                                    Log.d("response", "3333333333 =>")
                                } else {
                                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                                            .show()
                                }

                                Log.d("response", "response => ${response.getString("statusCode")}")
                            } catch (ex: Exception) {
                                Log.d("response", "Error => $ex")
                                Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener { volleyErr ->
                    Log.d("response", "Volley error => $volleyErr")
                    btInit.isEnabled = true
                    Toast.makeText(mContext, volleyErr.localizedMessage, Toast.LENGTH_SHORT).show()
                })

        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

}
