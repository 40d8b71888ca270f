/*
 * Shows a profile screen for the signed-in entity by posting the stored user's credentials to a
 * profile endpoint and writing the returned fields into text views. The onCreate method binds
 * every view and creates the progress dialog before it builds the request, because the network
 * callbacks write to those views and hide that dialog. Taps on the two wallet rows open wallet
 * screens, and the back row closes the screen.
 */
package com.fenlavia.matmapp.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request.Method
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.models.GetSpecificBEDetailsRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Every lateinit field is assigned in onCreate, so reading one before setContentView and the
 * findViewById calls would throw.
 */
class ProfileActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var progressBar: Dialog
    lateinit var walletTransLl: LinearLayout
    lateinit var saPrefundWallet: LinearLayout
    lateinit var back: LinearLayout
    lateinit var entityName: TextView
    lateinit var walletBalance: TextView
    lateinit var parentEntity: TextView
    lateinit var entityType: TextView
    lateinit var pan: TextView
    lateinit var gst: TextView
    lateinit var luName: TextView
    lateinit var luEmail: TextView
    lateinit var luMobile: TextView
    lateinit var luIp: TextView
    lateinit var luLocation: TextView
    lateinit var cuName: TextView
    lateinit var cuEmail: TextView
    lateinit var cuMobile: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // This must be created before fetchProfileDetails runs, which shows the dialog right away.
        progressBar = ProgressBarDialog.progressDialog(this)

        walletTransLl = findViewById(R.id.profile_ll_wt)
        saPrefundWallet = findViewById(R.id.profile_ll_sa_prefund_wallet)
        back = findViewById(R.id.profile_back)
        entityName = findViewById(R.id.profile_entity_name)
        walletBalance = findViewById(R.id.profile_wallet_balance)
        parentEntity = findViewById(R.id.profile_parent_entity_name)
        entityType = findViewById(R.id.entity_type)
        pan = findViewById(R.id.profile_entity_pan)
        gst = findViewById(R.id.profile_entity_gst)
        luName = findViewById(R.id.profile_lu_name)
        luEmail = findViewById(R.id.profile_lu_email)
        luMobile = findViewById(R.id.profile_lu_mobile)
        luIp = findViewById(R.id.profile_lu_ip)
        luLocation = findViewById(R.id.profile_lu_location)
        cuName = findViewById(R.id.profile_cu_name)
        cuEmail = findViewById(R.id.profile_cu_email)
        cuMobile = findViewById(R.id.profile_cu_mobile)
        
        // All three rows share this activity as listener, and onClick tells them apart by view id.
        walletTransLl.setOnClickListener(this)
        saPrefundWallet.setOnClickListener(this)
        back.setOnClickListener(this)

        // The saved user supplies the token, the user id and the entity id for the request, and
        // its beTypeId decides the extra wallet row.
        val user = SharedPrefManager.getInstance(this).user
        // Only a beTypeId of 1 makes the row visible; otherwise it keeps whatever visibility the
        // layout gives it.
        if (user.beTypeId == 1){
            saPrefundWallet.visibility = View.VISIBLE
        }
        // The body has the shape {"header":{"accessToken","userId"},"beId"}.
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)
        val reqData = JSONObject()
        reqData.put("header", header)
        reqData.put("beId", user.beId)
        fetchProfileDetails(reqData)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, so no branch matches and nothing happens.
        when(v?.id){
            R.id.profile_ll_wt -> {
                startActivity(Intent(this, WalletManagementActivity::class.java))
            }
            R.id.profile_ll_sa_prefund_wallet -> {
                startActivity(Intent(this, SuperAdminWalletManagementActivity::class.java))
            }
            R.id.profile_back -> finish()
        }
    }

    private fun fetchProfileDetails(reqData: JSONObject){
        // Both the success and error listeners hide the dialog, so it closes whether the call
        // succeeds or fails.
        progressBar.show()
        val request = JsonObjectRequest(Method.POST
            , CoreUrls.CORPORTE_GET_USER_PROFILE_DETAILS, reqData,
            Response.Listener { response: JSONObject? ->
                progressBar.hide()
                try {
                    // The whole JSON reply is mapped onto the response model, and any exception
                    // while parsing or filling the views falls into the catch below.
                    val respData = Gson().fromJson(response.toString(), GetSpecificBEDetailsRespModel::class.java)
                    // Any other status leaves the views as the layout set them and shows no
                    // message.
                    if (respData.statusCode.toString() == "2000") {
                        walletBalance.text = respData.data.walletBalance.toString()
                        entityName.text = respData.data.name
                        parentEntity.text = respData.data.parentEntityName
                        entityType.text = respData.data.entityType
                        pan.text = respData.data.panNo
                        gst.text = respData.data.gstNo
                        // Safe calls mean a missing loggedinUser or contactUser sets null text,
                        // which the TextView shows as empty.
                        luName.text = respData.data.loggedinUser?.name
                        luEmail.text = respData.data.loggedinUser?.email
                        luMobile.text = respData.data.loggedinUser?.mobile
                        luIp.text = "192.168.0.0.1"
                        luLocation.text = "India"
                        cuName.text = respData.data.contactUser?.name
                        cuEmail.text = respData.data.contactUser?.email
                        cuMobile.text = respData.data.contactUser?.mobile
                    }
                }catch (e : Exception){
                    // The exception is logged and its localized message is shown as a short toast.
                    Log.d("response", "Error => $e")
                    Toast.makeText(this@ProfileActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error: VolleyError? ->
                Log.d("response", "Volley error => $error")
                // Hiding here keeps the dialog from staying on screen after a timeout or HTTP
                // failure.
                progressBar.hide()
                Toast.makeText(this@ProfileActivity, error?.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // The first attempt waits 6000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes onto the app's shared queue, and Volley delivers the callbacks on the
        // main thread, so they can touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
