/*
 * Collects one card request through a form, loads the state list from the server, and on submit
 * posts the form as JSON. onCreateView takes the card type and category from the host activity,
 * binds the views, starts the state fetch and wires the spinners. The spinner listeners write qty,
 * stateId and kycType as the user picks values. onClick then reads gender, runs checkAllFields,
 * builds a header/payload envelope and hands it to createCardRequest. The views are lateinit and
 * bound only in onCreateView, so the click handler and the network callbacks depend on that method
 * having run first.
 */
package com.fenlavia.matmapp.fragments.card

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
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.CardCreateRequestActivity
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.FetchStatesResModel
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Serves as its own submit-button click listener. Its fields hold the current form selections,
 * which the spinner listeners write and onClick reads.
 */
class CardCreateRequestSingleFragment : Fragment(), View.OnClickListener {
    lateinit var mContext: Context
    lateinit var progressBar: Dialog

    /**
     * onCreateView overwrites both card values from the host activity; the initializers only hold
     * until then.
     */
    var reqCardType:Int = 0
    var reqCardCat:Int? = 0
    /**
     * Starts at 1, the first entry of qtyArry, so it matches the quantity spinner's initial
     * position.
     */
    var qty:Int = 1
    /**
     * Stays null until the states have loaded and the state spinner reports a selection.
     */
    var stateId: Number? = null
    /**
     * 0 counts as not chosen: checkAllFields rejects it when reqCardCat is 2.
     */
    var kycType: Int? = 0

