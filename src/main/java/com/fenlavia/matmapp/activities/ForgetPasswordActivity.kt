/*
 * First step of the password reset: the screen takes a mobile number and posts it as JSON to the
 * reset endpoint. On a 2000 status it reads a transaction id from the response data. That id and
 * the typed number go to ForgetPassOtpVerifcationActivity as intent extras, which the next screen
 * needs. The back control only finishes the screen, and the progress dialog stays up from queuing
 * until a callback runs.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.content.Intent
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog

import org.json.JSONObject

class ForgetPasswordActivity : AppCompatActivity(),View.OnClickListener {
    lateinit var backBtn : LinearLayout
    lateinit var mobileNo:EditText
    lateinit var progressBar : Dialog
    lateinit var submitBtn: Button
    /**
     * Set only inside the success callback, then passed on through the intent.
     */
    var txnId : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        progressBar = ProgressBarDialog.progressDialog(this)
        mobileNo = findViewById(R.id.fp_mobile_no)
        submitBtn = findViewById(R.id.fp_submit)
        backBtn = findViewById(R.id.forget_pass_back)
        backBtn.setOnClickListener(this)
        submitBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.forget_pass_back ->{
                finish()
            }

            R.id.fp_submit ->{
                // Only a fully empty field is rejected. The text is neither trimmed nor checked
                // for format, so a field of spaces reaches the server.
                if (mobileNo.text.length == 0){
                    Toast.makeText(this,"Mobile no is empty.",Toast.LENGTH_SHORT).show()
                    return
                }
                val jsonObject = JSONObject()
                jsonObject.put("mobile", mobileNo.text)
                jsonObject.put("email", null)
                // forgetType and userType are fixed at 1 for every request sent from this screen.
                jsonObject.put("forgetType", 1)
                jsonObject.put("userType", 1)
                forgetPasswordReq(jsonObject)
            }
        }
    }

    private fun forgetPasswordReq(authData:JSONObject){
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.FORGET_PASSWORD_REQ,
            authData,
            { response ->
                progressBar.hide()
                try{
                    Log.d("response", "LOGIN => " + response.optString("statusCode"))
                    // Any code other than "2000" shows the server message and keeps this screen
                    // open, so the number can be edited.
                    if(response.getString("statusCode").equals("2000")){
                        val data = response.getJSONObject("data");
                        txnId = data.getString("txnId")
                        // This screen is not finished, so Back from the OTP screen returns here.
                        val otpVerifyIntent = Intent(applicationContext, ForgetPassOtpVerifcationActivity::class.java)
                        otpVerifyIntent.putExtra("txnId", txnId)
                        otpVerifyIntent.putExtra("mobile",mobileNo.text.toString())
                        startActivity(otpVerifyIntent)
                    }else{
                        Toast.makeText(this,response.getString("message"),Toast.LENGTH_SHORT).show()
                    }
                }catch(e:Exception){
                    // Parse failures, such as a missing data object or txnId, are only logged: no
                    // toast appears and no screen opens.
                    Log.d("response", "Error => " + e)
                }
            },
            { error ->
                progressBar.hide()
                Log.d("response", "Volley error => " + error)
                Toast.makeText(this,error.localizedMessage,Toast.LENGTH_SHORT).show()
            }
        )
        // The initial timeout is 6000 ms per attempt, while retry count and backoff multiplier
        // stay at Volley's defaults.
        request.retryPolicy = DefaultRetryPolicy(6000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
