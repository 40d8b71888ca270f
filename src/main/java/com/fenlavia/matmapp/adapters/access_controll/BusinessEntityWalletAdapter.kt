/*
 * Lists business entities with a wallet action. Each row shows the id, name, panNo, created date
 * and a status label, and its add-balance icon opens an amount dialog. A positive amount from that
 * dialog sends a Volley POST that credits the entity, signed with the logged-in user's access
 * token and id from SharedPrefManager. The shared progressBar dialog is created in
 * onCreateViewHolder and is shown while the request runs, so at least one row must have been
 * created before addBalanceReqApi is called.
 */
package com.fenlavia.matmapp.adapters.access_controll

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.CustomMethods
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class BusinessEntityWalletAdapter (
    private var context: Context,
    private var dataList:List<CoreRespModel.GetAllBusinessEntitisPayloadModel>
    ): RecyclerView.Adapter<BusinessEntityWalletAdapter.MyHolder>() {
    /**
     * A new dialog is built on every onCreateViewHolder call, and only the latest one is kept. It
     * must be assigned before addBalanceReqApi runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: Dialog
    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val id : TextView = v.findViewById(R.id.acc_cntrl_be_wm_id)
        val name : TextView = v.findViewById(R.id.acc_cntrl_be_wm_name)
        val pan : TextView = v.findViewById(R.id.acc_cntrl_be_wm_pan)
        val status : TextView = v.findViewById(R.id.acc_cntrl_be_wm_status)
        val createdOn : TextView = v.findViewById(R.id.acc_cntrl_be_wm_created_on)
        val addBalBtn : ImageView = v.findViewById(R.id.acc_cntrl_be_wm_add_bal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.acc_cntrl_content_be_wallet_management,parent,false)
        //initialize progress bar
        progressBar = ProgressBarDialog.progressDialog(context)
        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.name
        holder.pan.text = viewModel.panNo
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString())

        // Compared as text, so values outside 0 to 5 set no label.
        when(viewModel.status.toString()){
            "0"->{
                holder.status.text = "Pending"
            }
            "1"->{
                holder.status.text="Processing"
            }
            "2"->{
                holder.status.text="Rejected"
            }
            "3"->{
                holder.status.text="Active"
            }
            "4"->{
                holder.status.text= "In-Active"
            }
            "5"->{
                holder.status.text="Block"
            }
        }
        // The listener is set again on each bind, so the dialog credits the entity this row shows
        // now.
        holder.addBalBtn.setOnClickListener {
            showAmtDialog(viewModel.id)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Builds a body of the form {header:{accessToken,userId}, payload:{beId, amount,
     * transType:"cr"}} and queues it. The reply arrives in the callbacks, so this method returns
     * before the balance is credited.
     */
    fun addBalanceReqApi(
        beId : Number,
        amt: Number
    ){
        val user = SharedPrefManager.getInstance(context).user
        val header = JSONObject()
        header.put("accessToken",user.accessToken)
        header.put("userId",user.userId)

        val payload = JSONObject()
        payload.put("beId",beId)
        payload.put("amount",amt)
        payload.put("transType","cr")

        val reqData= JSONObject()
        reqData.put("header",header)
        reqData.put("payload",payload)

        // Shown before the request is queued. Both the success callback and the error callback
        // hide it.
        progressBar.show()

        val request = JsonObjectRequest(Request.Method.POST, CoreUrls.CORPORATE_ADD_BALANCE_INTO_CHILD_USER_WALLET,reqData,
            {
                progressBar.hide()
                try {
                    val respData = Gson().fromJson(it.toString(), CoreRespModel.GlobalResponseModel::class.java)
                    // Only a statusCode of 2000 counts as success. Any other code shows the
                    // reply's "message" field.
                    if(respData.statusCode.toString() == "2000"){
                        Toast.makeText(context,"Balance added successfully",Toast.LENGTH_SHORT).show()
                    }else{
                        //error
                        Toast.makeText(context,"${it.getString("message")}",Toast.LENGTH_SHORT).show()
                    }
                }
                catch (e: Exception){
                    // This runs when Gson parsing fails, or when a reply other than 2000 has no
                    // "message" field, because getString then throws JSONException.
                    Log.d("response","Error => $e")
                    Toast.makeText(context,e.localizedMessage,Toast.LENGTH_SHORT).show()
                }
            },
            {
                Log.d("response","Volley error => $it")
                progressBar.hide()
                //failure
                Toast.makeText(context,it.localizedMessage, Toast.LENGTH_SHORT).show()

            }
        )
        val socketTimeout = MyConfig.API_TIMEOUT_MS
        // With zero retries the credit request is sent once and fails after
        // MyConfig.API_TIMEOUT_MS, so a slow call is never repeated.
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        request.retryPolicy = policy;
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }

    /**
     * beId may arrive null, but it is asserted non-null once OK is pressed with a positive amount.
     * A row with a null id throws at that point.
     */
    fun showAmtDialog(
        beId: Number?
    ){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add Balance")
            .setCancelable(false)

        // Set up the input
        val input = EditText(context)
        // Specify the type of input expected
        input.hint = "Enter Amount"
        // Number-class input accepts only digits, so the text normally parses with toBigDecimal.
        // For example, "250" becomes 250.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(input)

        // Set up the buttons
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            // Here you get get input text from the Edittext
            val amount = input.text.toString()
            // AlertDialog buttons close the dialog after this handler runs. An empty or zero entry
            // therefore shows a toast and also dismisses the dialog.
            if(amount.isNotEmpty()){
                val amt = amount.toBigDecimal()
                // signum() is 1 only for positive values. "0" or "000" gives 0 and is rejected.
                if(amt.signum() > 0){
                    addBalanceReqApi(beId!!,amt)
                }else{
                    Toast.makeText(context,"Amount must be greater than 0", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(context,"Please enter amount", Toast.LENGTH_SHORT).show()
            }
        })
        // setCancelable(false) blocks back-press and outside taps, so this button and OK are the
        // only ways to close the dialog.
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.show()
    }

}
