/*
 * Lets a super admin credit an amount to a wallet. onCreateView inflates the form and makes this
 * fragment the submit button's listener. onClick checks the amount and builds a body of the form
 * {header: {accessToken, userId}, payload: {beId, amount, transType}}, which addBalanceRequest
 * posts with Volley. The views, context and progress dialog are lateinit and set in onCreateView,
 * so that must run before any click or callback uses them. A 2000 status clears the form and
 * closes the hosting activity; any other outcome becomes a toast.
 */
package com.fenlavia.matmapp.fragments.accscontrol.wm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class SuperAdminWalletAddBalanceFragment : Fragment(), View.OnClickListener {
    lateinit var submitBtn:Button
    /**
     * Taken from the inflated view and used later by the preference lookup, the toasts and the
     * request queue.
     */
    lateinit var mContext:Context
    lateinit var amount: EditText
    lateinit var remark :EditText
    /**
     * Shown while the request is in flight and hidden in both the success and the error listener.
     */
    lateinit var progressBar:Dialog
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {

        val v = inflater.inflate(R.layout.fragment_super_admin_wallet_add_balance, container, false)
        mContext = v.context

        amount = v.findViewById(R.id.sa_wallet_amount)
        remark = v.findViewById(R.id.sa_wallet_remark)
        submitBtn = v.findViewById(R.id.sa_wallet_submit)
        progressBar = ProgressBarDialog.progressDialog(mContext)

       submitBtn.setOnClickListener(this)

        return v
    }

    override fun onClick(v: View?) {

        // Nothing is built or sent while the amount is blank.
        if (checkAllFields()) {
            val user = SharedPrefManager.getInstance(mContext).user
            val header = JSONObject()
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)

            val payload = JSONObject()
            // beId is always sent as 1 and transType as "cr", so every submission from this screen
            // is a credit.
            payload.put("beId", 1 )
            payload.put("amount",amount.text.trim())
            payload.put("transType","cr")

            val reqData = JSONObject()
            reqData.put("header", header)
            reqData.put("payload", payload)

            addBalanceRequest(reqData)
        }
    }

    private fun checkAllFields():Boolean{

        // Trims before measuring, so an amount of only spaces counts as empty; no numeric check is
        // made here.
        if(amount.text.trim().toString().length==0){
            Toast.makeText(context,"Amount is empty",Toast.LENGTH_SHORT).show()
            return  false
        }
        return  true
    }

    fun addBalanceRequest(reqData: JSONObject) {
        progressBar.show()
        val url = CoreUrls.SUPER_ADMIN_WALLET_UPDATE

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, url, reqData,
            Response.Listener { response ->
                progressBar.hide()
                try {
                    val respData = Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)
                    // The status is compared in its string form, and anything other than "2000"
                    // shows the server message.
                    if (respData.statusCode.toString() == "2000") {
                        amount.text.clear()
                        remark.text.clear()

                        Log.d("response", "Create Card Response ----- => $respData")

                        Toast.makeText(mContext, "Balance Successfully Added.", Toast.LENGTH_SHORT).show()
                        // The safe call does nothing if the fragment is no longer attached to an
                        // activity.
                        activity?.finish()
                    } else {
                        // getString throws when the response has no message key; the catch below
                        // then shows the exception text instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: Exception) {
                    Log.d("response", "Error => $ex")
                    Toast.makeText(mContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        // The timeout is 20000 ms with 0 retries, so the POST is tried once and a timeout goes
        // straight to the error listener rather than being sent again.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest)
    }
}
