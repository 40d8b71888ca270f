/*
 * Loads one subcategory's items and lists them. onCreate takes the subcategory id from the
 * starting intent and combines it with the stored user's access token and user id into a
 * header/payload JSON body. It passes that body to fetchItems, which POSTs it through the shared
 * Volley queue. The response is parsed with Gson and, when its status is 2000, bound to the
 * RecyclerView; any other status or failure becomes a toast. The back bar closes the screen, and
 * the item row opens the details screen.
 */
package com.fenlavia.matmapp.activities.catalogue

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.catalouge.CatSubcatItemsAdapter
import com.fenlavia.matmapp.configs.CatalougeProductUrls
import com.fenlavia.matmapp.models.CatModels
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

class CtItemsActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Subcategory id read from the intent extra "id". It stays 0 when the extra is absent, and 0
     * is then sent as the payload id.
     */
    var subCatId: Int = 0
    lateinit var itemLl: LinearLayout
    lateinit var backLl: LinearLayout
    lateinit var recycleView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ct_items)
        itemLl = findViewById(R.id.ct_itms_itm_ll)
        backLl = findViewById(R.id.ct_items_back)
        recycleView = findViewById(R.id.ct_items_rcyl)
        itemLl.setOnClickListener(this)

        subCatId = intent.getIntExtra("id", 0)
        backLl.setOnClickListener(this)
        val user = SharedPrefManager.getInstance(this@CtItemsActivity).user

        //JSONPayload here
        val headerJson = JSONObject()
        // The body sent is {"header": {"accessToken", "userId"}, "payload": {"id": subCatId}}.
        headerJson.put("accessToken", user.accessToken)
        headerJson.put("userId", user.userId)
        val payloadJson = JSONObject()
        payloadJson.put("id", subCatId)
        // Create JSONObject here
        val jsonParams = JSONObject()
        jsonParams.put("header", headerJson)
        jsonParams.put("payload", payloadJson)
        fetchItems(jsonParams)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ct_items_back -> {
                finish()
            }
            else -> {
                // Any clicked view other than the back bar opens the details screen with no
                // extras; in onCreate that is only the item row. The details screen therefore gets
                // no subcategory or item id from here.
                val intent = Intent(this, CtItemDetailsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun fetchItems(jsonParams: JSONObject) {
        val postRequest = JsonObjectRequest(Request.Method.POST,
                CatalougeProductUrls.CAT_FETCH_SUBCATEGORY_ITEMS, jsonParams,
                Response.Listener<JSONObject> { response ->
                    try {
                        // Gson maps the whole response onto CatItemsRespModel. If parsing fails,
                        // the exception is caught below and shown as a toast.
                        val subCtResp = Gson().fromJson(
                                response.toString(),
                                CatModels.CatItemsRespModel::class.java
                        )

                        // statusCode is compared as text, so either a numeric 2000 or a string
                        // "2000" counts as success.
                        if (subCtResp.statusCode.toString() == "2000") {
                            Log.d("response", "SALE TXN RESP ----- => $subCtResp")
                            val categoryAdapter = CatSubcatItemsAdapter(this@CtItemsActivity, subCtResp.data)
                            // The layout manager and adapter are set only here, so the list stays
                            // empty until a successful response arrives.
                            linearLayoutManager = LinearLayoutManager(this)
                            recycleView.setLayoutManager(linearLayoutManager)
                            recycleView.itemAnimator = DefaultItemAnimator()
                            recycleView.adapter = categoryAdapter

                        } else {
                            // getString throws if the response has no "message" key, and that
                            // exception is handled by the catch below.
                            Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }

                    } catch (ex: Exception) {
                        Log.d("response", "Error => $ex")
                        Toast.makeText(this, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("response", "Volley error => $error")
                    Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        // Each attempt times out after 6000 ms, with Volley's default retry count and backoff
        // multiplier.
        postRequest.retryPolicy = DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest)
    }
}
