/*
 * Collects a new customer's personal details and a nominee's details from a form, checks that none
 * of them are blank, and sends them to the server as one JSON POST. The view fields are bound in
 * onCreateView. A click then runs checkAllFields, which must succeed before onClick builds the
 * request. The request has a header holding the stored user's access token and user id, and a
 * payload holding the form values. createCustomerApiCall queues it through Volley and shows a
 * progress dialog while it waits. On success it opens the URL the server returns with an
 * ACTION_VIEW intent; on failure it shows the error as a toast.
 */
package com.fenlavia.matmapp.fragments.ao

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.AoProductUrls
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

/**
 * The fragment is its own click listener, and the submit button is the only view it registers, so
 * onClick does not check which view was clicked.
 */
class AoCustomerManagementFragment : Fragment(), View.OnClickListener{

    /**
     * Keeps the inflated root view so checkAllFields can find the checked radio button by its id
     * after onCreateView has returned.
     */
    var viewGr : View?=null
    private lateinit var fName : EditText
    private lateinit var lName : EditText
    private lateinit var email : EditText
    private lateinit var mobile : EditText
    private lateinit var pan : EditText
    private lateinit var dob : EditText
    private lateinit var hofs : EditText
    private lateinit var pincode : EditText
    private lateinit var annualIncome : EditText
    private lateinit var nPincode : EditText
    private lateinit var nName : EditText
    private lateinit var nDob : EditText
    private lateinit var nAddrOne : EditText
    private lateinit var nAddrTwo : EditText
    private lateinit var nAddrThree : EditText
    private lateinit var nState : EditText
    private lateinit var nCity : EditText
    /**
     * This is nullable but is force-unwrapped in checkAllFields and onClick, so both rely on
     * onCreateView having bound it.
     */
    var radioGroup : RadioGroup?= null
    /**
     * Assigned only inside checkAllFields and read in onClick, so onClick must call validation
     * before it builds the payload.
     */
    lateinit var radioButton : RadioButton
    private lateinit var nRelationShip : Spinner
    private lateinit var submit : Button
    lateinit var mContext : Context
    lateinit var progressBar : Dialog

