/*
 * Collects a mobile number and password, posts them as JSON to the login endpoint through the
 * shared Volley queue, and on success opens OTP verification carrying the returned loginToken.
 * onClick routes the three clickable views by id and checks both fields before building the
 * request body. login shows the progress dialog, and both the success and error callbacks hide it.
 * A statusCode of "2000" counts as success; any other code shows the server's message in a toast.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog

import org.json.JSONObject

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created once in onCreate and reused for every login request.
     */
    lateinit var progressBar: Dialog

    private lateinit var etUserId: EditText
    private lateinit var etPasswd: EditText
    private lateinit var forgetPass: TextView
    private lateinit var signup: TextView
    private lateinit var btLogin: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        progressBar = ProgressBarDialog.progressDialog(this)

        etUserId = findViewById(R.id.userid)
        etPasswd = findViewById(R.id.password)
        forgetPass = findViewById(R.id.auth_forget_pass)
        signup = findViewById(R.id.auth_signup)
        btLogin = findViewById(R.id.login)

        forgetPass.setOnClickListener(this)
        btLogin.setOnClickListener(this)
        signup.setOnClickListener(this)

    }

    private fun login(authData : JSONObject) {
        progressBar.show()

        val loginRequest = JsonObjectRequest(
            Request.Method.POST, URLs.LOGIN, authData, object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    progressBar.hide()
                    // A missing key such as data or loginToken throws here; the catch only logs
                    // it, so the user sees no toast in that case.
                    try {
                       Log.d("response","LOGIN => " + response.optString("statusCode"))

                        // getString turns a numeric statusCode into text, so a number 2000 from
                        // the server matches this string too.
                        if (response.getString("statusCode") == "2000"){
                            val data = response.getJSONObject("data")
                            val loginToken = data.getString("loginToken")

                            val intent = Intent(applicationContext,AuthOTPVerifcationActivity::class.java)
                            intent.putExtra("loginToken",loginToken)
                            // The mobile extra is read from the field again when the response
                            // arrives, not taken from the trimmed value that was sent.
                            intent.putExtra("mobile",etUserId.text.toString())
                            startActivity(intent)
                        }else {
                            Toast.makeText(this@LoginActivity, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }


                        Log.d("response", "response => "+response.getString("statusCode"))

                    } catch (e:Exception) {
                        Log.d("response", "Error => " +e)
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    progressBar.hide()
                    Log.d("response", "Volley error => " +error)
                    Toast.makeText(this@LoginActivity, error.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        )

        // Uses MyConfig.API_TIMEOUT_MS as the timeout while keeping Volley's default retry count
        // and backoff multiplier.
        loginRequest.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(loginRequest)
    }

    /**
     * v is nullable here, so a null view or an unlisted id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.auth_forget_pass -> {
                startActivity(Intent(this, ForgetPasswordActivity::class.java))
            }
            R.id.auth_signup -> {
                startActivity(Intent(this, SignupActivity::class.java))
            }
            R.id.login -> {
                // Both fields are trimmed before they are checked, so input made only of spaces
                // counts as empty. The checks stop at the first empty field, so only one error
                // shows at a time.
                val userId = etUserId.text.toString().trim()
                val passwd = etPasswd.text.toString().trim()

                if (userId.isEmpty()) {
                    etUserId.error = "User Id is empty"
                    return
                }
                if (passwd.isEmpty()) {
                    etPasswd.error = "Password is empty"
                    return
                }

                val jsonObject = JSONObject()
                jsonObject.put("mobile", userId)
                jsonObject.put("password", passwd)
                // loginType is sent as the number 1 next to the two strings.
                jsonObject.put("loginType", 1)
                login(jsonObject)

            }
        }
    }


}