    lateinit var firstName: EditText
    lateinit var lastName: EditText
    lateinit var email: EditText
    lateinit var mobile: EditText
    lateinit var address: EditText
    lateinit var amount: EditText
    lateinit var postalCode: EditText
    lateinit var stateSpinner: Spinner
    lateinit var city: EditText
    lateinit var qtySpinner: Spinner
    /**
     * A spinner position maps straight to a value here, e.g. position 2 gives 3 cards.
     */
    var qtyArry = arrayListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)

    lateinit var kycTypeSpinner: Spinner
    /**
     * kycTypeArry and kycTypeIdArry are parallel lists: the label at index i goes with the id at
     * index i, so position 0 shows "Pan" and sets kycType to 2.
     */
    var kycTypeArry = arrayListOf("Pan")
    var kycTypeIdArry = arrayListOf(2)
    lateinit var kycTypeIdNo: EditText
    lateinit var kycLl: LinearLayout

    /**
     * statesNameArry and stateIdsArry are filled together in fetchAllStates, so a spinner position
     * indexes both lists.
     */
    var statesNameArry = arrayListOf<String>()
    var stateIdsArry = arrayListOf<Number>()

    lateinit var submitBtn: Button

    /**
     * Kept so that onClick can look up the checked radio button inside this layout.
     */
    var viewGr:View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    var radioGroup: RadioGroup? = null
    var radioButton: RadioButton? = null
    /**
     * Set only inside onClick and never cleared, so it keeps the last Male/Female choice between
     * submits.
     */
    var gender: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_card_create_request_single, container, false)
        viewGr = view
        mContext = view.context
        progressBar = ProgressBarDialog.progressDialog(mContext)

        // The host must be a CardCreateRequestActivity whose reqCardType and reqCardCat are
        // non-null; otherwise the !! operators throw here.
        val activity = getActivity() as CardCreateRequestActivity?
        reqCardType = activity!!.reqCardType!!
        reqCardCat = activity.reqCardCat!!

        firstName = view.findViewById(R.id.ccs_fname)
        lastName = view.findViewById(R.id.ccs_lname)
        email = view.findViewById(R.id.ccs_email)
        mobile = view.findViewById(R.id.ccs_mobile)
        address = view.findViewById(R.id.ccs_address)
        amount = view.findViewById(R.id.ccs_amount)
        postalCode = view.findViewById(R.id.ccs_postalcode)
        stateSpinner = view.findViewById(R.id.css_state)
        city = view.findViewById(R.id.css_city)
        qtySpinner = view.findViewById(R.id.css_qty)
        kycTypeSpinner = view.findViewById(R.id.css_kyctype)
        kycTypeIdNo = view.findViewById(R.id.ccs_kyc_id_no)
        radioGroup = view.findViewById(R.id.ccs_rg)
        kycLl = view.findViewById(R.id.css_card_kyc_ll)
        submitBtn = view.findViewById(R.id.ccs_btn)

        // Runs asynchronously. The state adapter is set later in the response callback, so the
        // state spinner stays empty until then.
        fetchAllStates()

        submitBtn.setOnClickListener(this)

        val adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, qtyArry)
        qtySpinner.setAdapter(adapter)
        qtySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Spinners fire this for the initial position as well, so qty always tracks what
                // is on screen.
                qty = qtyArry[position]
                Toast.makeText(mContext, "" + qtyArry[position], Toast.LENGTH_SHORT).show()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        stateSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reads the id list at the same index as the name that was picked.
                stateId = stateIdsArry[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        // The KYC section is shown and its spinner wired only when reqCardCat is 2. For any other
        // category, kycType stays 0 and the KYC check and payload fields are skipped.
        if (reqCardCat == 2) {
            kycLl.setVisibility(View.VISIBLE)
            val kycTypeAdapter =
                    ArrayAdapter(mContext, android.R.layout.simple_spinner_item, kycTypeArry)
            kycTypeSpinner.setAdapter(kycTypeAdapter)
            kycTypeSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    kycType = kycTypeIdArry[position]
                    Toast.makeText(mContext, "" + kycTypeIdArry[position], Toast.LENGTH_SHORT).show()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
        }

        return view
    }

    override fun onClick(v: View?) {
        // Returns -1 when no button is checked. findViewById then finds nothing, radioButton
        // becomes null and gender is left unchanged.
        val intSelectButton: Int = radioGroup!!.getCheckedRadioButtonId()

        // get selected radio button from radioGroup
        this.radioButton = viewGr!!.findViewById(intSelectButton)
        radioButton?.let { Toast.makeText(getContext(), it.text, Toast.LENGTH_SHORT).show() }

        // Compares the button's visible text, so the labels in the layout must read exactly Male
        // or Female for a gender to be set.
        if (radioButton?.text == "Male") {
            this.gender = "M"
        } else if (radioButton?.text == "Female") {
            this.gender = "F"
        }

        // When this returns false, checkAllFields has already shown a toast for the first failing
        // field, and nothing is sent.
        if (checkAllFields()) {
            val sharedPrefManager = SharedPrefManager.getInstance(mContext)
            val user: User = sharedPrefManager.user

            // Authentication values come from the user stored by SharedPrefManager, not from the
            // form.
            val header = JSONObject()
            header.put("accessToken", user.accessToken)
            header.put("userId", user.userId)

            val payload = JSONObject()
            payload.put("firstName", firstName.text.trim())
            payload.put("lastName", lastName.text.trim())
            payload.put("mobile", mobile.text.trim())
            payload.put("email", email.text.trim())
            payload.put("dob", "2017-02-11")
            payload.put("gender", gender)
            payload.put("addressOne", address.text.trim())
            payload.put("postalCode", postalCode.text.trim())
            payload.put("city", city.text.trim())
            // Sends the id, not the name, for the chosen state.
            payload.put("state", stateId)
            payload.put("amount", amount.text.trim())
            payload.put("noOfCards", qty)
            payload.put("cardType", reqCardType)
            payload.put("cardCategory", reqCardCat)
            // Only this card category carries the KYC type, atmType and the entered id number.
            if (reqCardCat == 2) {
                payload.put("kycType", kycType)
                payload.put("atmType", false)
                payload.put("panNo", kycTypeIdNo.text.trim())
            }

            // The request body is the envelope {"header": {...}, "payload": {...}}.
            val reqData = JSONObject()
            reqData.put("header", header)
            reqData.put("payload", payload)

            createCardRequest(reqData)
        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one toast appears
     * per submit. Text fields are trimmed, so whitespace-only input counts as empty; the KYC id
     * number is measured untrimmed.
     */
    private fun checkAllFields(): Boolean {
        if (firstName.text.trim().length == 0) {
            Toast.makeText(getContext(), "First Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (lastName.text.trim().length == 0) {
            Toast.makeText(getContext(), "Last Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (email.text.trim().length == 0) {
            Toast.makeText(getContext(), "Email is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (mobile.text.trim().length == 0) {
            Toast.makeText(getContext(), "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (address.text.trim().length == 0) {
            Toast.makeText(getContext(), "Address is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (postalCode.text.trim().length == 0) {
            Toast.makeText(getContext(), "Address is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (amount.text.trim().length == 0) {
            Toast.makeText(getContext(), "Address is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (city.text.trim().length == 0) {
            Toast.makeText(getContext(), "Address is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (gender == null) {
            Toast.makeText(getContext(), "Gender is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (reqCardCat == 2) {
            if (kycType == 0 || kycTypeIdNo.text.length == 0) {
                Toast.makeText(getContext(), "KYC enter details", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    //    Fetch all States
    fun fetchAllStates() {
        // Sends a GET with no body and parses the whole response with Gson into
        // FetchStatesResModel.
        val jsonObjectRequest: JsonObjectRequest =
                JsonObjectRequest(
                        Request.Method.GET, CoreUrls.GET_STATES, null,
                        { response ->
                            try {
                                val fetchStatesData: FetchStatesResModel = Gson().fromJson(
                                        response.toString(), FetchStatesResModel::class.java
                                )
                                // Compares the string form of statusCode, so the success branch
                                // runs only when that value prints as 2000.
                                if (fetchStatesData.statusCode.toString() == "2000") {
                                    Log.d("response", "SALE TXN RESP ----- => $fetchStatesData")

                                    // Appends each state to both lists in the same order, keeping
                                    // their indexes aligned. A null id makes the !! throw, and the
                                    // catch below turns that into a toast.
                                    for (state in fetchStatesData.data) {
                                        statesNameArry.add(state.name.toString())
                                        stateIdsArry.add(state.id!!)
                                    }

                                    val adapter = ArrayAdapter(
                                            mContext, android.R.layout.simple_spinner_item, statesNameArry
                                    )
                                    stateSpinner.setAdapter(adapter)
                                } else {
                                    // Reads message from the raw JSON; if the field is missing,
                                    // getString throws and the catch below handles it.
                                    Toast.makeText(
                                            mContext, response.getString("message"), Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (exception: Exception) {
                                Log.d("response", "Error => " + exception)
                                Toast.makeText(mContext, exception.localizedMessage, Toast.LENGTH_SHORT)
                                        .show()
                            }
                        },
                        { error: VolleyError? ->
                            Log.d("response", "Volley error => " + error)
                            // Volley runs this when the request fails after its retries, for
                            // example on a timeout or a non-2xx response.
                            Toast.makeText(mContext, error!!.localizedMessage, Toast.LENGTH_SHORT)
                                    .show()
                        })

        // Add Timeout
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                6000, // init timeout timer to 6sec
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Volley delivers the responses on the main thread, which is why the callbacks can touch
        // views and show toasts directly.
        VolleySingleton.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest)

    }

    /**
     * Shows the progress dialog for the length of the request and hides it in both the success and
     * the error callback.
     */
    fun createCardRequest(reqData: JSONObject) {
        progressBar.show()

        val jsonObjectRequest: JsonObjectRequest =
                JsonObjectRequest(
                        Request.Method.POST, PrepaidCardProductUrls.CARD_SINGLE_GIFT_CARD_ACTIVATION,
                        reqData,
                        { response ->
                            progressBar.hide()
                            try {
                                val createCardData: RespModel.GlobalRespModel = Gson().fromJson(
                                        response.toString(),
                                        RespModel.GlobalRespModel::class.java
                                )
                                // Uses the same string comparison with 2000 as the state fetch to
                                // decide success.
                                if (createCardData.statusCode.toString() == "2000") {
                                    Log.d("response", "Create Card Response ----- => $createCardData")
                                    Toast.makeText(
                                            mContext,
                                            "Request Successfully Initiated.",
                                            Toast.LENGTH_SHORT
                                    ).show()

                                    // On success, closes the host activity. The safe call does
                                    // nothing if the fragment is no longer attached.
                                    activity?.finish()
                                } else {
                                    // For any other status, shows the server's message field and
                                    // leaves the form open so the user can resubmit.
                                    Toast.makeText(
                                            mContext,
                                            response.getString("message"),
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (exception: java.lang.Exception) {
                                Log.d("response", "Error => " + exception)
                                Toast.makeText(
                                        mContext,
                                        exception.localizedMessage,
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        { error: VolleyError? ->
                            Log.d("response", "Volley error => " + error)
                            // Hidden first, so the dialog closes on a network failure before the
                            // error toast appears.
                            progressBar.hide()
                            Toast.makeText(mContext, error!!.localizedMessage, Toast.LENGTH_SHORT)
                                    .show()
                        })

        // Add Timeout
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                6000, // init timeout timer to 6sec
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Queues the request on the shared queue, with the same timeout policy as the state fetch.
        VolleySingleton.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest)
    }
}
