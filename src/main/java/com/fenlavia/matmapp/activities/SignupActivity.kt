/*
 * Collects first name, last name, mobile, email and panNo fields, checks that none is blank after
 * trimming, and posts them as one JSON object to the user registration endpoint through
 * VolleySingleton's request queue. onCreate binds the views and registers the activity as the
 * click listener for both the submit and back controls. onClick sends the submit tap through
 * checkAllFields and, when that passes, builds the request body and hands it to
 * registerReqSubmitApiCall. The progress dialog is created in onCreate, shown before the request
 * is queued, and hidden by whichever Volley listener is called back.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.google.gson.Gson
import org.json.JSONObject

class SignupActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var firstName: EditText
    lateinit var lastName: EditText
    lateinit var mobile: EditText
    lateinit var email: EditText
    lateinit var panNo: EditText

    /**
     * Created once in onCreate and used only by the request path; Volley delivers its listener
     * callbacks on the main thread, so showing and hiding it there is allowed.
     */
    lateinit var progressBar: Dialog

    lateinit var backBtn: LinearLayout
    lateinit var submitBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        progressBar = ProgressBarDialog.progressDialog(this@SignupActivity)

        firstName = findViewById(R.id.signup_first_name)
        lastName = findViewById(R.id.signup_last_name)
        mobile = findViewById(R.id.signup_mobile)
        email = findViewById(R.id.signup_email)
        panNo = findViewById(R.id.signup_pan_no)
        submitBtn = findViewById(R.id.action_signup)
        backBtn = findViewById(R.id.signup_back)

        submitBtn.setOnClickListener(this@SignupActivity)
        backBtn.setOnClickListener(this@SignupActivity)
    }

    /**
     * Checks the fields in screen order and stops at the first one that is empty or
     * whitespace-only, toasting that field's name; for example, a blank last name together with an
     * empty mobile reports only the last name. Returns true only when all five fields hold text.
     */
    private fun checkAllFields(): Boolean {
        if (firstName.text.trim().isEmpty()) {
            Toast.makeText(this@SignupActivity, "First name is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (lastName.text.trim().isEmpty()) {
            Toast.makeText(this@SignupActivity, "Last name is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (mobile.text.trim().isEmpty()) {
            Toast.makeText(this@SignupActivity, "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (email.text.trim().isEmpty()) {
            Toast.makeText(this@SignupActivity, "Email is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        if (panNo.text.trim().isEmpty()) {
            Toast.makeText(this@SignupActivity, "Pan no is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    override fun onClick(v: View?) {
        // v is nullable, so a null view matches neither branch and the tap is ignored.
        when (v?.id) {
            R.id.signup_back -> {
                finish()
            }
            R.id.action_signup -> {
                if (checkAllFields()) {
                    // The keys are the names the registration endpoint receives, and each value is
                    // trimmed so leading or trailing spaces are not sent.
                    val reqData: JSONObject = JSONObject()
                    reqData.put("firstName", firstName.text.trim())
                    reqData.put("lastName", lastName.text.trim().toString())
                    reqData.put("email", email.text.trim().toString())
                    reqData.put("mobile", mobile.text.trim().toString())
                    reqData.put("pan", panNo.text.trim().toString())

                    registerReqSubmitApiCall(reqData)
                }
            }
        }
    }

    private fun registerReqSubmitApiCall(reqData: JSONObject) {

        // Shown before queuing so the user sees progress for the whole round trip, including any
        // retries under the policy set below.
        progressBar.show()
        /**
         * Timeout time is 50 seconds
         * In case of request timeout, it will call 1 time
         * Backoff multiplier is 1.0f
         */
        val jsonReq = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.GLOBAL_USER_REG_REQ,
            reqData,
            Response.Listener { response ->
                progressBar.hide()
                try {

                    // Gson parses the raw response text into the response model; a body that does
                    // not fit throws and is handled by the catch below.
                    val respData =
                        Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                    // statusCode is compared as text, so the success branch runs only when its
                    // string form is exactly 2000; any other value shows the server's message
                    // field instead.
                    if (respData.statusCode.toString() == "2000") {

                        Log.d("response", "Error => $respData")

                        // The fields are cleared only on success, so a rejected request leaves the
                        // input in place for the user to correct.
                        firstName.text.clear()
                        lastName.text.clear()
                        mobile.text.clear()
                        email.text.clear()
                        panNo.text.clear()

                        Toast.makeText(
                            this@SignupActivity,
                            "Thank you for contacting with us. We will connect you very soon.", Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        // getString throws JSONException when the response has no message key; the
                        // catch then shows the exception text instead.
                        Toast.makeText(
                            this@SignupActivity,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    progressBar.hide()
                    Toast.makeText(
                        this@SignupActivity,
                        e.localizedMessage, Toast.LENGTH_SHORT
                    ).show()
                }
            },
            Response.ErrorListener {
                // Runs on network failure, on a timeout after retries, or on an error HTTP status;
                // the dialog has to be hidden here because the success listener will not run.
                Log.d("response", "Volley error => $it")
                progressBar.hide()
                /**
                 * Here are handling error of volley error
                 */
                Toast.makeText(this@SignupActivity, it.localizedMessage, Toast.LENGTH_SHORT).show()

            })
        // The timeout comes from app config and is combined with Volley's default retry count and
        // backoff multiplier.
        jsonReq.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Queues the request; one of the two listeners above runs when Volley delivers the result.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq)

    }
}
