/*
 * Collects an Aadhaar number, bank and account type and posts a mini-statement request to the
 * server. onCreateView binds the views, and the spinner listeners copy the chosen ids into bankId
 * and accountTypeId. A tap on fetch runs checkAllFields, then onClick builds a header/payload
 * envelope from the stored user and the form. fetchMiniStatementsApiCall queues that envelope on
 * the shared Volley queue. The views and mContext are set only in onCreateView, so clicks and
 * callbacks rely on it having run first.
 */
package com.fenlavia.matmapp.fragments.aeps

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.AepsProductUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.AepsApiRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class AepsTransMiniStatementFragment : Fragment(), View.OnClickListener {

    lateinit var mContext: Context

    /**
     * Each spinner position indexes both the label and the id array, so the arrays must stay
     * aligned; "Unknown" at position 0 maps to id 1.
     */
    var bankArrySpinner = arrayOf("Union Bank Of India")
    var banksIdArrySpinner = arrayOf(1)
    var accountTypeSpinner = arrayOf("Unknown", "Saving")
    var accountTypesIdSpinner = arrayOf(1, 2)

    lateinit var aadhaarNo: EditText
    /**
     * Null until a spinner reports a selection; a null id stops the request in checkAllFields.
     */
    var bankId: Number? = null
    var accountTypeId: Number? = null
    lateinit var fetchBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_aeps_trans_mini_statement, container, false)

        // Held for the toasts, the user lookup and the request queue, all of which run after
        // inflation.
        mContext = view.context

        aadhaarNo = view.findViewById(R.id.aeps_trans_ms_aadhaar_no)

        val bankSpinner: Spinner = view.findViewById(R.id.aeps_trans_ms_spinner_bank)
        bankSpinner.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, bankArrySpinner)
        bankSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The initial position 0 is normally reported as a selection, so the only bank's
                // id 1 is set without user action.
                bankId = banksIdArrySpinner[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val spinnerAt: Spinner = view.findViewById(R.id.aeps_trans_ms_spinner_at)
        spinnerAt.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, accountTypeSpinner)
        spinnerAt.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                accountTypeId = accountTypesIdSpinner[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        fetchBtn = view.findViewById(R.id.aeps_trans_ms_fetch)
        fetchBtn.setOnClickListener(this)

        return view
    }

    /**
     * Returns false at the first failing check after showing its toast. Trimming makes blank input
     * count as empty. No amount is needed for this request.
     */
    private fun checkAllFields(): Boolean {
        if (aadhaarNo.text.trim().toString().isEmpty()) {
            Toast.makeText(context, "Aadhaar is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (bankId == null) {
            Toast.makeText(context, "Please select bank", Toast.LENGTH_SHORT).show()
            return false
        }
        if (accountTypeId == null) {
            Toast.makeText(context, "Please select account type", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onClick(view: View?) {
        if (checkAllFields()) {
            // The access token and user id from the saved user form the header, apart from the
            // form values.
            val user = SharedPrefManager.getInstance(mContext).user
            val headerObj = JSONObject()
            headerObj.put("accessToken", user.accessToken)
            headerObj.put("userId", user.userId)

            val payloadObj = JSONObject()
            payloadObj.put("bankId", bankId)
            payloadObj.put("accountType", accountTypeId)
            payloadObj.put("aadhaarNo", aadhaarNo.text.trim().toString())
            // Putting null removes the key, so biomentricData is not present in the sent JSON.
            payloadObj.put("biomentricData", null)

            val jsonReqObj = JSONObject()
            jsonReqObj.put("header", headerObj)
            jsonReqObj.put("payload", payloadObj)
            fetchMiniStatementsApiCall(jsonReqObj);
        }
    }

    /**
     * The reply is parsed into the mini-statement model. Only status code 2000, compared as text,
     * is treated as success, and then the result is only logged. Otherwise the reply's message is
     * toasted. A missing message field makes getString throw, so the catch toasts the exception
     * text, as it does for parse failures.
     */
    private fun fetchMiniStatementsApiCall(reqData: JSONObject) {
        val jsonReq = JsonObjectRequest(
                Request.Method.POST,
                AepsProductUrls.AEPS_MINI_STATEMENT_REQ,
                reqData,
                Response.Listener { response ->
                    try {
                        val result = Gson().fromJson(
                                response.toString(),
                                AepsApiRespModel.AepsMiniStatementsResModel::class.java
                        )
                        if (result.statusCode.toString() == "2000") {
                            Log.d("response", "AEPS MS RESP => " + result)
                        } else {
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.d("response", "Error => " + e)
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("response", "Volley error => " + error)
                    Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
                }
        )
        // Volley's default retry count applies, so a timed-out request can be sent again with
        // backoff before the error listener runs.
        jsonReq.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonReq)
    }
}
