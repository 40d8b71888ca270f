/*
 * Fetches the roles created by the current user and lists them in a RecyclerView. onCreateView
 * binds the list, builds a body from the stored user's access token and id, and calls fetchRoles
 * straight away. The request therefore fires each time the view is created. On a "2000" status the
 * response data goes into a new RolesAdapter, and the layout manager, animator and adapter are
 * attached. Otherwise the server message or error text is shown in a toast, with no loading
 * indicator.
 */
package com.fenlavia.matmapp.fragments.accscontrol.rm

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
import com.fenlavia.matmapp.adapters.access_controll.RolesAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ManageRolesFragment : Fragment() {

    private lateinit var  mContext : Context;
    /**
     * Assigned only inside the success callback, so it stays uninitialised until a list has
     * loaded.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var recycleView: RecyclerView;

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_manage_roles, container, false)
        mContext = view.context;
        //interface
        recycleView = view.findViewById(R.id.accs_cntrl_rm_recycle);

        // Sends only the token and requester id, with no role payload: {"accessToken":...,
        // "requestByUser":{"userId":...}}.
        val user = SharedPrefManager.getInstance(mContext).user
        var reqUser = JSONObject();
        reqUser.put("userId",user.userId)
        var mainObj = JSONObject()
        mainObj.put("accessToken",user.accessToken)
        mainObj.put("requestByUser",reqUser)

        fetchRoles(mainObj);

        return  view;
    }

    private fun fetchRoles(reqData:JSONObject){
        val url = CoreUrls.GET_SELF_CREATED_ROLES;
        val jsonRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            reqData,
            { response ->
                try {
                    val respData = Gson().fromJson(response.toString(), CoreRespModel.GetAllRolesRespModel::class.java);
                    if(respData.statusCode.toString()=="2000"){
                        // A new adapter and layout manager are created on each success. Until then
                        // the RecyclerView has no layout manager and shows nothing.
                        val transAdapter = RolesAdapter(mContext, respData.data);
                        linearLayoutManager = LinearLayoutManager(context);
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator();
                        recycleView.adapter = transAdapter;
                    }else  Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_SHORT).show();
                }catch (e: Exception){
                    Log.d("response","Error => "+e);
                    Toast.makeText(mContext,e.localizedMessage,Toast.LENGTH_SHORT).show();
                }
            },
            { error ->  Log.d("response","Volley error => "+error);
                Toast.makeText(mContext,error.localizedMessage,Toast.LENGTH_SHORT).show();
            })
        // This timeout is a fixed literal here, unlike the create request, which reads
        // MyConfig.API_TIMEOUT_MS.
        val socketTimeout = 6000 // 6 seconds
        val policy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        jsonRequest.retryPolicy = policy;
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest)
    }

}
