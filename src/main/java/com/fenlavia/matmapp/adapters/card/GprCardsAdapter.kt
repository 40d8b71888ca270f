/*
 * Shows a list of GPR card records and gives each row the action buttons its status allows. When a
 * row is bound, its fields are copied into the holder's views. Based on status and kycStatus, at
 * most three buttons are made visible. Each visible button either opens the card's KYC update URL
 * or builds a JSON body of header plus payload and posts it through the shared Volley queue. On
 * status code "2000" the adapter asks the owning fragment to fetch the cards again. The progress
 * dialog is shared by all three API calls and is created in onCreateViewHolder, so those calls
 * depend on at least one holder having been created.
 */
package com.fenlavia.matmapp.adapters.card

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.fragments.card.ManageGprCardFragment
import com.fenlavia.matmapp.models.CardLotCardsRespPayloadModel
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.CustomMethods
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

/**
 * dataList is only read by position and never changed here, so fresh data reaches the screen only
 * through the fragment that refreshAdapterData calls.
 */
class GprCardsAdapter(private var context: Context, private val dataList: List<CardLotCardsRespPayloadModel>, private val fragment: ManageGprCardFragment) : RecyclerView.Adapter<GprCardsAdapter.MyHolder>() {

    /**
     * One dialog for the whole adapter, shown at the start of each API call and hidden in both its
     * success and error callbacks. Touching it before onCreateViewHolder has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: Dialog
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.card_content_gpr_card, parent, false)

        // Each new holder replaces the dialog with a fresh one, so the API calls show and hide
        // whichever dialog was created last.
        progressBar = ProgressBarDialog.progressDialog(context)
        return MyHolder(viewItem)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Sets every value and every button again on each call, because RecyclerView reuses a holder
     * for other rows and views keep what they last showed.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]

        holder.reqId.setText("${viewModel.id}")
        holder.cardRefNo.setText(viewModel.cardRefNo)
        holder.name.setText(viewModel.nameOnCard)
        holder.mobile.setText("${viewModel.mobile}")
        holder.email.setText(viewModel.email)
        holder.amount.setText("${viewModel.amount}")
        holder.cardRefNo.setText(viewModel.cardRefNo)
        holder.cardNo.setText("${viewModel.cardNo}")
        // Codes outside 0 to 4 set no text, so the view keeps whatever it last displayed.
        when (viewModel.kycStatus) {
            0 -> holder.kycStatus.setText("Pending for Process")
            1 -> holder.kycStatus.setText("Wating for Verify")
            2 -> holder.kycStatus.setText("Success")
            3 -> holder.kycStatus.setText("Process Fail")
            4 -> holder.kycStatus.setText("Verification Fail")
        }

        // Same as above for codes outside 0 to 3: the previous text stays.
        when (viewModel.status) {
            0 -> holder.status.setText("Pending")
            1 -> holder.status.setText("Processing")
            2 -> holder.status.setText("Success")
            3 -> holder.status.setText("Failed")
        }

        holder.cardType.setText(viewModel.cardType)
        // The raw createdOn value is turned into a string first and then reformatted for display
        // by CustomMethods.
        holder.createdOn.setText(CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString()))
        Log.d("response", "onBindViewHolder: Status =>  ${viewModel.status}")

        // The logged-in user is read from SharedPrefManager on every bind and is captured by the
        // click listeners below.
        val user: User = SharedPrefManager.getInstance(context).user
        // This flat header holds accessToken and userId side by side. Only the reload request uses
        // it; the KYC and enquiry requests build their own header with the user id nested under
        // requestByUser.
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)

        // a recycled row may still show another card's actions: hide them all, then show this card's
        listOf(holder.initKyc, holder.enqCard, holder.updateKYC, holder.reloadBalance).forEach { it.visibility = View.GONE }
        // Example: status 1 with kycStatus 0 shows only this button. Status 1 with kycStatus 1
        // shows enquiry and update KYC instead. Status 2 shows only reload, whatever kycStatus is.
        if (viewModel.status == 1 && viewModel.kycStatus==0) {
            holder.initKyc.visibility = View.VISIBLE
            holder.initKyc.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The body has the shape {header:{accessToken, requestByUser:{userId}},
                    // payload:{id}}. The id is the row's own id, captured when the row was bound.
                    val requestByUser = JSONObject()
                    requestByUser.put("userId", user.userId)

                    val header = JSONObject()
                    header.put("accessToken", user.accessToken)
                    header.put("requestByUser", requestByUser)

                    val payload = JSONObject()
                    payload.put("id", viewModel.id)

                    val reqData = JSONObject()
                    reqData.put("header", header)
                    reqData.put("payload", payload)

                    initiateKycApi(reqData)
                }
            })
        }

        // The enquiry body has the same shape as the KYC one and differs only in the URL it is
        // posted to.
        if (viewModel.status == 1 && viewModel.kycStatus==1) {
            holder.enqCard.visibility = View.VISIBLE
            holder.enqCard.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val requestByUser = JSONObject()
                    requestByUser.put("userId", user.userId)

                    val header = JSONObject()
                    header.put("accessToken", user.accessToken)
                    header.put("requestByUser", requestByUser)

                    val payload = JSONObject()
                    payload.put("id", viewModel.id)

                    val reqData = JSONObject()
                    reqData.put("header", header)
                    reqData.put("payload", payload)

                    enqCardApi(reqData)
                }
            })
        }

        // Uses the same condition as the enquiry button, so both appear together. This one makes
        // no API call: it hands kycUpdateUrl to whatever app handles ACTION_VIEW, launched from
        // the adapter's context.
        if (viewModel.status == 1 && viewModel.kycStatus==1) {
            holder.updateKYC.visibility = View.VISIBLE
            holder.updateKYC.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.kycUpdateUrl))
                    context.startActivity(browserIntent)
                }
            })
        }


        // Reload is offered only when the card status is 2.
        if (viewModel.status == 2 ) {
            holder.reloadBalance.visibility = View.VISIBLE
            holder.reloadBalance.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val payload = JSONObject()
                    payload.put("cardId", viewModel.id)
                    // The payload sends the row id under the key cardId, not id, and the amount is
                    // the constant 2 rather than a value entered by the user.
                    payload.put("amount", 2)

                    val reqData = JSONObject()
                    // This is the flat header built above, so the reload request carries userId
                    // directly in the header.
                    reqData.put("header", header)
                    reqData.put("payload", payload)

                    reloadBalanceApi(reqData)
                }
            })
        }


    }


    /**
     * Posts the body to the KYC process endpoint. It is asynchronous: the method returns at once,
     * and the callbacks below hide the dialog and report the outcome with a Toast.
     */
    fun initiateKycApi(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
                Request.Method.POST,
                PrepaidCardProductUrls.CARD_GPR_CARD_KYC_PROCESS_REQ,
                reqData,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        progressBar.hide()
                        try {
                            val respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                            // Comparing via toString works whether statusCode comes back as a
                            // number or a string. Example: 2000 becomes "2000" and counts as
                            // success, and only success triggers a refetch.
                            if (respData.statusCode.toString() == "2000") {

                                Toast.makeText(context, "KYC Process successfully initiated.", Toast.LENGTH_SHORT).show()
                                refreshAdapterData()

                            } else {
                                // getString throws if the response has no "message" key. The catch
                                // below then shows that exception's text instead.
                                Toast.makeText(context, response?.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Log.d("response", "Error => $e")
                            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                object : Response.ErrorListener {
                    // Network failures, timeouts and HTTP error statuses arrive here rather than
                    // in onResponse, so the dialog must be hidden here as well.
                    override fun onErrorResponse(error: VolleyError?) {
                        Log.d("response", "Volley error => $error")
                        progressBar.hide()
                        Toast.makeText(context, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
        )

        // The timeout comes from MyConfig, while the retry count and backoff multiplier are
        // Volley's defaults. The same policy is used by all three calls.
        request.setRetryPolicy(DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }


    /**
     * Same show, post, parse and refetch flow as initiateKycApi, posted to the card inquiry
     * endpoint.
     */
    fun enqCardApi(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
                Request.Method.POST,
                PrepaidCardProductUrls.CARD_INQUIRY,
                reqData,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        progressBar.hide()
                        try {
                            val respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                            if (respData.statusCode.toString() == "2000") {

                                Toast.makeText(context, "Card Successfully Enquired", Toast.LENGTH_SHORT).show()
                                refreshAdapterData()

                            } else {
                                Toast.makeText(context, response?.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Log.d("response", "Error => $e")
                            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        Log.d("response", "Volley error => $error")
                        progressBar.hide()
                        Toast.makeText(context, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
        )

        request.setRetryPolicy(DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }


    /**
     * Same flow again, posted to the balance load endpoint with the reload body built in
     * onBindViewHolder.
     */
    fun reloadBalanceApi(reqData: JSONObject) {
        progressBar.show()
        val request = JsonObjectRequest(
                Request.Method.POST,
                PrepaidCardProductUrls.CARD_BALANCE_LOAD,
                reqData,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        progressBar.hide()
                        try {
                            val respData = Gson().fromJson(response.toString(), CoreRespModel.GlobalResponseModel::class.java)
                            if (respData.statusCode.toString() == "2000") {

                                Toast.makeText(context, "Balance successfully loaded.", Toast.LENGTH_SHORT).show()
                                refreshAdapterData()

                            } else {
                                Toast.makeText(context, response?.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Log.d("response", "Error => $e")
                            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        Log.d("response", "Volley error => $error")
                        progressBar.hide()
                        Toast.makeText(context, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
        )

        request.setRetryPolicy(DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }

    /**
     * The adapter does not update its own rows. It asks the fragment to fetch the card list again
     * after any successful action.
     */
    fun refreshAdapterData() {
        fragment.fetchAllGPRCards()
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val reqId = v.findViewById<TextView>(R.id.card_gpr_id)
        val name = v.findViewById<TextView>(R.id.card_gpr_name)
        val mobile = v.findViewById<TextView>(R.id.card_gpr_mobile)
        val email = v.findViewById<TextView>(R.id.card_gpr_email)
        val amount = v.findViewById<TextView>(R.id.card_gpr_amount)
        val cardType = v.findViewById<TextView>(R.id.card_gpr_card_type)
        val cardRefNo = v.findViewById<TextView>(R.id.card_gpr_card_ref_no)
        val cardNo = v.findViewById<TextView>(R.id.card_gpr_card_no)
        val kycStatus = v.findViewById<TextView>(R.id.card_gpr_kyc_status)
        val status = v.findViewById<TextView>(R.id.card_gpr_status)
        val createdOn = v.findViewById<TextView>(R.id.card_gpr_created_on)
        val initKyc = v.findViewById<TextView>(R.id.card_gpr_kyc_init)
        val updateKYC = v.findViewById<TextView>(R.id.card_gpr_update_kyc)
        val enqCard = v.findViewById<TextView>(R.id.card_gpr_enq_card)
        val reloadBalance = v.findViewById<TextView>(R.id.card_gpr_reload_bal)

    }

}
