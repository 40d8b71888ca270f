/*
 * Shows pending signup requests to the signed-in user. onCreateView reads the session user from
 * SharedPrefManager and builds a flat JSON body with accessToken and userId. fetchSignupRequests
 * then posts that body to FETCH_GLOBAL_USER_SIGNUP_REQS through the shared Volley queue. The
 * response listener maps the reply to FetchSignupUserReqsModel with Gson and, on the success code,
 * attaches a SignupRequestsAdapter to the RecyclerView. Other codes, parse errors and network
 * errors each end in a short Toast, and the fragment keeps no list of its own because the adapter
 * holds the returned data.
 */
package com.fenlavia.matmapp.fragments.accscontrol.report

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
import com.android.volley.Request.Method
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.access_controll.SignupRequestsAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class SignupRequestsFragment : Fragment() {

    /**
     * Set in onCreateView and read inside the callbacks by the adapter, the Toasts and the queue
     * lookup.
     */
    private lateinit var mContext: Context
    lateinit var recycleView: RecyclerView
    /**
     * Created only on a successful reply.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_signup_requests, container, false)
        // Has to come before the fetch below, because the callbacks use it.
        mContext = v.context

        //Initializing the recycle view
        recycleView = v.findViewById(R.id.accs_ntr_sr_recycle)

        val sharedPrefs = SharedPrefManager.getInstance(mContext)
        val sessionUser = sharedPrefs.user

        // Unlike the other report requests, this body is flat: the token and the user id sit side
        // by side with no requestByUser wrapper.
        val reqData = JSONObject()
        reqData.put("accessToken", sessionUser.accessToken)
        reqData.put("userId", sessionUser.userId)
        // Runs on every onCreateView, so returning to this screen fetches the requests again.
        fetchSignupRequests(reqData)

        return v

    }

    /**
     * function to fetch pending signup requests
     */
    private fun fetchSignupRequests(reqData: JSONObject) {

        val postRequest = JsonObjectRequest(
            Method.POST, CoreUrls.FETCH_GLOBAL_USER_SIGNUP_REQS,
            reqData,
            Response.Listener { response ->
                try {
                    //convert response to gson object
                    val respData = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.FetchSignupUserReqsModel::class.java
                    )
                    // check response status
                    if (respData.statusCode.toString() == "2000") {
                        // success
                        val transAdapter =
                            SignupRequestsAdapter(
                                mContext,
                                respData.data
                            )
                        // The layout manager, animator and adapter are wired only once data
                        // exists; before that the RecyclerView shows nothing.
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter

                    } else Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {
                    // Catches Gson mapping failures and a missing "message" field on a non-success
                    // reply, since JSONObject.getString throws when the key is absent.
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
            })

        // Each attempt waits 6000 ms. With Volley's default of one retry and a multiplier of 1,
        // the retry waits 12000 ms, so an unreachable server is reported after about 18 seconds.
        postRequest.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Hands the request to the process-wide queue held by VolleySingleton.
        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest)
    }
}
