/*
 * Runs a balance enquiry in three stages. First it checks the mobile number and posts an init
 * request to the backend. It then starts a zero-amount transaction on the card terminal through
 * MosCallback, and finally posts the terminal's outcome to the update endpoint, opening the
 * transaction details screen when the update succeeds. The id returned by init is kept in
 * evTxnReqId and reused in both the update payload and the details intent, so onResult depends on
 * a successful initTrans. btInit is disabled while a transaction is in flight and re-enabled on
 * the failure paths shown or when the update call answers.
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

/**
 * Implements TransactionResult so the terminal SDK reports back through onResult and onCommand.
 */
class MatmTransBalEnquiryFragment : Fragment(), View.OnClickListener, TransactionResult {
    private lateinit var etCustEmail: EditText
    private lateinit var etCustMobile: EditText
    private lateinit var btInit: Button
    /**
     * The frame the SDK draws its signature view into; it is passed on through startProcess.
     */
    private var container: FrameLayout? = null

    private val gson = Gson()
    /**
     * The backend id of the current transaction. It is reset to 0 by each initTrans and set only
     * when init returns a positive id.
     */
    private var evTxnReqId = 0L

    private lateinit var moscCallback: MosCallback
    lateinit var mContext: Context
    /**
     * Sent as "transactionType" in the init payload.
     */
    private val BI_TXN_ID = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_matm_trans_bal_enquiry, container, false)

        // startProcess builds a new MosCallback before any transaction runs, so this instance is
        // replaced.
        moscCallback = MosCallback(context)
        // Used for preferences, toasts and the Volley queue; it is lateinit, so touching it before
        // onCreateView throws.
        mContext = view.context

        etCustMobile = view.findViewById(R.id.matm_trans_be_mobile)
        etCustEmail = view.findViewById(R.id.matm_trans_be_email)
        btInit = view.findViewById(R.id.matm_trans_be_init)
        this.container = view.findViewById(R.id.matm_trans_be_fl)

        btInit.setOnClickListener(this)

        return view
    }


    /**
     * Builds {header:{accessToken,userId}, payload:{mobileNo,emailId,amount,transactionType}} and
     * hands it to initTrans. Only the mobile number is required; the email may be empty.
     */
    override fun onClick(v: View?) {
        Log.i("logging", "TXN BUTTON CLICK")
        val email = etCustEmail.text.toString().trim()
        val mobile = etCustMobile.text.toString().trim()

        if (mobile.isEmpty()) {
            etCustMobile.error = "Mobile is empty"
            return
        }

        try {
            val user = SharedPrefManager.getInstance(mContext).user

            val reqHeader = JSONObject()
            reqHeader.put("accessToken", user.accessToken)
            reqHeader.put("userId", user.userId)

            val reqPayload = JSONObject()
            reqPayload.put("mobileNo", mobile)
            reqPayload.put("emailId", email)
            // The amount is fixed at "0"; initTrans later reads it back and formats it as "0.00"
            // for the terminal.
            reqPayload.put("amount", "0")
            reqPayload.put("transactionType", BI_TXN_ID)

            val transReq = JSONObject()
            transReq.put("header", reqHeader)
            transReq.put("payload", reqPayload)

            initTrans(transReq)

        } catch (e: Exception) {
            // A failure while building the request, such as reading the stored user, is only
            // printed, and the user sees no message.
            e.printStackTrace()
        }
    }

    override fun onResult(result: ResultData?) {
        // Reports the terminal's result to the update trans api
        try {
            Log.i("logging", "CALLBACK ************")
            System.out.println(result?.transactionData)

            val user = SharedPrefManager.getInstance(mContext).user

            // transactionData is a JSON string parsed with Gson. The update model combines it with
            // the terminal's result, reason, reasonCode and transactionId plus the saved
            // evTxnReqId.
            val transactionDetails = gson.fromJson(result?.transactionData, RespModel.NsdlInitTransRespPayloadModel::class.java)
            val nsdlInitTranResp = RespModel.NsdlInitTransRespModel(evTxnReqId, result?.result, result?.reason,
                result?.reasonCode, result?.transactionId, transactionDetails)
            val transUpdateReq = RequestModel.TransDtlsUpdateReqModel(RequestModel.HeaderReqModel(user.accessToken,
                user.userId), nsdlInitTranResp)

            // The request is serialised with Gson and then reparsed into a JSONObject, because
            // JsonObjectRequest takes a JSONObject body.
            val requestJSON = JSONObject(gson.toJson(transUpdateReq))
            updateTransResponse(requestJSON)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("response", "EXCEPTION => " + e.localizedMessage)
            // No update call follows this failure, so the button is re-enabled here.
            btInit.isEnabled = true
            Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Commands from the SDK are only logged.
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
        activity: Activity?
    ) {


        try {
            moscCallback = MosCallback(context)
            moscCallback.initialise(user, pswd, this)
            moscCallback.initializeSignatureView(container, "#55004A", "#750F5A")

            moscCallback.initialiseFields(
                transType,
                "",
                "PARTNER_KEY_PLACEHOLDER",
                false,
                "",
                "merchantRef1",
                "bt",
                "09082013101105",
                orderId
            )
            moscCallback.setInternalUi(this.activity, false)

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


    private fun initTrans(reqData: JSONObject) {
        // Clearing the id first means a failed init leaves it at 0 rather than holding an id from
        // an earlier run.
        evTxnReqId = 0L
        btInit.isEnabled = false

        val request = JsonObjectRequest(
            Request.Method.POST, URLs.MATM_INIT_TRANS, reqData,
            Response.Listener { response: JSONObject ->
                try {
                    Log.d("response", "SALE TXN RESP => $response")

                    val initTxnRespModel = gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                    if (initTxnRespModel.statusCode != null) {
                        // To proceed, the response needs a non-null statusCode and data above 0.
                        // For example, data 57 stores 57 as evTxnReqId and starts the terminal.
                        // The value of statusCode itself is not checked here.
                        if (initTxnRespModel.data > 0) {
                            evTxnReqId = initTxnRespModel.data
                            // Reads the amount back from the request payload and formats it to two
                            // decimals, so "0" becomes "0.00".
                            val amountD = String.format("%.2f", reqData.getJSONObject("payload")
                                .getString("amount").toDouble())

                            // The terminal login and password come from BuildConfig, and the order
                            // id is "00".
                            startProcess(BuildConfig.TERMINAL_LOGIN, BuildConfig.TERMINAL_PASSWORD, "Balance Enquiry",
                                container, "00", amountD, activity)

                        } else {
                            btInit.isEnabled = true
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        btInit.isEnabled = true
                        Toast.makeText(
                            mContext,
                            "Something went wrong",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // Runs after either branch; if statusCode is missing, getString throws, and
                    // the catch block shows the message and re-enables the button.
                    Log.d("response", "response => " + response.getString("statusCode"))
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    btInit.isEnabled = true
                    Toast.makeText(
                        mContext,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                btInit.isEnabled = true
                Toast.makeText(
                    mContext,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        // A retry count of 0 means a single attempt, which times out after
        // MyConfig.API_TIMEOUT_MS.
        request.retryPolicy =
            DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Posts the terminal outcome to the update endpoint. The button is re-enabled as soon as any
     * response arrives, whether it reports success or failure.
     */
    private fun updateTransResponse(reqData: JSONObject) {
        val request = JsonObjectRequest(
            Request.Method.POST, URLs.MATM_UPDATE_TRANS_RESP, reqData,
            Response.Listener { response: JSONObject ->
                btInit.isEnabled = true
                try {
                    Log.d("response", "SALE TXN RESP => $response")

                    val txnRespModel = gson.fromJson(response.toString(), RespModel.InitTransRespModel::class.java)

                    // Success is recognised only when statusCode's string form is "2000"; any
                    // other code shows the server's "message" field.
                    if (txnRespModel.statusCode.toString() == "2000") {
                        Log.d("response", "22222222222 =>")
                        val intent = Intent(mContext, TransactionDetailsActivity::class.java)
                        // The details screen receives the backend id under "id", and the host
                        // activity is then finished.
                        intent.putExtra("id", evTxnReqId)
                        startActivity(intent)

                        activity?.finish()
                        Log.d("response", "3333333333 =>")

                    } else {
                        Toast.makeText(
                            mContext,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    Log.d("response", "response => " + response.getString("statusCode"))
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        mContext,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                btInit.isEnabled = true
                Toast.makeText(
                    mContext,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        request.retryPolicy =
            DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
