/*
 * Runs a card sale in three steps: a tap validates the form and posts a header (access token, user
 * id) plus a sale payload to the init endpoint, a positive id in the reply starts the Mosambee
 * card transaction, and the SDK result is posted to the update endpoint. evTxnReqId carries the
 * backend id from the init reply through onResult to the details screen. btInit is disabled while
 * a sale is in flight, and each failure path enables it again. A reply of status 2000 from the
 * update call opens TransactionDetailsActivity and finishes the host activity.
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
 * Acts as its own button click listener and, through initialise(..., this) in startProcess, as the
 * SDK's TransactionResult listener.
 */
class MAtmTransSaleFragment : Fragment(), View.OnClickListener, TransactionResult {

    private lateinit var etCustMobile: EditText
    private lateinit var etAmount: EditText
    private lateinit var btInit: Button
    private lateinit var etCustEmail: EditText
    private lateinit var etRemark: EditText
    /**
     * Frame that startProcess hands to the SDK as the host for its signature view.
     */
    private lateinit var container: FrameLayout
    lateinit var mContext: Context
    private lateinit var moscCallback: MosCallback
    private val gson = Gson();
    /**
     * Backend id for the sale in flight: 0 until the init call returns a positive id, which
     * onResult and the details screen then use.
     */
    private var evTxnReqId: Long = 0L
    private val SALES_TXN_ID: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_m_atm_trans_sale, container, false)
        // Stands in only until startProcess builds a fresh MosCallback for each transaction.
        moscCallback = MosCallback(context)
        // Used for preferences, toasts and the Volley queue in every later callback.
        mContext = view.context

        etCustMobile = view.findViewById(R.id.sale_mobile)
        etCustEmail = view.findViewById(R.id.sale_email)
        etAmount = view.findViewById(R.id.sale_amount)
        etRemark = view.findViewById(R.id.sale_remark)
        btInit = view.findViewById(R.id.sale_btn_init)
        this.container = view.findViewById(R.id.frameContainer);


        btInit.setOnClickListener(this)

        return view;
    }

    override fun onClick(v: View) {
       Log.i("logging","TXN BUTTON CLICK")
        val custEmail = etCustEmail.text.toString().trim()
        val custMobile = etCustMobile.text.toString().trim()
        val amount = etAmount.text.toString().trim()
        val remark = etRemark.text.toString()

        // Both fields were trimmed, so whitespace-only input counts as empty; email and remark are
        // sent unchecked.
        if (custMobile.length == 0) {
            etCustMobile.setError("Mobile is empty")
            return
        }else if (amount.length == 0) {
            etAmount.setError("Amount is empty")
            return
        }

        try {
            val currentUser = SharedPrefManager.getInstance(mContext).user

            var jsonHeader = JSONObject();
            jsonHeader.put("accessToken", currentUser.accessToken);
            jsonHeader.put("userId", currentUser.userId);

            var jsonPayload = JSONObject();
            jsonPayload.put("mobileNo", custMobile);
            jsonPayload.put("emailId", custEmail);
            // The amount goes as typed; initTrans reads it back from this payload to format it for
            // the SDK.
            jsonPayload.put("amount", amount);
            jsonPayload.put("remark", remark);
            // Marks the request as a sale (value 1) for the backend.
            jsonPayload.put("transactionType", SALES_TXN_ID);

            var data = JSONObject();
            data.put("header", jsonHeader);
            data.put("payload", jsonPayload);

            initTrans(data);
        } catch (e: Exception) {
            e.printStackTrace()
        }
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
        // Any exception while setting up the SDK is caught below and enables the button again,
        // since initTrans left it disabled.
        try {
            moscCallback = MosCallback(mContext)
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
            // The fragment's own host activity is used for the internal UI
            moscCallback.setInternalUi(this.activity, false)
            // The amount string was formatted to two decimals by initTrans, e.g. "150.00" becomes
            // 150.0 here, and is passed for both amount arguments.
            moscCallback.processTransaction(
                "1234526",
                amount.toDouble(),
                amount.toDouble(),
                "832209",
                Currency.INR
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            btInit.isEnabled = true
        }
    }

    /**
     * Receives the SDK's outcome and forwards it to the backend together with evTxnReqId so the
     * server can match it to the record from the init call.
     */
    override fun onResult(resultData: ResultData?) {
        try {
            Log.i("logging","CALLBACK ************")
            println(resultData?.transactionData)
            val currentUser = SharedPrefManager.getInstance(mContext).user;

            // transactionData is a JSON string from the SDK; it is parsed into the payload model
            // so it serialises as nested JSON, not as a quoted string.
            val nsdlTransactionData = gson.fromJson<RespModel.NsdlInitTransRespPayloadModel>(
                resultData?.transactionData,
                RespModel.NsdlInitTransRespPayloadModel::class.java
            )

            val nsdlTransactionRespData = RespModel.NsdlInitTransRespModel(
                evTxnReqId,
                resultData?.result,
                resultData?.reason,
                resultData?.reasonCode,
                resultData?.transactionId,
                nsdlTransactionData
            )

            val nsdlTransUpdateReq = RequestModel.TransDtlsUpdateReqModel(
                RequestModel.HeaderReqModel(currentUser.accessToken, currentUser.userId),
                nsdlTransactionRespData
            );

            // Gson output is turned back into a JSONObject because JsonObjectRequest needs one as
            // its body.
            val respJSON = JSONObject(gson.toJson(nsdlTransUpdateReq))
            updateTransResponse(respJSON);
        } catch (ex: Exception) {
            // A failure here means the update is never sent, so the button is enabled again for a
            // new attempt.
            ex.printStackTrace()
            Log.d("response", "EXCEPTION => " + ex.localizedMessage)
            btInit.isEnabled = true
            Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only logs; no command from the SDK changes fragment state.
     */
    override fun onCommand(commandData: String?) {
        Log.i("logging", "ONCOMMAND &&&&&&&&&&&&&&&&&&&")
    }

    // Registers the transaction with the backend, then starts the card transaction
    private fun initTrans(data: JSONObject) {

        // Clears the previous id so a failed init cannot pass an old id to onResult.
        evTxnReqId = 0;
        // Blocks a second tap while this sale is in flight; every error branch below enables it
        // again.
        btInit.isEnabled = false

        val request = JsonObjectRequest(Request.Method.POST,
            URLs.MATM_INIT_TRANS,
            data,
            Response.Listener<JSONObject> { response ->

                try {
                    Log.d("response", "SALE TXN RESP => " + response);

                    var initTxnRespModel =
                        gson.fromJson(
                            response.toString(),
                            RespModel.InitTransRespModel::class.java
                        );

                    // Only a reply with a statusCode and a positive data id counts as registered,
                    // e.g. data 57 sets evTxnReqId to 57, while data 0 or no statusCode shows the
                    // generic error.
                    if (initTxnRespModel.statusCode != null) {
                        if (initTxnRespModel.data > 0) {
                            evTxnReqId = initTxnRespModel.data;

                            // The amount is reparsed from the sent payload and formatted, e.g.
                            // "150" becomes "150.00"; a non-numeric amount throws here and reaches
                            // the catch below.
                            startProcess(
                                BuildConfig.TERMINAL_LOGIN, BuildConfig.TERMINAL_PASSWORD, "Sale", this.container,
                                "00",
                                String.format(
                                    "%.2f",
                                    data.getJSONObject("payload").getString("amount").toDouble()
                                ),

                                activity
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
                            mContext,
                            "Something went wrong",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // Throws if the reply has no statusCode key; the catch then enables the button
                    // and shows the exception text.
                    Log.d("response", "response => " + response.getString("statusCode"));
                } catch (ex: Exception) {
                    Log.d("response", "Error => " + ex)
                    btInit.isEnabled = true
                    Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }, Response.ErrorListener { error ->
                Log.d("response", "Volley error => " + error)
                btInit.isEnabled = true
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        // Zero retries: a timeout goes to the error listener after one attempt instead of sending
        // the POST again.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    private fun updateTransResponse(data: JSONObject) {


        // Sends the SDK result; its reply decides whether the flow ends on the details screen.
        val request = JsonObjectRequest(Request.Method.POST,
            URLs.MATM_UPDATE_TRANS_RESP,
            data,
            Response.Listener<JSONObject> { response ->
                btInit.isEnabled = true

                try {

                    var initTxnRespModel =
                        gson.fromJson(
                            response.toString(),
                            RespModel.InitTransRespModel::class.java
                        );

                    // Only status 2000 counts as success; other codes show the server's message
                    // and keep the user on the form.
                    if (initTxnRespModel.statusCode.toString() == "2000") {
                        Log.d("response", "22222222222 =>" );
                        val intent =
                            Intent(
                                mContext,
                                TransactionDetailsActivity::class.java
                            );
                        // Passes the backend id (a Long) so the details screen can load this sale.
                        intent.putExtra("id", evTxnReqId)
                        startActivity(intent)
                        // Ends the host activity so Back does not return to the filled-in sale
                        // form.
                        activity?.finish()
                        Log.d("response", "3333333333 =>" );
                    } else {
                        // A reply without a message key throws here and the catch shows the
                        // exception text instead.
                        Toast.makeText(
                            mContext,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    Log.d("response", "response => " + response.getString("statusCode"));
                } catch (ex: Exception) {
                    Log.d("response", "Error => " + ex)
                    Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }, Response.ErrorListener { error ->
                Log.d("response", "Volley error => " + error)
                btInit.isEnabled = true
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        // Same single-attempt policy as the init call, so a timed-out update is not posted twice.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
