/*
 * Collects an amount, a remark and a transfer channel for one recipient, then posts a
 * transaction-initiation request with Volley. The recipient id is taken from the host
 * DmrTransactionActivity when the view is created. On a submit click, checkAllFields runs first
 * and also stores the checked radio button, which onClick then reads to choose the channel code.
 * The request nests a header, holding the stored user's access token and user id, next to the
 * payload. A progress dialog is shown until the server replies or fails, and the host activity
 * restarts when the status code is 2000.
 */
package com.fenlavia.matmapp.fragments.dmr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.DmrTransactionActivity
import com.fenlavia.matmapp.configs.DmrProductUrls
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class DmrTransInitFragment : Fragment(),View.OnClickListener{

    /**
     * Set from the inflated view, so it exists only after onCreateView; the click handler and the
     * Volley callbacks depend on that order.
     */
    private lateinit var mContext : Context
    lateinit var progressBar: Dialog
    var viewGr :View? = null

    var recpId : String? = null
    var selectedBankId : Number? = null
    lateinit var amt : EditText
    lateinit var remark : EditText
    lateinit var submitBtn : Button
    var radioGroup : RadioGroup? = null
    var radioButton:RadioButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dmr_trans_init, container, false)
        mContext = view.context
        progressBar = ProgressBarDialog.progressDialog(mContext)
        viewGr = view

        // The safe cast gives null when the host is another activity or the fragment is detached,
        // which leaves recpId null.
        recpId = (activity as DmrTransactionActivity?)?.recpId

        amt = view.findViewById(R.id.dmr_crt_amt)
        remark = view.findViewById(R.id.dmr_crt_remark)
        submitBtn = view.findViewById(R.id.dmr_crt_submit)
        radioGroup = view.findViewById(R.id.dmr_crt_channel_rg)

        val mUser = SharedPrefManager.getInstance(mContext).user

        val jsonObject = JSONObject()
        jsonObject.put("accessToken", mUser.accessToken)
        jsonObject.put("userId", mUser.userId)

        submitBtn.setOnClickListener(this)

        return view
    }

    private fun checkAllFields():Boolean {

        // checkedRadioButtonId is -1 when no button is checked, and findViewById then returns
        // null, so radioButton is null and no channel is added later.
        var radioId : Int = radioGroup!!.checkedRadioButtonId
        radioButton = viewGr!!.findViewById(radioId)
        radioButton?.let { Toast.makeText(getContext(),it.text,Toast.LENGTH_SHORT).show() }


        // Only the amount is required. Trimming rejects input that is only whitespace, and the
        // remark may be empty.
        if(amt.text.trim().isEmpty()) {
            Toast.makeText(getContext(),"Amount is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    override fun onClick(v: View?) {
        if(checkAllFields()){
            val mUser = SharedPrefManager.getInstance(mContext).user

            val header = JSONObject()
            header.put("accessToken", mUser.accessToken)
            header.put("userId", mUser.userId)

            val payloadObject = JSONObject()
            payloadObject.put("recipientId", recpId)
            payloadObject.put("amount",amt.text.trim())
            payloadObject.put("remark",remark.text.trim())

            // A button labelled "IMPS" sends channel 1 and one labelled "NEFT" sends 2. Any other
            // label, or no selection, leaves channel out of the payload.
            if(radioButton?.text == "IMPS") {
                payloadObject.put("channel",1)
            } else if(radioButton?.text == "NEFT") {
                payloadObject.put("channel",2)
            }

            val req = JSONObject()
            req.put("header", header)
            req.put("payload", payloadObject)
            Log.d("response", "REQ  => $payloadObject")

            initTransApiCall(req)

        }
    }

    private fun initTransApiCall(req: JSONObject) {
        // Every outcome hides this dialog: success, server error, a parsing exception, or a Volley
        // error.
        progressBar.show()

        val objectRequest = JsonObjectRequest(
            Request.Method.POST, DmrProductUrls.DMR_TRANSACTION_INIT,
            req, Response.Listener { response ->
                try {
                    progressBar.hide()
                    val respData: RespModel.AoCreateAccountRespModel =
                        Gson().fromJson(response.toString(), RespModel.AoCreateAccountRespModel::class.java)
                    // Success depends only on the string form of statusCode being "2000". Any
                    // other code shows the server's message field.
                    if (respData.statusCode.toString().equals("2000")) {
                        Log.d("response", "AAAAAAOOOOOOOO  => $respData")
                        Toast.makeText(mContext, "Transaction Successful", Toast.LENGTH_SHORT).show()
                        // Restart the host activity with its original intent
                        if (activity != null) {
                            activity!!.finish()
                        }
                        startActivity(activity?.intent)
                    } else {
                        // getString throws if the response has no message, and the catch below
                        // then shows the exception text instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
                progressBar.hide()
            }, Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
                progressBar.hide()
            })
        // Each attempt times out after 10 seconds (10 * 1000 ms), using Volley's default retry
        // count and backoff multiplier.
        objectRequest.retryPolicy = DefaultRetryPolicy(
            10 * 1000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes on the shared queue, and Volley delivers both listeners on the main
        // thread, so they can touch views and show toasts directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(objectRequest)
    }

}
