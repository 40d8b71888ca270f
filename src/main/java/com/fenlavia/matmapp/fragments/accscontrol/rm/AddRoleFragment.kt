/*
 * Collects a role name and description from a form and posts them to the server as a new role.
 * onCreateView inflates the layout, binds the fields and a progress dialog, and registers this
 * fragment as the submit button's click listener. onClick runs checkAllFields, builds the JSON
 * body from the stored user and the trimmed fields, and hands it to addNewRoleApi. That method
 * shows the dialog and queues a Volley POST. On a "2000" status it clears the form; any other
 * status or failure is shown in a toast.
 */
package com.fenlavia.matmapp.fragments.accscontrol.rm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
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

class AddRoleFragment : Fragment(),View.OnClickListener {

    /**
     * Set from the inflated view in onCreateView, so onClick and the network callbacks rely on
     * onCreateView having run first.
     */
    lateinit var mContext:Context;
    lateinit var progressBar: Dialog;

    lateinit var name: EditText;
    lateinit var description: EditText;

    lateinit var submitBtn: Button;

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override  fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_add_role, container, false)
        mContext = view.context;
        //progress bar initialisation
        progressBar = ProgressBarDialog.progressDialog(mContext);
        //interfaces
        name = view.findViewById(R.id.acc_cntrl_ar_name);
        description = view.findViewById(R.id.acc_cntrl_ar_desc);

        submitBtn= view.findViewById(R.id.acc_cntrl_ar_btn_submit);
        submitBtn.setOnClickListener(this);


        return  view;

    }

    override fun onClick(v: View?) {
        if(checkAllFields()){
            val user = SharedPrefManager.getInstance(mContext).user
            // The body has the shape {"accessToken":..., "requestByUser":{"userId":...},
            // "roleModel":{"name":..., "description":...}}.
            var roleModel = JSONObject()
            roleModel.put("name",name.text.trim())
            roleModel.put("description",description.text.trim().toString())

            var reqUser = JSONObject()
            reqUser.put("userId",user.userId)

            var mainObj = JSONObject()
            mainObj.put("accessToken",user.accessToken)
            mainObj.put("requestByUser",reqUser)
            mainObj.put("roleModel",roleModel)

            addNewRoleApi(mainObj)
        }
    }

    private fun checkAllFields():Boolean{
        // Only the name is required. A name of only spaces trims to length 0 and is rejected,
        // while an empty description is sent as "".
        if(name.text.trim().length == 0) {
            Toast.makeText(context,"Name is empty",Toast.LENGTH_SHORT).show();
            return false; }
        return  true;
    }

    private fun addNewRoleApi(reqData:JSONObject){
        val url = CoreUrls.CORPORATE_CREATAE_ASSET;
        // The dialog stays open until either the success or the error callback hides it.
        progressBar.show();
        val jsonRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            reqData,
            { response ->
                progressBar.hide();
                try {
                    val respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java);
                    // statusCode is compared through its string form, so only a value rendering
                    // exactly as "2000" counts as success. Any other value goes to the else
                    // branch, which reads the response's "message" field.
                    if(respData.statusCode.toString()=="2000"){
                        Log.d("response","Error => "+respData);
                        name.text.clear();
                        description.text.clear();
                        Toast.makeText(mContext,"Role Successfully Added.",Toast.LENGTH_SHORT).show();
                    }else  Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_SHORT).show();

                }catch (e: Exception){
                    // Catches Gson parse failures and a JSONException from getString when a
                    // non-success response has no "message" key.
                    Log.d("response","Error => "+e);
                    Toast.makeText(mContext,e.localizedMessage,Toast.LENGTH_SHORT).show();
                }
            },
            { error ->  Log.d("response","Volley error => "+error);
                // On a Volley error the dialog is hidden after the toast.
                Toast.makeText(mContext,error.localizedMessage,Toast.LENGTH_SHORT).show(); progressBar.hide();
            })
        val socketTimeout = MyConfig.API_TIMEOUT_MS // 50 seconds
        // Volley retries up to its default count and grows the timeout by the backoff multiplier
        // on each retry.
        val policy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        jsonRequest.retryPolicy = policy;
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest)
    }
}