    /**
     * Runs parallel to relationIdArry: the name at index i is sent as the id at index i. For
     * example, spinner position 1 ("Mother") sends 2. Both lists must keep the same length and
     * order, or the listener's index lookup fails or sends the wrong relation.
     */
    var relationNameArry : ArrayList<String> = ArrayList(listOf("Father","Mother","Brother","Sister","Wife"))
    var relationIdArry : ArrayList<Number> = ArrayList(listOf(1,2,3,4,5))
    /**
     * Stays 0 until the spinner's selection listener first fires.
     */
    var relationId : Number = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Every lateinit field is assigned here, so no other method may run before the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_ao_customer_management, container, false)
        viewGr = view
        mContext = view.context
        // One dialog is built per view creation and reused for every submit.
        progressBar = ProgressBarDialog.progressDialog(mContext)
        fName = view.findViewById(R.id.ao_ca_fname)
        lName = view.findViewById(R.id.ao_ca_lname)
        email = view.findViewById(R.id.ao_ca_email)
        mobile = view.findViewById(R.id.ao_ca_mobile)
        pan = view.findViewById(R.id.ao_ca_pan)
        dob = view.findViewById(R.id.ao_ca_dob)
        hofs = view.findViewById(R.id.ao_ca_hofs)
        pincode = view.findViewById(R.id.ao_ca_pincode)
        annualIncome = view.findViewById(R.id.ao_ca_annual_income)
        radioGroup = view.findViewById(R.id.ao_ca_ms_radio_group)
        nRelationShip = view.findViewById(R.id.ao_ca_n_relationship)
        nPincode = view.findViewById(R.id.ao_ca_n_pincode)
        nName = view.findViewById(R.id.ao_ca_n_name)
        nDob = view.findViewById(R.id.ao_ca_n_dob)
        nAddrOne = view.findViewById(R.id.ao_ca_n_addr_one)
        nAddrTwo = view.findViewById(R.id.ao_ca_n_addr_two)
        nAddrThree = view.findViewById(R.id.ao_ca_n_addr_three)
        nState = view.findViewById(R.id.ao_ca_n_state)
        nCity = view.findViewById(R.id.ao_ca_n_city)
        submit = view.findViewById(R.id.ao_ca_submit)

        submit.setOnClickListener(this)

        // The adapter is backed by relationNameArry, so spinner positions are indexes into both
        // relation lists.
        val relationshipAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, relationNameArry)
        nRelationShip.adapter = relationshipAdapter

        nRelationShip.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Turns the selected position into the relation id that onClick later puts in the
                // payload.
                relationId = relationIdArry[position]
                Toast.makeText(mContext, relationIdArry[position].toString(), Toast.LENGTH_SHORT).show()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        return view
    }

    /**
     * Checks marital status first, then each text field in a fixed order. It stops at the first
     * failure with a toast naming that field. Because values are trimmed before the length test, a
     * field holding only spaces counts as empty. Only presence is checked, not format.
     */
    private fun checkAllFields(): Boolean {
        var selectedId = radioGroup!!.getCheckedRadioButtonId()
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (selectedId == -1) {
            Toast.makeText(context,"Please select marital status",Toast.LENGTH_SHORT).show()
            return false
        }
        // This assignment is a side effect that onClick depends on to encode marital status.
        radioButton = viewGr!!.findViewById(selectedId)
        Toast.makeText(context,radioButton.text,Toast.LENGTH_SHORT).show()
        if (fName.text.trim().length == 0) {
            Toast.makeText(context,"First name is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (lName.text.trim().length == 0) {
            Toast.makeText(context,"Last name is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (email.text.trim().length == 0) {
            Toast.makeText(context,"Email is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (mobile.text.trim().length == 0) {
            Toast.makeText(context,"Mobile is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (pan.text.trim().length == 0) {
            Toast.makeText(context,"PAN is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (dob.text.trim().length == 0) {
            Toast.makeText(context,"DOB is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (hofs.text.trim().length == 0) {
            Toast.makeText(context,"HOFS is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (pincode.text.trim().length == 0) {
            Toast.makeText(context,"Pincode is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (annualIncome.text.trim().length == 0) {
            Toast.makeText(context,"Annual Income is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nPincode.text.trim().length == 0) {
            Toast.makeText(context,"Nominee pincode is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nName.text.trim().length == 0) {
            Toast.makeText(context,"Nominee Name is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nDob.text.trim().length == 0) {
            Toast.makeText(context,"Nominee DOB is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nAddrOne.text.trim().length == 0) {
            Toast.makeText(context,"Nominee Address One is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nAddrTwo.text.trim().length == 0) {
            Toast.makeText(context,"Nominee Address Two is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nAddrThree.text.trim().length == 0) {
            Toast.makeText(context,"Nominee Address Three is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nState.text.trim().length == 0) {
            Toast.makeText(context,"Nominee State is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        if (nCity.text.trim().length == 0) {
            Toast.makeText(context,"Nominee City is empty",Toast.LENGTH_SHORT).show()
            return false
        }

        return true

    }

    override fun onClick(v: View?) {
        if(checkAllFields()) {

            // The header credentials come from the user saved in shared preferences, not from the
            // form.
            var user = SharedPrefManager.getInstance(mContext).user
            var header = JSONObject()
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)

            // Every value is trimmed the same way checkAllFields tested it, so the request carries
            // exactly what passed validation.
            var payload = JSONObject()
            payload.put("custFirstName", fName.text.trim())
            payload.put("custLastName", lName.text.trim())
            payload.put("custDob", dob.text.trim())
            payload.put("custPincode", pincode.text.trim().toString())
            payload.put("custEmail", email.text.trim())
            payload.put("custMobile", mobile.text.trim().toString())
            payload.put("custPan", pan.text.trim())
            // Marital status is sent as the checked button's position in the group plus one. For
            // example, the second child gives 2, so reordering the layout's radio buttons changes
            // the codes sent.
            payload.put("custMaritalStatus", radioGroup!!.indexOfChild(radioButton) + 1)
            payload.put("custIncome", annualIncome.text.trim())
            payload.put("custHouseOfFatherOrSpouse", hofs.text.trim())
            payload.put("nomineeName", nName.text.trim())
            payload.put("nomineeDob", nDob.text.trim())
            // This is the id mapped from the spinner, not its label.
            payload.put("nomineeRelationShip", relationId)
            payload.put("nomineePincode", nPincode.text.trim())
            payload.put("nomineeAddrOne", nAddrOne.text.trim())
            payload.put("nomineeAddrTwo", nAddrTwo.text.trim())
            payload.put("nomineeAddrThree", nAddrThree.text.trim())
            payload.put("nomineeState", nState.text.trim())
            payload.put("nomineeCity", nCity.text.trim())

            // The server receives an envelope with two keys, header and payload.
            var reqData = JSONObject()
            reqData.put("header",header)
            reqData.put("payload",payload)

            createCustomerApiCall(reqData)
        }
    }

    /**
     * Shows the progress dialog, POSTs the request and hides the dialog on every outcome: success,
     * server rejection, parse error and network error.
     */
    private fun createCustomerApiCall(reqData : JSONObject) {
        progressBar.show()
        val objectRequest   = JsonObjectRequest(
            Request.Method.POST, AoProductUrls.AO_CREATE_CUSTOMER, reqData,
            Response.Listener { response ->
                try {
                    progressBar.hide()
                    // The raw response is parsed again with Gson into the account-creation model,
                    // and the success check and redirect URL come from that model.
                    val respData = Gson().fromJson(response.toString(), RespModel.AoCreateAccountRespModel::class.java)
                    // Only a status code whose string form equals "2000" counts as success; any
                    // other value falls through to the message toast.
                    if(respData.statusCode.toString() == "2000") {
                        Log.d("response", "AAAAAAOOOOOOOO  => " + respData)
                        // Opens the account-opening URL returned by the server
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(respData.data))
                        // If no app can handle the parsed URI, startActivity throws, and the catch
                        // below turns that into a toast.
                        startActivity(browserIntent)
                    } else {
                        // The message is read from the raw JSON rather than the model. If the key
                        // is missing, getString throws, and the catch below shows that error
                        // instead.
                        Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_SHORT).show()
                    }
                } catch(e: Exception) {
                    // Any failure while parsing or handling the response ends up here, so a bad
                    // response body never escapes the listener.
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext,e.localizedMessage,Toast.LENGTH_SHORT).show()
                }
                // Runs after both the try and catch paths, so the dialog is hidden even when an
                // exception interrupted the block.
                progressBar.hide()
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => " + error)
                // Handles transport-level failures such as timeouts or HTTP errors, which Volley
                // delivers here instead of to the response listener.
                Toast.makeText(mContext,error.localizedMessage,Toast.LENGTH_SHORT).show()
                progressBar.hide()
            }
        )
        // Each attempt waits 6000 ms before timing out, and retries use Volley's default count and
        // backoff multiplier.
        objectRequest.setRetryPolicy(DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // The request goes on the shared queue, and Volley delivers both listeners on the main
        // thread, which is why they can touch the dialog and show toasts directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(objectRequest)
    }
}
