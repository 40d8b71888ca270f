/*
 * Lists the recipients of one customer. When the view is created it reads the customer id from the
 * hosting DmrCustomerRecipientActivity. It then nests the stored user's access token and user id
 * in a header object, sends that id beside it as reqId, and posts the body to the recipient
 * endpoint through the shared Volley queue. A progress dialog is shown before the request and
 * hidden in both the success and the error callback. A reply with status code 2000 fills the
 * RecyclerView through DmrRecipientAdapter. Other codes show the server message, and parse or
 * network failures are logged and toasted.
 */
package com.fenlavia.matmapp.fragments.dmr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.DmrCustomerRecipientActivity
import com.fenlavia.matmapp.adapters.dmr.DmrRecipientAdapter
import com.fenlavia.matmapp.configs.DmrProductUrls
import com.fenlavia.matmapp.models.DmrModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class DmrManageRecipientsFragment : Fragment() {


    /**
     * This stays null when there is no host activity or the activity's custId is null.
     */
    var custId: String? = null
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var progressBar: Dialog
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dmr_manage_recipients, container, false)
        mContext = view.context
        recycleView = view.findViewById(R.id.dmr_mr_recycleview)
        // The dialog is built once per view. fetchAllRecipients shows it, so it must exist before
        // that call.
        progressBar = ProgressBarDialog.progressDialog(mContext)
        // When activity is null the cast yields null, custId stays null, and the put of reqId
        // below then leaves that key out of the body.
        custId = (activity as DmrCustomerRecipientActivity?)?.custId

        val user: User = SharedPrefManager.getInstance(mContext).user
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)
        // The body nests the credentials, unlike the customer fetch, for example
        // {"header":{"accessToken":…,"userId":…},"reqId":custId}.
        val reqData = JSONObject()
        reqData.put("header", header)
        reqData.put("reqId", custId)
        fetchAllRecipients(reqData)
        return view

    }

    private fun fetchAllRecipients(reqData: JSONObject)
    {
        // The dialog is shown before the request is queued. Each callback path hides it again.
        progressBar.show()
        val fetchRecipient =
        JsonObjectRequest(Request.Method.POST, DmrProductUrls.DMR_FETCH_CUSTOMER_RECIPIENTS, reqData,
            Response.Listener { response ->
                progressBar.hide()
                // The dialog is already hidden before parsing starts, so it closes even when
                // parsing throws.
                try {
                    val respData =
                    Gson().fromJson(
                        response.toString(),
                        DmrModel.CustomerReceipantsRespModel::class.java
                    )
                    // Only a statusCode of 2000 builds the list. The layout manager, animator and
                    // adapter are attached only here.
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "AAAAAAOOOOOOOO  => $respData")
                        val adapter = DmrRecipientAdapter(mContext, respData.data)
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = adapter
                    } else {
                        // If the "message" key is absent, getString throws a JSONException, which
                        // the catch below logs and toasts.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { volleyError ->
                Log.d("response", "Volley error => $volleyError")
                // Hiding the dialog here too keeps a timeout or network failure from leaving it on
                // screen.
                progressBar.hide()
                Toast.makeText(mContext, volleyError.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // Each attempt waits 6000 ms, with Volley's default retry count and backoff multiplier.
        fetchRecipient.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        //Adding the request to the queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(fetchRecipient)

    }
}
