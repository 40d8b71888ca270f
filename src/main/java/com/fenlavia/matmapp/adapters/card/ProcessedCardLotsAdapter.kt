/*
 * Shows card lot requests as RecyclerView rows, each with view, delete and process actions.
 * onBindViewHolder fills in the text from the lot record and attaches three image taps. The view
 * tap opens ViewLotCardsActivity with the id. The delete and process taps POST a JSON body through
 * the shared Volley queue: a header holding the access token and user id, and a payload holding
 * the id. Processing takes two calls in a row: the process endpoint returns a new id in data, and
 * processRequest wraps that id with the same header and hands it to executeRequest. All network
 * methods share progressBar, which onBindViewHolder creates.
 */
package com.fenlavia.matmapp.adapters.card

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.ViewLotCardsActivity
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotsRespPayloadModel
import com.fenlavia.matmapp.models.ProcessLotRespModel
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.CustomMethods
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ProcessedCardLotsAdapter(private var showActions:Int=1,
                               private var context: Context,
                               private val dataList:List<CardLotsRespPayloadModel>)
    : RecyclerView.Adapter<ProcessedCardLotsAdapter.MyHolder>(){

    /**
     * This is set in onBindViewHolder and replaced on every bind, so it holds the dialog from the
     * latest bind. The network methods call show and hide on it, so calling them before any row
     * has bound throws UninitializedPropertyAccessException.
     */
    lateinit var progressBar:Dialog

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_card_lots, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val data = dataList[position]
        progressBar = ProgressBarDialog.progressDialog(context)

        holder.reqId.text = data.id.toString()
        // createdOn is forced non-null with !!, so a record without it throws NullPointerException
        // during binding.
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(data.createdOn!!)
        // A record can carry each of these three values under either of two names. The first name
        // is used, and the second only when the first is null: with reqType null and requestType
        // set, the row shows requestType.
        if(data.reqType==null){
            holder.reqType.text = data.requestType
        }else{
            holder.reqType.text = data.reqType
        }
        if(data.cardCategory==null){
            holder.category.text = data.cardCategories
        }else{
            holder.category.text = data.cardCategory
        }
        if(data.cardType==null){
            holder.cardType.text = data.cardTypes
        }else{
            holder.cardType.text = data.cardType
        }

        // Each listener captures this row's data.id, so a tap sends the id of the item bound at
        // that moment. Rebinding a recycled row replaces the listeners.
        holder.viewImg.setOnClickListener(View.OnClickListener {
            viewCardsRequest(data.id)
        })

        holder.deleteImg.setOnClickListener(View.OnClickListener {
            deleteRequest(data.id)
        })

        holder.processImg.setOnClickListener(View.OnClickListener {
            processRequest(data.id)
        })
    }

    fun viewCardsRequest(reqId: Number?){
        val intent = Intent(context, ViewLotCardsActivity::class.java)
        // The id becomes a String extra under the key id through concatenation, so a null id
        // arrives as the text null.
        intent.putExtra("id", "" + reqId)
        context.startActivity(intent)
    }


    /**
     * Reads the stored user from SharedPrefManager, builds the header and payload envelope, shows
     * the dialog and queues the POST. The result is reported only through toasts and the log.
     */
    fun deleteRequest(reqId: Number?){

        val user = SharedPrefManager.getInstance(context).user
        val requestByUser = JSONObject()
        requestByUser.put("userId", user.userId)

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        val reqBody = JSONObject()
        // org.json drops the key when put gets a null value, so a null reqId sends a payload
        // without an id.
        reqBody.put("id", reqId)

        val jsonObject =  JSONObject()
        jsonObject.put("header", header)
        jsonObject.put("payload", reqBody)


        // Only the payload is logged so the access token stays out of the log
        Log.d("response", "SALE TXN RESP ----- => " + reqBody)

        progressBar.show()
        val mRequest = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_DELETE_PENDING_CARD_REQUEST, jsonObject,
            Response.Listener<JSONObject> { response ->
                progressBar.hide()
                try{
                    val respData = Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)
                    // Success means the statusCode reads as the string 2000. Any other code shows
                    // the server's message field.
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "SALE TXN RESP ----- => " + respData)
                        Toast.makeText(context, "Request successfully deleted.", Toast.LENGTH_SHORT).show()
                    } else {
                        // getString throws JSONException when message is missing, and the catch
                        // below turns that into a toast of the exception text.
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e:Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => " + error)
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_SHORT).show()
                progressBar.hide()
            })
        // The timeout is 70000 ms, with Volley's default retry count and backoff multiplier.
        // Because the multiplier is 1, a retry after a timeout waits 70000 + 70000 = 140000 ms,
        // and the POST is sent again.
        mRequest.retryPolicy = DefaultRetryPolicy(70000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(context).addToRequestQueue(mRequest)
    }


    /**
     * Builds the same request shape as deleteRequest, but sends it to the process endpoint. A 2000
     * reply does not end the flow; it starts executeRequest with the id the server returned.
     */
    fun processRequest(reqId: Number?){

        val user = SharedPrefManager.getInstance(context).user
        val requestByUser = JSONObject()
        requestByUser.put("userId", user.userId)

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("requestByUser", requestByUser)

        val reqBody = JSONObject()
        reqBody.put("id", reqId)

        val jsonObject =  JSONObject()
        jsonObject.put("header", header)
        jsonObject.put("payload", reqBody)

        progressBar.show()
        val mRequest = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_PROCESS_CARD_REQUEST, jsonObject,
            Response.Listener<JSONObject> { response ->
                progressBar.hide()
                try{
                    // Parsed as ProcessLotRespModel and not the generic model, because its data
                    // field carries the id the execute step needs.
                    val respData = Gson().fromJson(response.toString(), ProcessLotRespModel::class.java)
                    if (respData.statusCode.toString() == "2000") {
                        // The process request returns an id that is then executed
                        val reqBody = JSONObject()
                        reqBody.put("id", respData.data)

                        val exJsonObject =  JSONObject()
                        // Reuses the header built above, so the execute call carries the same
                        // access token and user id as the process call.
                        exJsonObject.put("header", header)
                        exJsonObject.put("payload", reqBody)

                        // executeRequest shows the dialog again right after this listener hid it.
                        // The success toast below appears before the execute reply arrives.
                        executeRequest(exJsonObject)
                        Log.d("response", "SALE TXN RESP ----- => " + respData)
                        Toast.makeText(context, "Process successfully requests.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e:Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                progressBar.hide()
                Log.d("response", "Volley error => " + error)
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        mRequest.retryPolicy = DefaultRetryPolicy(70000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(context).addToRequestQueue(mRequest)
    }

    /**
     * Expects a body already in the header and payload envelope with the id to execute. In this
     * class it is called only from processRequest's success branch.
     */
    fun executeRequest(jsonObject: JSONObject){

        progressBar.show()
        val mRequest = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_EXECUTE_PROCESSED_REQUEST, jsonObject,
            Response.Listener<JSONObject> { response ->
                progressBar.hide()
                try{
                    val respData = Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)
                    if (respData.statusCode.toString() == "2000") {
                        Log.d("response", "SALE TXN RESP ----- => " + respData)
                        Toast.makeText(context, "Request successfully executed.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e:Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => " + error)
                // The dialog is hidden on both the success and error paths, so a failed execute
                // does not leave it on screen.
                progressBar.hide()
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        mRequest.retryPolicy = DefaultRetryPolicy(70000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(context).addToRequestQueue(mRequest)
    }

    /**
     * Holds the row's five text fields and the delete, process and view images. Each view is
     * looked up once per inflated row, and onBindViewHolder sets the text and tap listeners on
     * each bind.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val reqId: TextView = v.findViewById(R.id.txtCardLotReqId)
        val reqType: TextView= v.findViewById(R.id.txtCardLotReqType)
        val category: TextView = v.findViewById(R.id.txtCardLotCat)
        val cardType: TextView = v.findViewById(R.id.txtCardLotType)
        val createdOn: TextView = v.findViewById(R.id.txtCardLotCreatedOn)
        val deleteImg: ImageView = v.findViewById(R.id.card_ad_delete)
        val processImg: ImageView = v.findViewById(R.id.card_ad_thumb)
        val viewImg: ImageView = v.findViewById(R.id.card_ad_view)
    }
}
