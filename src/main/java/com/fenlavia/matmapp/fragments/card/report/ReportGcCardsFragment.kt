/*
 * Shows the prepaid cards in category 1, fetched from the server when this fragment's view is
 * created. onCreateView builds a JSON body with the stored user's access token and id in "header"
 * and a payload whose cardCat is fixed to 1. fetchAllGcCards POSTs that body to the category
 * endpoint through the shared Volley queue. A "2000" status binds the returned card list to the
 * RecyclerView through CardLotCardsAdapter, and anything else ends in a toast. The context and
 * RecyclerView fields are lateinit and are set in onCreateView before the request is queued,
 * because the callbacks depend on them.
 */
package com.fenlavia.matmapp.fragments.card.report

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
import com.fenlavia.matmapp.adapters.card.CardLotCardsAdapter
import com.fenlavia.matmapp.configs.PrepaidCardProductUrls
import com.fenlavia.matmapp.models.CardLotCardsRespModel
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson
import org.json.JSONObject

class ReportGcCardsFragment : Fragment() {
    /**
     * Left without a layout manager or adapter until the success branch in fetchAllGcCards sets
     * both.
     */
    lateinit var recycleView: RecyclerView
    private lateinit var mContext: Context
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v: View = inflater.inflate(R.layout.fragment_report_gc_cards, container, false)
        recycleView = v.findViewById(R.id.recycle_manage_gc_card)
        // Must be set here, before the user lookup and the request, because the prefs call and
        // every callback use it.
        mContext = v.context

        val user: User = SharedPrefManager.getInstance(mContext).user
        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)

        val payload = JSONObject()
        payload.put("dateFrom", null)
        payload.put("dateTo", null)
        payload.put("cardType", null)
        // The other filter keys are put with null, which org.json treats as removal, so the
        // payload actually sent is {"cardCat":1,"willFilter":false}.
        payload.put("cardCat", 1)
        payload.put("status", null)
        payload.put("showAll", null)
        payload.put("willFilter", false)

        val jsonPostData = JSONObject()
        jsonPostData.put("header", header)
        jsonPostData.put("payload", payload)
        // Fires on each view creation; returning to this fragment with a rebuilt view queries the
        // server again.
        fetchAllGcCards(jsonPostData)

        return v
    }

    private fun fetchAllGcCards(data: JSONObject) {

        val url: String =  PrepaidCardProductUrls.CARD_FETCH_ALL_CAT_CARDS

        val request = JsonObjectRequest(Request.Method.POST, url, data,
            Response.Listener { response ->
                try {
                    val respData: CardLotCardsRespModel = Gson().fromJson(response.toString(), CardLotCardsRespModel::class.java)
                    // The status code is compared as a string, so only a value whose text is
                    // "2000" builds the list.
                    if(respData.statusCode.toString() == "2000") {
                        val transAdapter  = CardLotCardsAdapter(mContext, respData.data)
                        linearLayoutManager = LinearLayoutManager(context)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        // A missing "message" field throws here, and the catch block toasts the
                        // exception's text instead.
                        val message = response.getString("message")
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Gson parse errors and errors from binding the list also end here; they are
                    // logged and shown as a toast, and the list is left unset.
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })

        //adding the request to volley
        request.retryPolicy =
            DefaultRetryPolicy(
                6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        // A 6000 ms first timeout with Volley's default single retry and backoff multiplier of 1
        // means the retry may wait up to 12000 ms before the error listener runs.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)

    }

}
