/*
 * Shows a form for adding a recipient and sends it to the server. When the view is created it
 * loads the bank list into a spinner. Submitting then sends two POST requests in a chain: an
 * inquiry first, then a create call that carries the inquiry's returned id as txnId, and a
 * successful create finishes the host activity. The bank names and ids are kept in two lists whose
 * indexes match, selectedBankId holds the chosen id, and a single progress dialog is shown and
 * hidden around every request. Each request body is a JSON object with a header (access token and
 * user id taken from SharedPrefManager) and a payload.
 */
package com.fenlavia.matmapp.fragments.dmr

import android.app.Dialog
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.DmrCustomerRecipientActivity
import com.fenlavia.matmapp.configs.DmrProductUrls
import com.fenlavia.matmapp.models.DmrModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class DmrAddRecipientFragment : Fragment(), View.OnClickListener {

    private lateinit var mContext: Context
    lateinit var progressBar: Dialog
    lateinit var name: EditText
    lateinit var accNo: EditText
    lateinit var mobileNo: EditText
    lateinit var ifscCode: EditText
    lateinit var submitBtn: Button
    /**
     * Read from the host activity in onCreateView and sent as customerId in both the inquiry and
     * create payloads; it is null when no activity is attached.
     */
    var custId: String? = null

    lateinit var bankSpinner: Spinner
    /**
     * Parallel to bankIdsArry: the name at index i belongs to the id at index i. The spinner's
     * position is used as an index into both, so they must be filled together in the same order.
     */
    var bankNamesArry:ArrayList<String> = ArrayList()
    var bankIdsArry:ArrayList<Number> = ArrayList()
    /**
     * Stays null until the spinner reports a selection, and checkAllFields refuses to submit while
     * it is null.
     */
    var selectedBankId: Number? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dmr_add_recipient, container, false)
        mContext = view.context
        // One dialog instance shared by fetchBanks, verifyRecipientApiCall and
        // createRecipientApiCall, so each callback hides the same dialog its request showed.
        progressBar = ProgressBarDialog.progressDialog(mContext)
        // The nullable cast gives null when the fragment has no activity, but throws if the
        // activity is some other type.
        custId = (activity as DmrCustomerRecipientActivity?)?.custId

        name = view.findViewById(R.id.dmr_cr_add_name)
        accNo = view.findViewById(R.id.dmr_cr_add_accno)
        mobileNo = view.findViewById(R.id.dmr_cr_add_mobile)
        ifscCode = view.findViewById(R.id.dmr_cr_add_ifsc)
        submitBtn = view.findViewById(R.id.dmr_cr_add_submit)
        bankSpinner = view.findViewById(R.id.dmr_cr_add_spinner_bank)

        val user = SharedPrefManager.getInstance(mContext).user
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)
        // Runs asynchronously, so the spinner has no adapter until the response arrives. The
        // listener set below only takes effect once that adapter exists.
        fetchBanks(header)

        submitBtn.setOnClickListener(this)

        bankSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Uses the adapter position as the index into the ids. For example, position 2
                // selects bankIdsArry[2], which pairs with the name at bankNamesArry[2].
                selectedBankId = bankIdsArry[position]
                Toast.makeText(mContext, "${bankIdsArry[position]}", Toast.LENGTH_SHORT).show()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }

        return view
    }

    override fun onClick(view: View?) {
        // Nothing is sent unless every field passes validation. The request is built here and
        // passed to the inquiry call; the create call is only made from that call's success path.
        if (checkAllFields()) {
            val user = SharedPrefManager.getInstance(mContext).user
            val header = JSONObject()
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)

            val payload = JSONObject()
            payload.put("customerId", custId)
            payload.put("recipientName", name.text.toString().trim())
            payload.put("recipientMobile", mobileNo.text.toString().trim())
            payload.put("accNumber", accNo.text.toString().trim())
            payload.put("ifscCode", ifscCode.text.toString().trim())
            payload.put("bankId", selectedBankId)

            val reqData = JSONObject()
            reqData.put("header", header)
            reqData.put("payload", payload)

            verifyRecipientApiCall(reqData)
        }
    }

    /**
     * Checks fields in the order name, account, mobile, IFSC, bank, and returns at the first
     * failure, so only one toast appears. Input is trimmed first, so "   " counts as empty. Only
     * emptiness is checked; there is no format or length check.
     */
    private fun checkAllFields(): Boolean {
        if (name.text.toString().trim().isEmpty()) {
            Toast.makeText(context,"Name is empty",Toast.LENGTH_SHORT).show()
            return false
        }
        if (accNo.text.toString().trim().isEmpty()) {
            Toast.makeText(context,"Account No is empty",Toast.LENGTH_SHORT).show()
            return false
        }
        if (mobileNo.text.toString().trim().isEmpty()) {
            Toast.makeText(context,"Mobile is empty",Toast.LENGTH_SHORT).show()
            return false
        }
        if (ifscCode.text.toString().trim().isEmpty()) {
            Toast.makeText(context,"IFSC is empty",Toast.LENGTH_SHORT).show()
            return false
        }
        if (selectedBankId == null) {
            Toast.makeText(context,"Please select bank",Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Posts only the session header to the bank list endpoint, then fills the two bank lists and
     * attaches a fresh adapter to the spinner.
     */
    private fun fetchBanks(reqData: JSONObject) {
        progressBar.show()
        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST,
            DmrProductUrls.DMR_FETCH_ALL_BANKS,
            reqData,
            { response ->
                progressBar.hide()
                try {
                    val gson = Gson()
                    val respData: DmrModel.GetAllBanksRespModel =
                        gson.fromJson(response.toString(), DmrModel.GetAllBanksRespModel::class.java)
                    // Success means the string form of statusCode equals "2000" exactly; any other
                    // value takes the else branch and shows the server's message.
                    if (respData.statusCode.toString() == "2000") {
                        for (bank in respData.data) {
                            // Items are appended to the existing lists, which are never cleared in
                            // this code.
                            bankNamesArry.add(bank.bankName.toString())
                            // A bank with no id throws here, and the catch below turns that into a
                            // toast.
                            bankIdsArry.add(bank.id!!)
                        }
                        val bankArrayAdapter =
                            ArrayAdapter(mContext, android.R.layout.simple_spinner_item, bankNamesArry)
                        bankSpinner.adapter = bankArrayAdapter
                    } else {
                        // Reads "message" from the raw JSON rather than from the parsed model; if
                        // the key is missing, getString throws and the catch block handles it.
                        Toast.makeText(
                            mContext, response.getString("message"), Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                // Volley errors such as a timeout or a non-2xx response land here. The dialog is
                // hidden so the form can be used again.
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // Sets a 6000 ms initial timeout with Volley's default retry count and backoff multiplier.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq)
    }

    /**
     * First step of adding a recipient. On success it builds a second request from the response
     * and the current form values and passes it to createRecipientApiCall.
     */
    private fun verifyRecipientApiCall(reqData: JSONObject) {
        progressBar.show()
        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST,
            DmrProductUrls.DMR_RECIPIENT_INQUIRY,
            reqData,
            { response ->
                progressBar.hide()
                try {
                    val gson = Gson()
                    val respData: DmrModel.GetRecipientVerificationDetails =
                        gson.fromJson(response.toString(), DmrModel.GetRecipientVerificationDetails::class.java)
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "Error => $respData")

                        val user = SharedPrefManager.getInstance(mContext).user
                        val header = JSONObject()
                        header.put("accessToken", user.accessToken)
                        header.put("userId", user.userId)

                        val payload = JSONObject()
                        // The id returned by the inquiry is sent as txnId, which ties the create
                        // request to this inquiry.
                        payload.put("txnId", respData.data.id)
                        payload.put("customerId", custId)
                        // Form values are read again at response time, so anything edited while
                        // the inquiry was running is what gets sent.
                        payload.put("recipientName", name.text.toString().trim())
                        payload.put("recipientMobile", mobileNo.text.toString().trim())
                        payload.put("accNumber", accNo.text.toString().trim())
                        payload.put("ifscCode", ifscCode.text.toString().trim())
                        payload.put("bankId", selectedBankId)

                        val reqData = JSONObject()
                        reqData.put("header", header)
                        reqData.put("payload", payload)

                        createRecipientApiCall(reqData)
                        

                    } else {
                        Toast.makeText(
                            mContext, response.getString("message"), Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // This call allows a 100000 ms initial timeout, far longer than the 6000 ms used by the
        // other two requests.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(
            100000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq)
    }

    /**
     * Final step, reached only after a successful inquiry. The response is parsed into the same
     * model type used for the inquiry.
     */
    private fun createRecipientApiCall(reqData: JSONObject) {
        progressBar.show()
        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST,
            DmrProductUrls.DMR_CREATE_RECIPIENT,
            reqData,
            { response ->
                progressBar.hide()
                try {
                    val gson = Gson()
                    val respData: DmrModel.GetRecipientVerificationDetails =
                        gson.fromJson(response.toString(), DmrModel.GetRecipientVerificationDetails::class.java)
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "Recipient => $respData")
                        Toast.makeText(mContext, "Recipient Successfully added.", Toast.LENGTH_SHORT).show()
                        // Closes the host activity only on success. On failure the form stays open
                        // so the user can retry.
                        activity?.finish()
                    } else {
                        Toast.makeText(
                            mContext, response.getString("message"), Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        jsonObjReq.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq)
    }
}
