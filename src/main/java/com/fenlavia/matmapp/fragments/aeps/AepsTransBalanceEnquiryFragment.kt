/*
 * Collects an Aadhaar number, a bank and an account type, and sends them as a balance-enquiry POST
 * when the button is pressed. The two spinners fill bankId and accountTypeId by position from
 * parallel id arrays. onClick validates the input through checkAllFields and builds a
 * header/payload JSON from the stored user. It then hands that JSON to balanceEnquiryApiCall,
 * which queues a Volley request with a configured timeout. The views and mContext are set in
 * onCreateView, so the click handler and the callbacks rely on it having run first.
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

class AepsTransBalanceEnquiryFragment : Fragment(), View.OnClickListener {
    lateinit var mContext: Context
    lateinit var aadhaarNo: EditText
    lateinit var fetchBtn: Button
    /**
     * bankArry and banksIdArry are parallel: the label at index i maps to the id at the same
     * index, so the two arrays must change together.
     */
    var bankArry = arrayOf(
        "Union Bank Of India",
    )

    var banksIdArry = arrayOf(
        1
    )

    /**
     * This is also parallel to the array below: "Unknown" maps to 1 and "Saving" maps to 2.
     */
    var accountType = arrayOf(
        "Unknown",
        "Saving"
    )

    var accountTypeIdsArry = arrayOf(
        1, 2
    )

    /**
     * Both values stay null until a spinner reports a selection, and checkAllFields blocks the
     * request while either is null.
     */
    var bankId: Number? = null
    var accountTypeId: Number? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_aeps_trans_balance_enquiry, container, false)
        // Kept as a field because the click handler and the Volley callbacks use it for toasts,
        // SharedPrefManager and the request queue.
        mContext = root.getContext()

        aadhaarNo = root.findViewById(R.id.aeps_trans_be_aadhaar_no)
        fetchBtn = root.findViewById(R.id.aeps_trans_be_fetch)

        var bankSpinner: Spinner = root.findViewById(R.id.aeps_trans_be_spinner_bank)
        val adapter = ArrayAdapter(mContext,
            android.R.layout.simple_spinner_item,
            bankArry
        )
        bankSpinner.adapter = adapter

        bankSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // position indexes the id array; for example, selecting "Union Bank Of India" at
            // position 0 stores bankId = 1.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                bankId = banksIdArry[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        var spinnerAt: Spinner = root.findViewById(R.id.aeps_trans_be_spinner_at)
        val accTypeAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, accountType)
        spinnerAt.adapter  = accTypeAdapter

        spinnerAt.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // For example, choosing "Saving" at position 1 stores accountTypeId = 2.
                accountTypeId = accountTypeIdsArry[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        fetchBtn.setOnClickListener(this)

        return root
    }

    /**
     * The checks run in order and stop at the first failure, so at most one toast appears per
     * click. Input made only of whitespace counts as empty because the text is trimmed before its
     * length is checked.
     */
    private fun checkAllFields(): Boolean {
        if (aadhaarNo.text.trim().toString().length == 0) {
            Toast.makeText(getContext(), "Aadhaar is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (bankId == null) {
            Toast.makeText(getContext(), "Please select bank", Toast.LENGTH_SHORT).show()
            return false
        }

        if (accountTypeId == null) {
            Toast.makeText(getContext(), "Please select account type", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The request body has the shape
     * {"header":{accessToken,userId},"payload":{bankId,accountType,aadhaarNo,...}}, and nothing is
     * built or sent when validation fails.
     */
    override fun onClick(v: View?) {
        if (checkAllFields()) {
            val user = SharedPrefManager.getInstance(mContext).user

            val header = JSONObject();
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)

            val payload = JSONObject();
            payload.put("bankId", bankId)
            payload.put("accountType", accountTypeId)
            // The value is trimmed the same way as in checkAllFields, so the number sent is the
            // one that was validated.
            payload.put("aadhaarNo", aadhaarNo.text.trim().toString())
            payload.put("biomentricData", null)

            val reqData = JSONObject()
            reqData.put("header", header)
            reqData.put("payload", payload)

            balanceEnquiryApiCall(reqData)
        }
    }

    /**
     * Outcomes are reported only through the Volley listeners; the response body is parsed with
     * Gson into BalanceInquiriesResModel.
     */
    private fun balanceEnquiryApiCall(reqData: JSONObject) {
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, AepsProductUrls.AEPS_BALANCE_INQUIRY_REQ, reqData,
            Response.Listener { response ->
                try {
                    val respData = Gson().fromJson(response.toString(), AepsApiRespModel.BalanceInquiriesResModel::class.java)
                    // statusCode is compared through its string form against "2000", and a match
                    // is only logged.
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "AEPS BE RESP => $respData")
                    } else {
                        // For any other code the message is read from the raw JSON, not from the
                        // parsed model. A missing "message" key throws and is handled by the catch
                        // below.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Gson parse errors and JSON lookup errors both land here and are shown as a
                    // toast with the exception text.
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                // Failures at the network or HTTP level, such as timeouts or error status codes,
                // arrive in this listener rather than in the response listener.
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        // The timeout comes from MyConfig, while the retry count and backoff multiplier keep
        // Volley's defaults.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest)
    }
}
