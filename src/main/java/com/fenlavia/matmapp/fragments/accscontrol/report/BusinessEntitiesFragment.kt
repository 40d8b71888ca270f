/*
 * Shows the list of business entities for the signed-in user. onCreateView reads the session user
 * from SharedPrefManager and builds a JSON body holding the access token and a nested
 * requestByUser object with the user id. It passes that body to fetchBusinessEnties, which posts
 * it through the shared Volley queue. The response listener parses the reply with Gson; on the
 * success code it binds a BusinessEntitiesAdapter to the RecyclerView, and any other outcome ends
 * in a Toast. mContext must be set in onCreateView before the request is queued, because the
 * callbacks use it.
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
import com.fenlavia.matmapp.adapters.access_controll.BusinessEntitiesAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class BusinessEntitiesFragment : Fragment() {

    /**
     * Taken from the inflated view in onCreateView and used by the adapter, the Toasts and the
     * request queue lookup.
     */
    private lateinit var mContext: Context
    lateinit var recycleView: RecyclerView
    /**
     * Assigned only when a successful response arrives, so the list has no layout manager until
     * then.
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
        val v = inflater.inflate(R.layout.fragment_business_entities, container, false)
        // Must be assigned before fetchBusinessEnties runs, since that method and its callbacks
        // read it.
        mContext = v.context

        //Initializing the recycle view
        recycleView = v.findViewById(R.id.accs_cntrl_rp_be_recycle)

        val sharedPrefs = SharedPrefManager.getInstance(mContext)
        val sessionUser = sharedPrefs.user
        val requestByUser = JSONObject()
        requestByUser.put("userId", sessionUser.userId)
        // This object is sent as the whole request body, with accessToken and requestByUser at the
        // top level rather than wrapped under a "header" key.
        val header = JSONObject()
        header.put("accessToken", sessionUser.accessToken)
        header.put("requestByUser", requestByUser)

        // A new request is queued each time the view is created, so recreating the view fetches
        // the list again.
        fetchBusinessEnties(header)

        return v
    }

    /**
     * function to fetch all business entities
     */
    private fun fetchBusinessEnties(reqData: JSONObject) {

        // Volley delivers both listeners on the main thread, which lets them touch the
        // RecyclerView and show Toasts directly.
        val postRequest = JsonObjectRequest(
            Method.POST, CoreUrls.CORPORATE_GET_ALL_BE,
            reqData,
            Response.Listener { response ->
                try {
                    //convert response to gson object
                    val respData = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.GetAllBusinessEntitisModel::class.java
                    )
                    // check response status
                    if (respData.statusCode.toString() == "2000") {
                        // success
                        val transAdapter =
                            BusinessEntitiesAdapter(mContext, respData.data)
                        // The layout manager, animator and adapter are all set together here, once
                        // the data exists.
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter

                    } else Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {
                    // Reached when Gson cannot map the reply, or when a non-success reply has no
                    // "message" field, because JSONObject.getString throws when the key is absent.
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
            })

        // The timeout comes from MyConfig.API_TIMEOUT_MS rather than the fixed 6000 ms the other
        // report fragments use, while the retry count and backoff keep Volley's defaults.
        postRequest.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest)
    }
}
