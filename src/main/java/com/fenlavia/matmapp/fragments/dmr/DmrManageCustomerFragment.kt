/*
 * Shows the signed-in user's customers in a list. When the view is created it reads the stored
 * user's access token and user id and posts them to the customer-fetch endpoint through the shared
 * Volley queue. The reply is parsed with Gson into a response model. Only a status code of 2000
 * fills the RecyclerView through DmrAdapter; any other code shows the server's message in a toast.
 * Parse failures and network errors are logged and toasted. The request is asynchronous, so the
 * view is returned empty and the list appears only once a successful reply arrives.
 */
package com.fenlavia.matmapp.fragments.dmr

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
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class DmrManageCustomerFragment : Fragment() {

    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dmr_manage_customer, container, false)
        // The context taken from the inflated view is reused by the request callbacks for the
        // adapter and the toasts, so it must be set before fetchAllCustomers runs.
        mContext = view.context

        recycleView = view.findViewById(R.id.dmr_mc_recycleview)


        // The request body is a flat JSON object holding only accessToken and userId from the
        // stored user.
        val user: User = SharedPrefManager.getInstance(mContext).user
        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)
        // This is called each time the view is created, so a recreated view fetches the list
        // again.
        fetchAllCustomers(reqData)
        return view
    }

    private fun fetchAllCustomers(reqData: JSONObject) {
        val fetchcust =
            JsonObjectRequest(Request.Method.POST, DmrProductUrls.DMR_FETCH_CUSTOMERS, reqData,
                Response.Listener { response ->
                    try {
                        // Gson maps the whole response JSON onto GetCustomerResponseModel. Any
                        // exception thrown while parsing falls to the catch below.
                        val respData =
                            Gson().fromJson(
                                response.toString(),
                                DmrModel.GetCustomerResponseModel::class.java
                            )
                        // The layout manager, animator and adapter are set only on success. Until
                        // a success reply, or after a failure, the RecyclerView has no adapter and
                        // shows nothing.
                        if (respData.statusCode.toString() == "2000") {
                            val adapter = DmrAdapter(mContext, respData.data)
                            linearLayoutManager = LinearLayoutManager(context)
                            recycleView.layoutManager = linearLayoutManager
                            recycleView.itemAnimator = DefaultItemAnimator()
                            recycleView.adapter = adapter
                        } else {
                            // The message is read from the raw response. If the key is absent,
                            // getString throws a JSONException, which the catch below turns into a
                            // toast.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                                .show()
                        }
                    } catch (e: Exception) {
                        // Covers both Gson parse errors and a missing "message" key on the
                        // non-success path.
                        Log.d("response", "Error => $e")
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    Log.d("response", "Volley error => $volleyError")
                    Toast.makeText(mContext, volleyError.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        // Each attempt waits 6000 ms, with Volley's default retry count and backoff multiplier.
        fetchcust.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        //Adding the request to the queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(fetchcust)

    }

}
