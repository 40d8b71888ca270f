/*
 * Fetches the signed-in user's customers from the server and shows them in a scrolling list.
 * onCreateView inflates the layout, creates the progress dialog and builds a flat POST body from
 * the saved session's access token and user id. It then calls fetchAllCustomers, which queues a
 * Volley request. On status 2000 the success listener installs a DmrAdapter. Otherwise it toasts
 * the server's message. progressBar and recycleView must be assigned before fetchAllCustomers
 * runs, because the request and both listeners use them.
 */
package com.fenlavia.matmapp.fragments.dmr.reports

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
import com.fenlavia.matmapp.adapters.dmr.DmrAdapter
import com.fenlavia.matmapp.configs.DmrProductUrls
import com.fenlavia.matmapp.models.DmrModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class DmrReportCustomersFragment : Fragment() {

    lateinit var recycleView: RecyclerView
    lateinit var progressBar: Dialog

    /**
     * Set from the inflated root view. It is then reused for the dialog, the adapter, every toast
     * and the request queue.
     */
    private lateinit var mContext: Context
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_dmr_report_customers, container, false)
        mContext = root.context

        // Created before the fetch, because fetchAllCustomers shows it straight away.
        progressBar = ProgressBarDialog.progressDialog(mContext)
        recycleView = root.findViewById(R.id.dmr_report_recycle_customers)

        //user session
        val user: User = SharedPrefManager.getInstance(mContext).user
        //parent request data
        val reqData = JSONObject()
        // The body is flat, for example {"accessToken": ..., "userId": ...}, with no wrapping
        // object.
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)

        fetchAllCustomers(reqData)

        return root
    }

    private fun fetchAllCustomers(reqData: JSONObject?) {
        progressBar.show()

        val request = JsonObjectRequest(Request.Method.POST, DmrProductUrls.DMR_FETCH_CUSTOMERS, reqData,
            Response.Listener { response ->
                progressBar.hide()

                try {
                    val respData = Gson().fromJson(
                        response.toString(),
                        DmrModel.GetCustomerResponseModel::class.java
                    )
                    // The status is compared by its string form, so it must render exactly as
                    // 2000. Any other value falls through to the else branch, which reads
                    // "message" from the raw JSON.
                    if (respData.statusCode.toString() == "2000"){
                        val adapter = DmrAdapter(mContext, respData.data)
                        // The list gets its layout manager and adapter only after a successful
                        // reply. Until then the RecyclerView has none.
                        linearLayoutManager = LinearLayoutManager(context)

                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = adapter


                    } else Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()

                } catch (e: Exception){
                    // This catches Gson parse failures and a missing "message" key in the else
                    // branch, and turns either into a toast.
                    Log.d("response", "Error => $e")

                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                // Handle error
                Log.d("response", "Volley error => $error")

                // The error path hides the dialog too, so it closes whether the request succeeds
                // or fails.
                progressBar.hide()

                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )

        // Each attempt times out after 6000 ms. Volley's default retry count and backoff
        // multiplier apply.
        request.setRetryPolicy(DefaultRetryPolicy(
            6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ))

        // The request is only queued here. Both listeners run later, after onCreateView has
        // already returned root.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
