/*
 * Verifies a login OTP for a session that another screen started, which is identified by the
 * loginToken and mobile number passed in the Intent. Submitting posts the token and the entered
 * code to the verify endpoint; on success it builds a User, stores it through SharedPrefManager
 * and opens MainActivity in a fresh task. Resending posts the token, the mobile number and a user
 * type, then replaces loginToken with the one the server returns, so the next submit uses the new
 * token. Both calls go through the shared Volley queue, with a progress dialog shown while they
 * are pending.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager

import org.json.JSONObject

class AuthOTPVerifcationActivity : AppCompatActivity() , View.OnClickListener {
    /**
     * Set from the Intent, sent with both requests, and replaced by a successful resend.
     */
    private  var loginToken : String ?=null
    /**
     * Shown before each request and hidden in the success, parse-failure and network-error
     * callbacks.
     */
    lateinit var progressBar : Dialog
    lateinit var  otp : EditText
    lateinit var submitBtn : Button
    lateinit var  showMobileNo : TextView
    lateinit var  resendOtp : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_o_t_p_verifcation)

        progressBar = ProgressBarDialog.progressDialog(this)

        otp = findViewById(R.id.otp)
        submitBtn = findViewById(R.id.auth_otp_submit)
        showMobileNo = findViewById(R.id.auth_otp_verify_mobile)
        resendOtp = findViewById(R.id.auth_otp_resend_otp)


        loginToken = intent.getStringExtra("loginToken")

        // Without a token, neither request can identify the login, so the screen shows a message
        // and closes.
        if(loginToken == null) {
            Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show()
            finish()
        }

        showMobileNo.setText(
            intent.getStringExtra("mobile")
        )

        Log.d("response", "mobile: "+intent.getStringExtra("mobile"))
        // set button listener
        submitBtn.setOnClickListener(this)
        resendOtp.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Both listeners registered in onCreate are routed here, and the branch is chosen by view
        // id.
        when (view?.id) {
            R.id.auth_otp_submit -> {
                // Trimming rejects input that is only whitespace, and the same trimmed text is
                // what gets sent.
                if(otp.text.trim().isEmpty()) {
                    Toast.makeText(this,"Please enter OTP", Toast.LENGTH_SHORT).show()
                    return
                }
                val reqObj  = JSONObject()
                reqObj.put("loginToken",loginToken)
                reqObj.put("verificationCode",otp.text.trim())
                loginOtpVerify(reqObj)
            }

            R.id.auth_otp_resend_otp -> {
                val reqObj  = JSONObject()
                reqObj.put("loginToken",loginToken)
                // The resend sends a fixed userType of 1 along with the mobile number taken from
                // the launching Intent.
                reqObj.put("userType",1)
                reqObj.put("mobile",intent.getStringExtra("mobile"))
                resendOtp(reqObj)
            }
        }
    }

    private fun loginOtpVerify(reqData : JSONObject) {
        progressBar.show()
        val postRequest = JsonObjectRequest(
            Request.Method.POST, URLs.LOGIN_OTP_VERIFY, reqData,
            Response.Listener<JSONObject> { response ->
                progressBar.hide()
                try{
                    Log.d("response", "LOGIN OTP VERF => "+response.optString("statusCode"))
                    // Only a statusCode of "2000" counts as success; any other code shows the
                    // server's message field instead.
                    if(response.getString("statusCode") == "2000") {
                        val data = response.getJSONObject("data")
                        // Fields come from the nested data object, but accessToken is read from
                        // the top level; the name joins firstName and lastName with no separator,
                        // so "Asha" and "Rao" become "AshaRao".
                        val user = User(
                            true,
                            data.getLong("id"),
                            data.getString("mobile"),
                            data.getString("email"),
                            response.getString("accessToken"),
                            data.getString("firstName") + data.getString("lastName"),
                            data.getLong("businessEntityId"),
                            data.getInt("businessEntityTypeId"),
                        )
                        SharedPrefManager.getInstance(applicationContext).userLogin(user)
                        val intent = Intent(applicationContext,
                            MainActivity::class.java)
                        // Clearing the task removes this screen and the earlier login screens, so
                        // Back from MainActivity does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }else {
                        Toast.makeText(this,response.getString("message"), Toast.LENGTH_SHORT).show()
                    }

                    Log.d("response", "response => "+response.getString("statusCode"))
                }
                catch( e : Exception) {
                    // A missing key makes getString or getJSONObject throw, which lands here and
                    // shows the exception text.
                    progressBar.hide()
                    Log.d("response", "Error => "+e)
                    Toast.makeText(this,e.localizedMessage, Toast.LENGTH_SHORT).show();
                }

            },
            Response.ErrorListener {
                // Reached when Volley gives up, for example after a timeout once the default
                // retries run out.
                progressBar.hide()
                Log.d("response", "Volley error => "+ it )
                Toast.makeText(this,it.localizedMessage, Toast.LENGTH_SHORT).show();
            })

        // Uses Volley's default timeout, retry count and backoff multiplier rather than custom
        // values.
        postRequest.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The request runs asynchronously, and its callbacks are delivered later on the main
        // thread.
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest)
    }

    private fun resendOtp(reqData : JSONObject) {
        progressBar.show()
        val postRequest = JsonObjectRequest(
            Request.Method.POST, CoreUrls.RESEND_AUTH_VERIFICATION_OTP, reqData,
            Response.Listener<JSONObject> { response ->
                progressBar.hide()
                try{
                    Log.d("response", "LOGIN OTP => "+response.optString("statusCode"))
                    if(response.getString("statusCode") == "2000") {

                        val data = response.getJSONObject("data")
                        // Only the token is updated on success, with no confirmation message, so
                        // the screen looks unchanged to the user.
                        loginToken = data.getString("loginToken")

                    }else {
                        Toast.makeText(this,response.getString("message"), Toast.LENGTH_SHORT).show()
                    }

                    Log.d("response", "response => "+response.getString("statusCode"))
                }
                catch( e : Exception) {
                    progressBar.hide()
                    Log.d("response", "Error => "+e)
                    Toast.makeText(this,e.localizedMessage, Toast.LENGTH_SHORT).show();
                }

            },
            Response.ErrorListener {
                progressBar.hide()
                Log.d("response", "Volley error => "+ it )
                Toast.makeText(this,it.localizedMessage, Toast.LENGTH_SHORT).show();
            })

        postRequest.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest)
    }
}
