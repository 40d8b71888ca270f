/*
 * Collects a new customer's name, mobile, date of birth, address, state, city and pincode, and
 * registers them through two chained POST calls. A submit click runs checkAllFields, wraps the
 * trimmed values with the stored user's access token and user id in a header/payload JSON object,
 * and sends it to the create-customer endpoint. On status 2000, the returned txnId and otp go
 * straight back, in the same envelope shape, to the validate endpoint. A 2000 from that call
 * closes the host activity. Both calls share one progress dialog, and every view field is
 * lateinit, so onCreateView must run before onClick or either call.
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
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.DmrProductUrls
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.models.DmrModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class DmrCreateCustomerFragment : Fragment(), View.OnClickListener {
    /**
     * Taken from the inflated view's context in onCreateView and reused for toasts, the progress
     * dialog, SharedPrefManager and the Volley queue.
     */
    lateinit var mContext: Context
    /**
     * One dialog shared by both requests: each call shows it before queueing and hides it in both
     * its success and error callbacks.
     */
    lateinit var progressBar : Dialog
    lateinit var name : EditText
    lateinit var mobile : EditText
    lateinit var dob : EditText
    lateinit var address : EditText
    lateinit var state : EditText
    lateinit var city : EditText
    lateinit var pincode : EditText
    lateinit var submitBtn : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_dmr_create_customer, container, false)
        mContext = v.context
        progressBar = ProgressBarDialog.progressDialog(mContext)
        name = v.findViewById(R.id.dmr_cc_name)
        mobile = v.findViewById(R.id.dmr_cc_mobile)
        dob = v.findViewById(R.id.dmr_cc_dob)
        address = v.findViewById(R.id.dmr_cc_address)
        state = v.findViewById(R.id.dmr_cc_state)
        city = v.findViewById(R.id.dmr_cc_city)
        pincode = v.findViewById(R.id.dmr_cc_pincode)
        submitBtn = v.findViewById(R.id.dmr_cc_submit)

        submitBtn.setOnClickListener(this)

        return v
    }

    /**
     * Checks fields in form order and stops at the first one that is empty after trimming, so only
     * one toast appears: with name and dob both blank, the user sees just "Name is empty". A field
     * of spaces counts as empty. Only presence is checked, not the format or length of mobile, dob
     * or pincode.
     */
    private fun checkAllFields(): Boolean {
        if (name.text.trim().toString().length == 0) {
            Toast.makeText(context, "Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (mobile.text.trim().toString().length == 0) {
            Toast.makeText(context, "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (dob.text.trim().toString().length == 0) {
            Toast.makeText(context, "DOB is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (address.text.trim().toString().length == 0) {
            Toast.makeText(context, "Address is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (state.text.trim().toString().length == 0) {
            Toast.makeText(context, "State is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (city.text.trim().toString().length == 0) {
            Toast.makeText(context, "City is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (pincode.text.trim().toString().length == 0) {
            Toast.makeText(context, "Pincode is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        // after all validation return true.
        return true
    }

    /**
     * The view argument is ignored because the submit button is the only view given this listener.
     * The user is read from SharedPrefManager on each click, so the token sent is whatever is
     * stored at that moment.
     */
    override fun onClick(v: View?) {
        if (checkAllFields()) {
            val user = SharedPrefManager.getInstance(mContext).user
            val header = JSONObject()
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)
            val payload = JSONObject()
            payload.put("name", name.text.trim())
            payload.put("mobile", mobile.text.trim().toString())
            payload.put("address", address.text.trim().toString())
            payload.put("dob", dob.text.trim().toString())
            payload.put("pincode", pincode.text.trim().toString())
            payload.put("city", city.text.trim().toString())
            payload.put("state", state.text.trim().toString())

            // Both endpoints take this envelope: {"header": {accessToken, userId}, "payload":
            // {...}}.
            val rootJsonObject = JSONObject()
            rootJsonObject.put("header", header)
            rootJsonObject.put("payload", payload)

            createCustomerApiCall(rootJsonObject)
        }
    }

    /**
     * First step of registration. Only a 2000 status moves on to verifyCustomerMobileApiCall; any
     * other outcome leaves the form on screen so the user can resubmit.
     */
    private fun createCustomerApiCall(jsonObject : JSONObject) {
        progressBar.show()
        val createCustomerRequest = JsonObjectRequest(
            Request.Method.POST, DmrProductUrls.DMR_CREATE_CUSTOMER_REQ, jsonObject,
            { response->
                progressBar.hide()
                // Parse failures and missing fields, such as a null data object on a 2000 reply,
                // land in the catch block, which shows the exception message; the dialog is
                // already hidden by then.
                try {
                    val gSon = Gson()
                    val dmrCreateCustomerResModel : DmrModel.DmrCreateCustomerResModel = gSon.fromJson(response.toString(), DmrModel.DmrCreateCustomerResModel::class.java)
                    // Comparing the string form matches 2000 whether the model holds the status as
                    // a number or as text.
                    if (dmrCreateCustomerResModel.statusCode.toString() == "2000") {
                        // the response carries the OTP, so only the status is logged
                        Log.d("response", "Error => ${dmrCreateCustomerResModel.statusCode}")
                        val user = SharedPrefManager.getInstance(mContext).user
                        val header = JSONObject()
                        header.put("accessToken", user.accessToken)
                        header.put("userId", user.userId)
                        val payload = JSONObject()
                        // The txnId and otp from the create reply are forwarded unchanged, so
                        // validation needs no input from the user.
                        payload.put("txnId", dmrCreateCustomerResModel.data.txnId)
                        payload.put("otp", dmrCreateCustomerResModel.data.otp)

                        val rootJsonObject = JSONObject()
                        rootJsonObject.put("header", header)
                        rootJsonObject.put("payload", payload)

                        verifyCustomerMobileApiCall(rootJsonObject)
                    } else {
                        // Shows the server's message field; if the reply has none, getString
                        // throws and the catch block toasts that error instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            {
                // Reached on network failures, timeouts after the last retry, and non-2xx HTTP
                // responses.
                Log.d("response", "Volley error => $it")
                progressBar.hide()
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show();
            })

        // Sets a 6000 ms initial timeout with Volley's default retry count and backoff multiplier,
        // which grows the timeout on each retry.
        createCustomerRequest.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        //calling volley request
        VolleySingleton.getInstance(mContext).addToRequestQueue(createCustomerRequest)
    }

    /**
     * Called only from a 2000 create reply, with the txnId/otp envelope built there. It shows the
     * dialog again because the create callback has just hidden it.
     */
    private fun verifyCustomerMobileApiCall(jsonObject : JSONObject) {
        progressBar.show()
        val customerValidateRequest = JsonObjectRequest(
            Request.Method.POST, DmrProductUrls.DMR_VALIDATE_CUSTOMER, jsonObject,
            { response->
                progressBar.hide()
                try {
                    val gSon = Gson()
                    val registerCustomerResModel : CoreRespModel.GlobalResponseModel = gSon.fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                    // Same string comparison as the create call. A non-2000 status shows the
                    // server message and leaves the activity open.
                    if (registerCustomerResModel.statusCode.toString() == "2000") {
                        Log.d("response", "Error => $registerCustomerResModel")

                        Toast.makeText(mContext, "Customer Successfully Created.", Toast.LENGTH_SHORT).show()

                        // Finishes the whole host activity, not just this fragment. The safe call
                        // skips this if the fragment is no longer attached when the reply arrives.
                        activity?.finish()
                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            {
                Log.d("response", "Volley error => $it")
                progressBar.hide()
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show();
            })

        // Allows a 30000 ms initial timeout, five times the create call's, with the same default
        // retries and backoff.
        customerValidateRequest.retryPolicy = DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        //calling volley request
        VolleySingleton.getInstance(mContext).addToRequestQueue(customerValidateRequest)
    }
}
