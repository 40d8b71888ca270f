/*
 * Collects a name, email, message and star rating, checks them, and posts them to the feedback
 * endpoint as a JSON body. The body has a header holding the stored user's access token and id,
 * and a payload holding the form values. onClick drives the flow: the submit button runs
 * checkAllFields, builds the body and passes it to feedbackDataSubmitApiCall, while the back
 * control finishes the activity. The progress dialog is shown before each request and hidden in
 * every response path. A statusCode of 2000 clears the text fields, and any other code shows the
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
import android.widget.RatingBar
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

class FeedbackActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Built once in onCreate and reused for every submission, so it is shown and hidden rather
     * than recreated.
     */
    lateinit var progressBar: Dialog
    lateinit var backBtn: LinearLayout
    lateinit var name: EditText
    lateinit var email: EditText
    lateinit var msg: EditText
    lateinit var rBar: RatingBar
    lateinit var submit: Button


    /**
     * All lateinit views are bound here before their listeners are set, since onClick reads them
     * and would throw if it ran before this.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        progressBar = ProgressBarDialog.progressDialog(this)

        backBtn = findViewById(R.id.feedback_back)
        name = findViewById(R.id.feedback_name)
        email = findViewById(R.id.feedback_email)
        msg = findViewById(R.id.feedback_msg)
        rBar = findViewById(R.id.feedback_rating_bar)
        submit = findViewById(R.id.feedback_submit)

        // The activity listens for both controls, and onClick tells them apart by view id.
        submit.setOnClickListener(this)
        backBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is nullable, so a null view gives a null id, matches neither branch and does nothing.
        when (v?.id) {
            R.id.feedback_submit -> {
                if (checkAllFields()) {
                    // The user is read from shared preferences when submit is pressed rather than
                    // kept in a field.
                    val user = SharedPrefManager.getInstance(this).user
                    val header = JSONObject()
                    header.put("accessToken", user.accessToken)
                    header.put("userId", user.userId)

                    val payload = JSONObject()
                    payload.put("name", name.text.trim())
                    payload.put("email", email.text.trim().toString())
                    payload.put("msg", msg.text.trim().toString())
                    // The rating is sent as the float's string form, so three and a half stars
                    // gives "3.5" and no stars gives "0.0".
                    payload.put("rating", rBar.rating.toString())

                    val reqData = JSONObject()
                    reqData.put("header", header)
                    reqData.put("payload", payload)

                    // Nothing is sent when checkAllFields returns false, because the first failing
                    // check has already shown its toast.
                    feedbackDataSubmitApiCall(reqData)
                }
            }
            R.id.feedback_back -> {
                finish()
            }
        }
    }

    // Validates the feedback form fields
    private fun checkAllFields(): Boolean {
        // Checks run in order and stop at the first failure, so only one toast appears. Text is
        // trimmed first, so input made only of spaces counts as empty.
        when {
            name.text.trim().isEmpty() -> {
                Toast.makeText(this, "Name is empty", Toast.LENGTH_SHORT).show()
                return false
            }
            email.text.trim().isEmpty() -> {
                Toast.makeText(this, "Email is empty", Toast.LENGTH_SHORT).show()
                return false
            }
            msg.text.trim().isEmpty() -> {
                Toast.makeText(this, "Msg is empty", Toast.LENGTH_SHORT).show()
                return false
            }
            rBar.rating.toString().isEmpty() -> {
                Toast.makeText(this, "Rating is empty", Toast.LENGTH_SHORT).show()
                return false
            }
            else -> Toast.makeText(this, "Rating -> " + rBar.rating.toString(), Toast.LENGTH_SHORT).show()
        }

        return true
    }

    private fun feedbackDataSubmitApiCall(reqData: JSONObject) {
        progressBar.show()
        // Volley runs the listeners on the main thread, so they can change views and show toasts
        // directly.
        val request = JsonObjectRequest(Request.Method.POST, CoreUrls.FEEDBACK_REQUEST, reqData, Response.Listener { response ->
            progressBar.hide()
            try {
                // Parsing sits inside try, so a body that does not match the model, or one with no
                // message key in the else branch, ends in the catch and a toast instead of a
                // crash.
                val respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                // Only a statusCode whose text form is exactly 2000 counts as success. Any other
                // code shows the response's message field.
                if (respData.statusCode.toString() == "2000") {
                    Log.d("response", "Error => $respData")

                    // Clear all fields and show message
                    name.text.clear()
                    email.text.clear()
                    msg.text.clear()
                    Toast.makeText(this, "Thank you for contacting with us. We will connect you very soon.", Toast.LENGTH_SHORT)
                            .show()
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.d("response", "Error => $e")
                progressBar.hide()
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            Log.d("response", "Volley error => $error")
            // Network failures and timeouts arrive here once the retries are used up, so the
            // dialog has to be hidden here as well or it stays on screen.
            progressBar.hide()
            Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
        })
        // The timeout comes from MyConfig.API_TIMEOUT_MS, with Volley's default retry count and
        // backoff multiplier, and it is set before the request is queued.
        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Queuing on the shared request queue starts the call asynchronously, so this method
        // returns before any response arrives.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
