/*
 * Lets a logged-in user add another user through a chain of POST requests. onCreateView loads the
 * caller's roles into the spinner. onClick checks the form and sends the add-user request. A
 * "2000" reply there leads to the OTP check, and a "2000" from that leads to the final create
 * call, which closes the host activity. Any other status shows the server's "message" as a toast
 * and ends the chain. One progressBar dialog is shared by all four requests. The spinner fills the
 * two role lists, and its listener sets selectedRoleId, which onClick reads.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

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
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class AccsCntrlUmAddUserFragment : Fragment(), View.OnClickListener {
    /**
     * Stays null until the spinner reports a selection, and checkAllFields refuses to submit while
     * it is null. It holds the id at the same index in roleIdsArry as the chosen spinner row, and
     * it is sent as payload "assetId".
     */
    var selectedRoleId: Number? = null
    lateinit var mContext: Context

    lateinit var progressBar: Dialog

    lateinit var firstName: TextView
    lateinit var lastName: TextView
    lateinit var email: TextView
    lateinit var mobile: TextView
    lateinit var roleSpinner: Spinner
    lateinit var verifyBtn: Button

    /**
     * rolesArry and roleIdsArry are parallel lists: index i holds the label shown at spinner
     * position i and that role's id. This class only appends to them and never clears them.
     */
    var rolesArry = arrayListOf<String>()
    var roleIdsArry = arrayListOf<Number>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        var v = inflater.inflate(R.layout.fragment_accs_cntrl_um_add_user, container, false)
        // All later toasts, preference reads and request-queue calls use this context.
        // onCreateView must therefore run before onClick or any response callback.
        mContext = v.context
        // One dialog is shared by every request. Each request shows it when sent and hides it in
        // both its success and error callbacks.
        progressBar = ProgressBarDialog.progressDialog(mContext)

        firstName = v.findViewById(R.id.acc_cntrl_au_fname)
        lastName = v.findViewById(R.id.acc_cntrl_au_lname)
        email = v.findViewById(R.id.acc_cntrl_au_email)
        mobile = v.findViewById(R.id.acc_cntrl_au_mobile)
        roleSpinner = v.findViewById(R.id.acc_cntrl_au_role_spinner)
        verifyBtn = v.findViewById(R.id.acc_cntrl_au_btn_verify)

        // The fragment is the click handler, and onClick does not check which view was clicked.
        verifyBtn.setOnClickListener(this)

        val loggedInUser = SharedPrefManager.getInstance(mContext).user

        // This roles request has its own body shape. userId is nested under "requestByUser" inside
        // the header. The header object itself is the whole request body, with no
        // "header"/"payload" wrapper as the later requests use.
        val requestBy = JSONObject();
        requestBy.put("userId", loggedInUser.userId)

        val header = JSONObject();
        header.put("accessToken", loggedInUser.accessToken)
        header.put("requestByUser", requestBy)

        // The request is sent as soon as the view is built. The spinner stays empty until the
        // reply arrives, so selectedRoleId stays null and submission is blocked until then.
        fetchSelfCreatedRoles(header)

        roleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Spinner position indexes roleIdsArry directly because the adapter is built from
                // rolesArry in the same order. For example, with roles A (id 7) and B (id 9),
                // choosing position 1 sets selectedRoleId to 9.
                selectedRoleId = roleIdsArry[position];
                Toast.makeText(mContext, "" + roleIdsArry[position], Toast.LENGTH_SHORT).show()
            }

            // When nothing is selected, selectedRoleId keeps whatever value it had before.
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        return v
    }

    /**
     * Sends nothing unless every field passes. The body is built as {header:{accessToken,userId},
     * payload:{firstName,lastName,email,mobile,assetId}} using trimmed text.
     */
    override fun onClick(v: View?) {
        if (checkAllFields()) {
            val loggedInUser = SharedPrefManager.getInstance(mContext).user

            val header = JSONObject();
            header.put("accessToken", loggedInUser.accessToken)
            header.put("userId", loggedInUser.userId)

            val payload = JSONObject();
            payload.put("firstName", firstName.text.trim());
            payload.put("lastName", lastName.text.trim().toString());
            payload.put("email", email.text.trim().toString());
            payload.put("mobile", mobile.text.trim().toString());
            payload.put("assetId", selectedRoleId);

            val reqData = JSONObject()
            reqData.put("header", header)
            reqData.put("payload", payload)

            createUserApiCall(reqData)

        }
    }


    /**
     * Checks fields in order and stops at the first failure, so only one toast is shown. Because
     * of trim, a field holding only spaces counts as empty.
     */
    private fun checkAllFields(): Boolean {
        if (firstName.text.trim().toString().length == 0) {
            Toast.makeText(context, "First Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (lastName.text.trim().toString().length == 0) {
            Toast.makeText(context, "Last Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (email.text.trim().toString().length == 0) {
            Toast.makeText(context, "Email is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (mobile.text.trim().toString().length == 0) {
            Toast.makeText(context, "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if (selectedRoleId == null) {
            Toast.makeText(context, "Role is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Posts the given object as the body. On status "2000", it appends each role's name and id to
     * the parallel lists and attaches a fresh adapter to the spinner.
     */
    private fun fetchSelfCreatedRoles(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.GET_SELF_CREATED_ROLES,
            reqData,
            { response ->
                // Process the json
                progressBar.hide()
                try {
                    var resObj = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.GetAllRolesRespModel::class.java
                    );

                    // The status is compared through its string form, so the check depends on
                    // statusCode printing exactly as "2000".
                    if (resObj.statusCode.toString() == "2000") {
                        for (role in resObj.data) {
                            rolesArry.add(role.name.toString())
                            // If a role's id is null, the !! throws inside the loop and the catch
                            // block shows a toast. Roles appended before that one stay in both
                            // lists, but no adapter is attached.
                            roleIdsArry.add(role.id!!)
                        }

                        var adapter = ArrayAdapter(
                            mContext,
                            android.R.layout.simple_spinner_item,
                            rolesArry
                        )
                        roleSpinner.adapter = adapter;
                    } else {
                        // getString throws if the reply has no "message" key. The catch block then
                        // turns that exception into the toast instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e);
                    progressBar.hide()
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                // Error in request
                Log.d("response", "Volley error => " + error);
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        // Uses the timeout from MyConfig with Volley's default retry count and backoff multiplier,
        // so a timed-out POST may be sent again. The same policy is used for all four requests.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Add the volley post request to the request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Sends the add-user request. On "2000", it builds the OTP validation body from the reply's
     * data (txnId, emailOtp, mobileOtp) and passes txnId on separately for the final step.
     */
    private fun createUserApiCall(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.ADD_USER_REQUEST,
            reqData,
            { response ->
                // Process the json
                progressBar.hide()
                try {
                    var resObj = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.AddUserResponseModel::class.java
                    );

                    if (resObj.statusCode.toString() == "2000") {
                        // The log tag and "Error =>" text are used here even though this is the
                        // success branch.
                        Log.d("response", "Error => " + resObj);
                        val loggedInUser = SharedPrefManager.getInstance(mContext).user

                        val header = JSONObject();
                        header.put("accessToken", loggedInUser.accessToken)
                        header.put("userId", loggedInUser.userId)

                        val payload = JSONObject();
                        payload.put("txnId", resObj.data.txnId);
                        // Both OTP values come from this reply's data and are sent straight back
                        // in the validation payload. No user entry is involved in this step.
                        payload.put("emailOtp", resObj.data.emailOtp)
                        payload.put("mobileOtp", resObj.data.mobileOtp)

                        val reqData = JSONObject()
                        reqData.put("header", header)
                        reqData.put("payload", payload)

                        // txnId is turned into a string and carried forward. The final create
                        // request identifies the pending user only by this value.
                        verifyUserCredentialApiCall(resObj.data.txnId.toString(), reqData)
                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e);
                    progressBar.hide()
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                // Error in request
                Log.d("response", "Volley error => " + error);
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Add the volley post request to the request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Validates the OTPs for the pending add-user transaction. On "2000", it calls createUser with
     * a body of header plus top-level "txnId"; this body has no payload object.
     */
    private fun verifyUserCredentialApiCall(txnId: String, reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.VALIDATE_ADD_USER_REQUESTED_OTP,
            reqData,
            { response ->
                // Process the json
                progressBar.hide()
                try {
                    var resObj = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.GlobalResponseModel::class.java
                    );

                    if (resObj.statusCode.toString() == "2000") {
                        Log.d("response", "Error => " + resObj);
                        val loggedInUser = SharedPrefManager.getInstance(mContext).user

                        val header = JSONObject();
                        header.put("accessToken", loggedInUser.accessToken)
                        header.put("userId", loggedInUser.userId)

                        val reqData = JSONObject()
                        reqData.put("header", header)
                        // txnId is the string passed in from createUserApiCall, not a value read
                        // from this reply.
                        reqData.put("txnId", txnId)

                        createUser(reqData)
                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e);
                    progressBar.hide()
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                // Error in request
                Log.d("response", "Volley error => " + error);
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Add the volley post request to the request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Last step of the chain. On "2000", it finishes the host activity. If the fragment is no
     * longer attached, activity is null and nothing closes.
     */
    private fun createUser(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.CORPORATE_ADD_CORPORATE_USER_REQUEST,
            reqData,
            { response ->
                // Process the json
                progressBar.hide()
                try {
                    var resObj = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.GlobalResponseModel::class.java
                    );

                    if (resObj.statusCode.toString() == "2000") {
                        activity?.finish()
                    } else {
                        // On a non-"2000" status the activity stays open with the form still
                        // filled in, so the user can press the button again. That restarts the
                        // whole chain from the add-user request.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e);
                    progressBar.hide()
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                // Error in request
                Log.d("response", "Volley error => " + error);
                // Network and HTTP failures end up here instead of the success lambda. The dialog
                // is hidden and Volley's error message is shown.
                progressBar.hide()
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Add the volley post request to the request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
