/*
 * Shows the signed-in user's GPR cards in a list fetched from the server. onCreateView captures
 * the view's context, builds a progress dialog and finds the RecyclerView, then calls
 * fetchAllGPRCards. That method POSTs the stored access token and user id through the shared
 * Volley queue. The response listener parses the body with Gson; a status code of 2000 attaches a
 * fresh adapter and layout manager, while any other status, a parse failure or a network error
 * ends in a toast.
 */
package com.fenlavia.matmapp.fragments.card

import android.app.Dialog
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
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.card.GprCardsAdapter
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotCardsRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class ManageGprCardFragment : Fragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var recycleView: RecyclerView

    lateinit var mContext: Context
    /**
     * Shown just before the request is queued and hidden first in both the success and error
     * listeners, so it stays up until Volley answers.
     */
    lateinit var progressBar: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_manage_gpr_card, container, false)

        // mContext and progressBar must be set before fetchAllGPRCards runs, because it reads both
        // lateinit fields and would throw if either were unassigned.
        mContext = view.context
        progressBar = ProgressBarDialog.progressDialog(mContext)

        recycleView = view.findViewById(R.id.recycle_manage_gpr_card)

        fetchAllGPRCards()

        return view
    }

    /**
     * Can be called again to reload: each call builds a new request body from the user saved in
     * SharedPrefManager, and each success replaces the adapter and layout manager.
     */
    fun fetchAllGPRCards() {

        val user: User = SharedPrefManager.getInstance(mContext).user
        val reqData = JSONObject()
        reqData.put("accessToken", user.accessToken)
        reqData.put("userId", user.userId)

        progressBar.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            PrepaidCardProductUrls.CARD_FETCH_ALL_GPR_CARDS,
            reqData,
            Response.Listener { response ->

                progressBar.hide()
                try {
                    val respData =
                        Gson().fromJson(response.toString(), CardLotCardsRespModel::class.java)

                    // toString makes the check hold whether statusCode is parsed as a number or as
                    // text: 2000 gives "2000" and takes this branch, while 4001 falls to the
                    // toast.
                    if (respData.statusCode.toString() == "2000") {

                        Log.d("response", "GPR CARD RESP ----- => " + respData)

                        // this here is the fragment, since a Kotlin lambda has no receiver of its
                        // own.
                        val transAdapter = GprCardsAdapter(mContext, respData.data, this)
                        linearLayoutManager = LinearLayoutManager(mContext)
                        recycleView.setLayoutManager(linearLayoutManager)
                        recycleView.setItemAnimator(DefaultItemAnimator())
                        recycleView.setAdapter(transAdapter)
                    } else {

                        // The message is read from the raw JSON, not the parsed model; if the key
                        // is absent, getString throws and the catch below shows that exception's
                        // message instead.
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                Log.d("response", "Volley error => " + it)
                progressBar.hide()
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        )
        // The timeout comes from MyConfig; with Volley's default single retry and multiplier of 1,
        // a timed-out attempt is sent once more with the timeout doubled.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }
}
