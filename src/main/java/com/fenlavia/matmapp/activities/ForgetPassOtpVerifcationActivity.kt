/*
 * Second step of the password reset: the screen takes a transaction id and mobile number from the
 * launching intent, collects an OTP and a new password entered twice, and posts them as JSON to
 * the verify endpoint through the shared Volley queue. A resend action posts only the transaction
 * id. When the resend gets a 2000 status, it replaces the stored txnId, so later submits carry the
 * new id. Each request shows the progress dialog before it is queued and hides it in its
 * callbacks. A successful verify opens LoginActivity and finishes this screen.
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog

import org.json.JSONObject

class ForgetPassOtpVerifcationActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var otp: EditText
    private lateinit var password: EditText
    private lateinit var confPasswd: EditText
    private lateinit var mobile: TextView
    lateinit var progressBar : Dialog
    lateinit var resendOtp: TextView
    lateinit var submitBtn:Button
    /**
     * Set from the intent in onCreate and overwritten by a successful resend. It goes into both
     * request bodies.
     */
    private var txnId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass_otp_verifcation)
        progressBar = ProgressBarDialog.progressDialog(this)
        otp = findViewById(R.id.fp_vo_otp)
        password = findViewById(R.id.fp_vo_pass)
        confPasswd = findViewById(R.id.fp_vo_conf_pass)
        mobile = findViewById(R.id.fp_vo_mobile)
        resendOtp = findViewById(R.id.fp_otp_resend_otp)
        submitBtn =findViewById(R.id.fp_vo_submit)

        // ForgetPasswordActivity writes these extras after its own request returns a 2000 status.
        // Without a txnId the server has no reset to match, so the screen shows a toast and
        // closes.
        txnId = intent.getStringExtra("txnId")
        val mobileNo = intent.getStringExtra("mobile");
        if(txnId == null){
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }
        mobile.setText(mobileNo)
        submitBtn.setOnClickListener(this)
        resendOtp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.fp_vo_submit ->{
                // The request is built only after checkAllFields passes. Each value is trimmed
                // again here, so the body matches what was validated.
                if(checkAllFields()){
                    val jsonObject = JSONObject()
                    jsonObject.put("txnId", txnId)
                    jsonObject.put("otp", otp.text.trim())
                    jsonObject.put("password", password.text.trim())
                    jsonObject.put("confirmPassword", confPasswd.text.trim())
                    forgetPassOtpVerify(jsonObject)
                }
            }

            R.id.fp_otp_resend_otp ->{
                val jsonObject = JSONObject()
                jsonObject.put("txnId", txnId)
                resendOtp(jsonObject)
            }
        }
    }
    /**
     * The checks run in order and stop at the first failure, so only one toast shows: empty OTP,
     * empty password, empty confirmation, then mismatch. The comparison uses trimmed text, so "abc
     * " and "abc" count as matching.
     */
    private  fun checkAllFields():Boolean{
        if(otp.text.trim().toString().length == 0) {
            Toast.makeText(this, "OTP is empty", Toast.LENGTH_SHORT ).show()
            return false
        }

        if(password.text.trim().toString().length == 0) {
            Toast.makeText(this, "Password is empty", Toast.LENGTH_SHORT ).show()
            return false
        }

        if(confPasswd.text.trim().toString().length == 0) {
            Toast.makeText(this, "Confirm password is empty", Toast.LENGTH_SHORT ).show()
            return false
        }

        if(confPasswd.text.trim().toString() != password.text.trim().toString()) {
            Toast.makeText(this, "Confirm password does not match", Toast.LENGTH_SHORT ).show()
            return false
        }

        return true
    }
    private fun forgetPassOtpVerify(reqData:JSONObject){
        // Volley delivers both callbacks on the main thread, so the dialog, toasts and navigation
        // inside them run on the UI thread.
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.FORGET_PASSWORD_OTP_VERIFY,
            reqData,
            { response ->
                progressBar.hide()
                try{
                    Log.d("response", "LOGIN OTP VERF => " + response)
                    // Success is the statusCode string "2000" in the body, not the HTTP status.
                    // Any other code shows the server's message and leaves the form open for
                    // another try. A missing field makes getString throw, and the catch below
                    // turns that into a toast.
                    if(response.getString("statusCode").equals("2000")){
                        Toast.makeText(this,"Password successfully changed",Toast.LENGTH_SHORT).show()
                        // Finishing here takes the used OTP form off the back stack.
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }else{
                        Toast.makeText(this,response.getString("message"),Toast.LENGTH_SHORT).show()
                    }
                    Log.d("response", "response => " + response.getString("statusCode"))
                }catch(e:Exception){
                    progressBar.hide()
                    Log.d("response", "Error => " + e)
                    Toast.makeText(this,e.localizedMessage,Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                progressBar.hide()
                Log.d("response", "Volley error => " + error)
                Toast.makeText(this,error.localizedMessage,Toast.LENGTH_SHORT).show()
            }
        )
        // Timeout, retry count and backoff multiplier are all Volley's defaults.
        request.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun resendOtp(reqData:JSONObject){
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.FORGET_PASSWORD_RESEND_OTP,
            reqData,
            { response ->
                progressBar.hide()
                try{
                    Log.d("response", "LOGIN OTP => " + response.optString("statusCode"))
                    // On a 2000 status the txnId inside data replaces the old one, and no toast is
                    // shown. Other codes show the server message and keep the old id.
                    if(response.getString("statusCode").equals("2000")){
                        val data = response.getJSONObject("data");
                        txnId = data.getString("txnId")
                    }else{
                        Toast.makeText(this,response.getString("message"),Toast.LENGTH_SHORT).show()
                    }
                    Log.d("response", "response => " + response.getString("statusCode"))
                }catch(e:Exception){
                    progressBar.hide()
                    Log.d("response", "Error => " + e)
                    Toast.makeText(this,e.localizedMessage,Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                progressBar.hide()
                Log.d("response", "Volley error => " + error)
                Toast.makeText(this,error.localizedMessage,Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
