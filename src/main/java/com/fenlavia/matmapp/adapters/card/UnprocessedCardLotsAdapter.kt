/*
 * A RecyclerView adapter that lists pending card lot requests, where each row has view, delete and
 * process actions. Viewing opens FetchPendingLotCardsActivity. Delete and process each send a POST
 * through the shared Volley queue, with a JSON envelope of the form {header:{accessToken,
 * requestByUser:{userId}}, payload:{id}}, built from the user stored in SharedPrefManager. When
 * processing succeeds, executeRequest is sent next with the same header and the id the server
 * returned. All three network calls share one progress dialog field, which is assigned during
 * binding, so a row must be bound before any of its actions can run.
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.FetchPendingLotCardsActivity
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

/**
 * Shows a read-only list of lot requests and does not change dataList when a request is deleted or
 * processed.
 */
class UnprocessedCardLotsAdapter(private var context: Context, private val dataList: List<CardLotsRespPayloadModel>): RecyclerView.Adapter<UnprocessedCardLotsAdapter.MyHolder>() {
    /**
     * Each onBindViewHolder call replaces this dialog, so it always holds the dialog made for the
     * row bound most recently. Reading it before any bind would throw, because it is lateinit.
     */
    lateinit var progressBar : Dialog
    /**
     * Finds the row's views once and keeps them so the holder can be rebound many times.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v){
        val reqId: TextView = v.findViewById(R.id.txtCardLotReqId)
        val reqType: TextView = v.findViewById(R.id.txtCardLotReqType)
        val category: TextView = v.findViewById(R.id.txtCardLotCat)
        val cardType: TextView = v.findViewById(R.id.txtCardLotType)
        val createdOn: TextView = v.findViewById(R.id.txtCardLotCreatedOn)
        val deleteImg: ImageView = v.findViewById(R.id.card_ad_delete)
        val processImg: ImageView = v.findViewById(R.id.card_ad_thumb)
        val viewImg: ImageView = v.findViewById(R.id.card_ad_view)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.content_card_lots, parent, false)
        return MyHolder(view)
    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel: CardLotsRespPayloadModel = dataList[position]
        // Makes a new dialog every time a row is bound and overwrites the shared field.
        progressBar = ProgressBarDialog.progressDialog(context)
        holder.reqId.text = viewModel.id.toString()
        // createdOn must not be null, because !! throws while the row is being bound.
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn!!)
        // The model has two possible fields for each label. When the first one is null, the second
        // one is shown instead, and the same fallback is used for category and card type below.
        if(viewModel.reqType != null)
            holder.reqType.text = viewModel.reqType
        else
            holder.reqType.text = viewModel.requestType
        if(viewModel.cardCategory != null)
            holder.category.text = viewModel.cardCategory
        else
            holder.category.text = viewModel.cardCategories
        if(viewModel.cardType != null)
            holder.cardType.text = viewModel.cardType
        else
            holder.cardType.text = viewModel.cardTypes

        // All three listeners capture this row's id when it is bound, so a recycled holder gets
        // fresh listeners on each bind.
        holder.viewImg.setOnClickListener {
            viewCardsRequest(viewModel.id)
        }
        holder.deleteImg.setOnClickListener {
            deleteRequest(viewModel.id)
        }
        holder.processImg.setOnClickListener{
            processRequest(viewModel.id)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
    fun viewCardsRequest(reqId: Number?){
        val intent = Intent(context, FetchPendingLotCardsActivity::class.java)
        // The id is sent as a string extra, so a null id arrives as the text "null".
        intent.putExtra("id", "" + reqId)
        context.startActivity(intent)
    }
    /**
     * Asks the server to delete the pending lot with reqId. The server reports success with
     * statusCode 2000.
     */
    fun deleteRequest(reqId: Number?){
        val user = SharedPrefManager.getInstance(context).user
        val requestByUser = JSONObject()
        requestByUser.put("userId",user.userId)
        val header = JSONObject()
        header.put("accessToken",user.accessToken)
        header.put("requestByUser",requestByUser)
        val payload = JSONObject()
        payload.put("id",reqId)
        val reqData = JSONObject()
        reqData.put("header",header)
        reqData.put("payload",payload)
        // Writes only the payload, with the id, to the log.
        Log.d("response", "SALE TXN RESP ----- => " + payload )
        // The dialog is shown before the request is queued and is hidden again in both the success
        // and the error callback.
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_DELETE_PENDING_CARD_REQUEST, reqData,
            { response ->
                progressBar.hide()
                // The try block covers the Gson parse and the getString call, so a body that
                // cannot be parsed, or that has no "message", ends up as a toast instead of a
                // crash.
                try {
                    val respData = Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)
                    // Success is checked on the string form of statusCode. For any other code, the
                    // server's "message" text is shown instead.
                    if(respData.statusCode.toString() == "2000"){
                        Log.d("response", "SALE TXN RESP ----- => " + respData )
                        Toast.makeText(context, "Request successfully deleted.", Toast.LENGTH_SHORT).show()
                    }else
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                } catch (e: Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            {
                // Handles network failures, timeouts and non-2xx HTTP replies that Volley reports
                // as errors.
                Log.d("response", "Volley error => " + it)
                Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
                progressBar.hide()
            }
        )
        // Each attempt can take up to 70000 ms before timing out, and Volley's default retry count
        // and backoff multiplier are used.
        request.retryPolicy = DefaultRetryPolicy(70000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Volley delivers the callbacks on the main thread, so the toasts and dialog calls above
        // run on the UI thread.
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }
    /**
     * Processes a pending lot in two steps. This call returns an id, and that id is then sent to
     * executeRequest.
     */
    fun processRequest(reqId: Number?){
        val user = SharedPrefManager.getInstance(context).user
        val requestByUser = JSONObject()
        requestByUser.put("userId",user.userId)
        val header = JSONObject()
        header.put("accessToken",user.accessToken)
        header.put("requestByUser",requestByUser)
        val payload = JSONObject()
        payload.put("id",reqId)
        val reqData = JSONObject()
        reqData.put("header",header)
        reqData.put("payload",payload)
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_PROCESS_CARD_REQUEST, reqData,
            { response ->
                progressBar.hide()
                try {
                    // The reply is parsed as ProcessLotRespModel, because its data field carries
                    // the id needed for the next step.
                    val respData = Gson().fromJson(response.toString(), ProcessLotRespModel::class.java)
                    if(respData.statusCode.toString() == "2000"){
                        // Execute the processed lot using the id returned by the server
                        val exPayload = JSONObject()
                        // The server's data value, not reqId, becomes the id for the execute call.
                        exPayload.put("id",respData.data)
                        val exReqData = JSONObject()
                        // The header JSONObject from the first request is put into the new
                        // envelope as the same object.
                        exReqData.put("header",header)
                        exReqData.put("payload",exPayload)
                        // The execute request is only queued here. The success toast below appears
                        // straight away, before the execute reply comes back.
                        executeRequest(exReqData)
                        Log.d("response", "SALE TXN RESP ----- => " + respData )
                        Toast.makeText(context, "Process successfully requests.", Toast.LENGTH_SHORT).show()
                    }else
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                } catch (e: Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            {
                progressBar.hide()
                Log.d("response", "Volley error => " + it)
                Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(70000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }
    /**
     * Expects a complete envelope that already holds the header and the payload id, and sends it
     * to the execute endpoint.
     */
    fun executeRequest(reqData: JSONObject){
        // This uses the same shared dialog that the process callback hid just before, so it is
        // shown again while the execute call is running.
        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST, PrepaidCardProductUrls.CARD_EXECUTE_PROCESSED_REQUEST, reqData,
            { response ->
                progressBar.hide()
                try {
                    // Parsed as the generic response model, since only statusCode is needed here.
                    val respData = Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)
                    if(respData.statusCode.toString() == "2000"){
                        Log.d("response", "SALE TXN RESP ----- => " + respData )
                        Toast.makeText(context, "Request successfully executed.", Toast.LENGTH_SHORT).show()
                    }else
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                } catch (e: Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            {
                // On failure the error is logged, the dialog is hidden and the error text is
                // shown. Nothing is retried beyond the retry policy.
                Log.d("response", "Volley error => " + it)
                progressBar.hide()
                Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // This is the same 70-second timeout policy used by the other two requests.
        request.retryPolicy = DefaultRetryPolicy(70000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }
}
