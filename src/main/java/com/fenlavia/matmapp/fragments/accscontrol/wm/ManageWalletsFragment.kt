/*
 * Lists business entities along with their wallets. onCreateView builds a JSON body from the
 * stored user's access token and user id, then posts it to the all-business-entities endpoint
 * through the shared Volley queue. A reply with status 2000 is mapped by Gson and shown through
 * BusinessEntityWalletAdapter. Anything else ends in a toast. The context and RecyclerView are
 * assigned before the request is queued, since the callbacks depend on them.
 */
package com.fenlavia.matmapp.fragments.accscontrol.wm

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
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.access_controll.BusinessEntityWalletAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ManageWalletsFragment : Fragment() {
    /**
     * Set from the inflated view. Every callback reads it, so onCreateView must assign it before
     * the fetch starts.
     */
    private lateinit var mContext: Context
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_manage_wallets, container, false)
        this.mContext = view.context

        recycleView = view.findViewById<RecyclerView>(R.id.aeps_wm_recycle)
        // Only this user's userId and accessToken are sent here. No business entity id goes into
        // the request.
        val user: User = SharedPrefManager.getInstance(mContext).user
        val reqByUser = JSONObject()
        reqByUser.put("userId", user.userId)
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", reqByUser)
        // The header object itself is the whole body, {"accessToken": ..., "requestByUser":
        // {"userId": ...}}, with no outer "header" key.
        fetchBusinessEnties(header)
        return view
    }

    /**
     * Queues one POST and returns at once. The list is filled, or a toast shown, later from the
     * callbacks.
     */
    private fun fetchBusinessEnties(reqData: JSONObject) {
        val ServerUrl = CoreUrls.CORPORATE_GET_ALL_BE
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            ServerUrl,
            reqData,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    try {
                        //creating the respData model
                        val respData: CoreRespModel.GetAllBusinessEntitisModel = Gson().fromJson(
                            response.toString(),
                            CoreRespModel.GetAllBusinessEntitisModel::class.java
                        )
                        // statusCode is compared as text, so the list appears only when it prints
                        // as exactly "2000".
                        if ((respData.statusCode).toString() == "2000") {
                            val transAdapter = BusinessEntityWalletAdapter(mContext, respData.data)
                            // The layout manager, animator and adapter are replaced each time a
                            // successful reply arrives.
                            linearLayoutManager = LinearLayoutManager(context)
                            recycleView.layoutManager = linearLayoutManager
                            recycleView.itemAnimator = DefaultItemAnimator()
                            recycleView.adapter = transAdapter
                        } else {
                            // A reply without a "message" key makes getString throw. The catch
                            // below then shows that exception's text.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Also catches Gson mapping failures, so neither case escapes the
                        // callback.
                        Log.d("response", "Error => " + e)
                        Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show()
                    }
                }
            },
            object : Response.ErrorListener {
                // Reached on timeouts, HTTP error codes or no connection after the retries run
                // out.
                override fun onErrorResponse(error: VolleyError) {
                    Log.d("response", "Volley error => " + error)
                    Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show()
                }
            }
        )
        // The initial timeout comes from MyConfig.API_TIMEOUT_MS. The retry count and backoff
        // multiplier use Volley's defaults.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest)
    }
}
