/*
 * Lists all business entities. onCreateView reads the saved user, wraps the access token and a
 * nested requestByUser object into the request body, and posts it. A "2000" status binds the
 * returned data to the RecyclerView via BusinessEntitiesAdapter; any other status, parse error or
 * network failure shows a toast. mContext and recycleView are set before the request is queued,
 * and both callbacks depend on them.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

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

class AccsCntrlUmManageEntitiesFragment : Fragment() {

    private lateinit var mContext: Context
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var recycleView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_accs_cntrl_um_manage_entities, container, false)

        mContext = view.context

        recycleView = view.findViewById(R.id.accs_cntrl_um_recycle)

        val user = SharedPrefManager.getInstance(mContext).user


        // Builds a two-level body, e.g. {"accessToken": token, "requestByUser": {"userId": id}},
        // so userId sits inside requestByUser rather than beside the token.
        val header = JSONObject()
        val requestByUser = JSONObject()

        requestByUser.put("userId", user.userId)

        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        fetchBusinessEnties(header)

        return  view
    }

    private fun fetchBusinessEnties(reqData: JSONObject) {
        val url = CoreUrls.CORPORATE_GET_ALL_BE

        val request = JsonObjectRequest(
            Request.Method.POST, url, reqData,
            { response ->
                try {
                    val respData = Gson().fromJson(response.toString(), CoreRespModel.GetAllBusinessEntitisModel::class.java)

                    // The status is compared as a string, so 2000 parsed as a number or as text
                    // both count as success.
                    if (respData.statusCode.toString() == "2000") {
                        val transAdapter = BusinessEntitiesAdapter(mContext, respData.data)
                        linearLayoutManager = LinearLayoutManager(context)

                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        //error
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Reached when Gson cannot map the body, or when a non-success response has no
                    // message field, since org.json's getString throws in that case.
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        // The initial timeout comes from MyConfig.API_TIMEOUT_MS, with Volley's default retry
        // count and backoff multiplier applied on top.
        request.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
