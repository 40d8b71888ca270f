/*
 * Collects a name, email, mobile number and message from a contact form and posts them to the
 * server. onCreate binds the views and routes both button clicks to onClick. Submit runs
 * checkAllFields, then builds a request from the stored user's access token and id plus the
 * trimmed fields, and passes it to contactDataSubmitApiCall. That method shows the progress dialog
 * and queues a Volley POST. A "2000" status clears the form, and any other status shows the
 * server's message.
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
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ContactUsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Built once in onCreate and reused: shown before each request and hidden in every callback
     * path.
     */
    lateinit var progressBar: Dialog
    lateinit var backBtn:LinearLayout
    lateinit var name:EditText
    lateinit var email:EditText
    lateinit var mobile:EditText
    lateinit var msg:EditText
    lateinit var submitBtn:Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        progressBar = ProgressBarDialog.progressDialog(this)

        backBtn = findViewById(R.id.contact_back)
        name = findViewById(R.id.contact_name)
        email = findViewById(R.id.contact_email)
        mobile = findViewById(R.id.contact_mobile)
        msg = findViewById(R.id.contact_msg)
        submitBtn = findViewById(R.id.contact_submit)

        submitBtn.setOnClickListener(this)
        backBtn.setOnClickListener(this)
    }

    /**
     * v may be null; the safe call then yields a null id, so neither branch runs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_back -> finish()
            R.id.contact_submit -> {
                if (checkAllFields()) {
                    // The header needs the logged-in user's accessToken and userId from shared
                    // preferences.
                    val user = SharedPrefManager.getInstance(this).user
                    val header = JSONObject()
                    header.put("accessToken", user.accessToken)
                    header.put("userId", user.userId)

                    val payload = JSONObject()
                    payload.put("name", name.text.trim())
                    payload.put("email", email.text.trim().toString())
                    payload.put("mobile", mobile.text.trim().toString())
                    payload.put("msg", msg.text.trim().toString())

                    // Resulting body, for example:
                    // {"header":{"accessToken":…,"userId":…},"payload":{"name":…,"email":…,"mobile":…,"msg":…}}.
                    val reqData = JSONObject()
                    reqData.put("header", header)
                    reqData.put("payload", payload)
                    contactDataSubmitApiCall(reqData)
                }
            }
        }
    }

    /**
     * Checks run in the order name, email, msg, mobile. The first blank field shows its toast and
     * returns false, so only one message appears per tap. Text is trimmed first, so a field
     * holding only spaces counts as empty.
     */
    private fun checkAllFields(): Boolean {
        if (name.text.trim().length == 0) {
            Toast.makeText(this, "Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(email.text.trim().length == 0){
            Toast.makeText(this, "Email is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(msg.text.trim().length == 0){
            Toast.makeText(this, "Msg is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(mobile.text.trim().length == 0){
            Toast.makeText(this, "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun contactDataSubmitApiCall(reqData:JSONObject){
        progressBar.show()
        val request = JsonObjectRequest(Request.Method.POST, CoreUrls.CONTACT_US_REQUEST,reqData,
            Response.Listener {  response ->
                progressBar.hide()
                try {
                    // A body that Gson cannot map to GlobalResponseModel throws here and is
                    // handled by the catch below.
                    var respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)

                    // The status code is turned into text and compared with "2000". Any other
                    // value goes to the else branch.
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "Error => "+respData)
                        name.text.clear()
                        email.text.clear()
                        mobile.text.clear()
                        msg.text.clear()
                        Toast.makeText(this, "Thank you for contacting with us. We will connect you very soon.", Toast.LENGTH_SHORT).show()
                    }
                    else {
                        // getString throws if the response has no "message" key. The catch then
                        // shows the exception's text instead.
                        Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e:Exception) {
                    Log.d("response", "Error => "+e)
                    progressBar.hide()
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                Log.d("response", "Volley error => "+it)
                progressBar.hide()
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // The timeout comes from MyConfig. The retry count and backoff multiplier are Volley's
        // defaults.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
