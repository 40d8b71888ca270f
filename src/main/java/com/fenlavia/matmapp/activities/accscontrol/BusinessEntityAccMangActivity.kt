/*
 * Shows one business entity, picked by the "beId" intent extra, and lets the user change its role
 * and its wallet status through two spinners. onCreate binds the views and builds two request
 * headers from the stored user. It then wires the spinner listeners and sends two Volley POSTs:
 * one loads the entity's details and the other loads the role list that fills the role spinner. A
 * role or status pick posts a change request, and when the response's statusCode reads "2000" the
 * handler calls fetchEntityDetails again so the labels and commission list show the server's
 * values. State shared across the callbacks lives in fields: beId, beDetails, the parallel name
 * and id lists, and the two flags that swallow each spinner's first selection event.
 */
package com.fenlavia.matmapp.activities.accscontrol

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.access_controll.CommDtlsAdapter
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.models.GetSpecificBusinessEntityDetailsPayload
import com.fenlavia.matmapp.models.GetSpecificBusinessEntityDetailsResp
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import org.json.JSONObject

/**
 * The activity is its own View.OnClickListener, so the back, view-wallet and view-users controls
 * share one onClick that dispatches on the view id.
 */
class BusinessEntityAccMangActivity : AppCompatActivity(), View.OnClickListener {

    // for volley
    lateinit var progressBar: Dialog

    // basics
    lateinit var back: LinearLayout
    /**
     * Set only by fetchEntityDetails after a "2000" response; until then it shows whatever the
     * layout defines.
     */
    lateinit var entityName: TextView

    /**
     * Shows "Active" for a walletStatus of 1 and "In-Active" for 0; any other value leaves the
     * previous text in place.
     */
    lateinit var walletStatus: TextView
    lateinit var roleName: TextView

    /**
     * Tapping it opens ViewWalletTransactionsActivity, and viewUsrs opens ViewEntityUsersActivity;
     * both pass beId on as the "beId" extra.
     */
    lateinit var viewWt: ImageView
    lateinit var viewUsrs: ImageView

    // recycle
    lateinit var recycleView: RecyclerView
    /**
     * Created anew on each successful details response and attached to recycleView together with a
     * fresh commission adapter.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Parallel to roleIdsArry, so index i in both lists is spinner position i. Only
     * fetchSelfCreatedRoles appends to them, and onCreate calls it once.
     */
    var roleNamesArry = arrayListOf<String>()
    var roleIdsArry = arrayListOf<Number>()

    lateinit var rolesSpinner: Spinner
    lateinit var walletStatusSpinner: Spinner

    /**
     * Parallel to walletStatusIdsArry. Position 0 is a prompt whose id -1 the listener filters
     * out, so choosing it sends nothing; positions 1 and 2 send status 1 and 0.
     */
    var walletStatusNamesArry = arrayListOf<String>("Select Status", "Active", "In-Active")
    var walletStatusIdsArry = arrayListOf<Number>(-1, 1, 0)

    /**
     * Becomes 1 on the first onItemSelected call of rolesSpinner. A Spinner reports a selection
     * when its adapter is first laid out, so that event is swallowed and sends no role change.
     * walletStatusChange does the same for the status spinner.
     */
    var roleChange: Int = 0
    /**
     * Read from the intent; every request body carries it, and both detail activities receive it.
     */
    var beId: String? = null
    /**
     * Holds the details from the last "2000" response. The role listener reads assetBeMappingId
     * from it, and it stays null until fetchEntityDetails first succeeds.
     */
    var beDetails: GetSpecificBusinessEntityDetailsPayload? = null
    var walletStatusChange: Int = 0

    /**
     * Views are bound first because every listener and network callback below uses these lateinit
     * fields, and reading one before assignment throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_entity_acc_mang)


        // Initialize the progress bar
        progressBar = ProgressBarDialog.progressDialog(this)

        // Initialize the basic variables
        back = findViewById(R.id.be_acc_mng_back)
        entityName = findViewById(R.id.be_acc_mng_name)
        walletStatus = findViewById(R.id.be_acc_mng_view_wallet_status)
        roleName = findViewById(R.id.be_acc_mng_role_name)
        viewWt = findViewById(R.id.be_acc_mng_view_wt)
        viewUsrs = findViewById(R.id.be_acc_mng_view_users)
        recycleView = findViewById(R.id.be_acc_mng_recycle)
        rolesSpinner = findViewById(R.id.be_acc_mng_role_spinner)
        walletStatusSpinner = findViewById(R.id.be_acc_mng_wallet_status_spinner)

        // Receiving the business entity Id from previous activity
        beId = intent.getStringExtra("beId")

        // A missing "beId" extra ends the screen with a generic toast.
        if (beId == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }

        // Get Current User Details
        val user = SharedPrefManager.getInstance(this).user

        // frame header
        val header = JSONObject()
        // Flat header with accessToken and userId side by side, used only for the details request,
        // where beId sits beside it at the top level of the body.
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)

        val optionsHeader = JSONObject()
        optionsHeader.put("userId", user.userId)

        // Second header form, with userId nested under "requestByUser". It is the whole body of
        // the roles request and the "header" part of the role and wallet change bodies.
        val headerTwo = JSONObject()
        headerTwo.put("accessToken", user.accessToken)
        headerTwo.put("requestByUser", optionsHeader)

        // Listening for any change in assets spinner
        rolesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Example: the roles arrive, the spinner reports position 0 and roleChange goes
                // from 0 to 1 with no request; a later pick of position 2 sends roleIdsArry[2] as
                // assetId.
                if (roleChange == 1) {
                    val assetChngPayload = JSONObject()
                    assetChngPayload.put("beId", beId)
                    assetChngPayload.put("assetId", roleIdsArry[position])
                    // beDetails comes from the details response; if that has not arrived yet, the
                    // safe call yields null here.
                    assetChngPayload.put("assetBeMappingId",  beDetails?.assetBeMappingId)

                    val assetChngReqData = JSONObject()
                    assetChngReqData.put("header", headerTwo)
                    assetChngReqData.put("payload", assetChngPayload)

                    // Send request to the backend server
                    changeEntityRole(assetChngReqData)
                } else {
                    roleChange = 1
                }
            }
        }

        // Built at once from the fixed three-entry list, whereas the role adapter waits for the
        // roles response.
        val walletStatusAdapters = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            walletStatusNamesArry
        )
        walletStatusSpinner.adapter = walletStatusAdapters

        // Listening for any change in wallet status spinner
        walletStatusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (walletStatusChange == 1) {
                    // The ids are stored as Number but come from Int literals, so the cast holds;
                    // the check drops the -1 prompt entry.
                    if ((walletStatusIdsArry[position] as Int) >= 0) {
                        // Prepare data for request to backend server
                        val chngPayload = JSONObject()
                        chngPayload.put("id", beId)
                        chngPayload.put("status", walletStatusIdsArry[position])

                        val chngReqData = JSONObject()
                        chngReqData.put("header", headerTwo)
                        chngReqData.put("payload", chngPayload)


                        // Send request to the backend server
                        changeWalletStatus(chngReqData)
                    }
                } else {
                    walletStatusChange = 1
                }
            }
        }

        // Linking up with listeners
        back.setOnClickListener(this)
        viewUsrs.setOnClickListener(this)
        viewWt.setOnClickListener(this)


        // Prepare data for request to backend server
        val reqData = JSONObject()
        // The details body has no "payload" wrapper: beId sits beside "header" at the top level.
        reqData.put("header", header)
        reqData.put("beId", beId)

        // Get the details of Business Entity details by beId
        fetchEntityDetails(reqData)

        // Fetch self created roles
        fetchSelfCreatedRoles(headerTwo)
    }

    /**
     * Posts reqData to the details endpoint with the progress dialog shown. On "2000" it stores
     * the data in beDetails and binds the name, wallet status, role name and commission list. It
     * runs from onCreate and again after each successful role or wallet change, so the whole
     * screen is redrawn from the server's copy.
     */
    private fun fetchEntityDetails(reqData: JSONObject) {
        progressBar.show()

        // The header carries the access token, so only the entity id is logged
        Log.d("response", "Error001 => beId=${reqData.opt("beId")}")

        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.CORPORTE_GET_SPECIFIC_USER_DETAILS,
            reqData,
            { response ->
                progressBar.hide()
                // Any exception in parsing or binding lands in the catch and shows its message as
                // a toast. That includes the !! on productCommDetails when that list is null.
                try {
                    val respData = Gson().fromJson(
                        response.toString(),
                        GetSpecificBusinessEntityDetailsResp::class.java
                    )

                    Log.d("response", "Error 002 => $respData")
                    // Success is recognised only when statusCode's text form is exactly "2000";
                    // any other code is shown in a toast.
                    if (respData.statusCode.toString() == "2000") {
                        beDetails = respData.data
                        // Binding Details to the Views
                        entityName.text = respData.data.name

                        Log.d("response", "Error 003 => $respData")

                        if (respData.data.walletStatus.toString() == "0") {
                            walletStatus.text = "In-Active"
                        } else if (respData.data.walletStatus.toString() == "1") {
                            walletStatus.text = "Active"
                        }

                        Log.d("response", "Error 004 => $respData")

                        roleName.text = respData.data.assetName

                        // Recycle View
                        val transAdapter =
                            CommDtlsAdapter(this, respData.data.productCommDetails!!)
                        // Setting a new adapter replaces the old one, so a reload after a change
                        // shows the fresh list rather than adding to it.
                        linearLayoutManager =
                            LinearLayoutManager(this)

                        recycleView.layoutManager = linearLayoutManager
                        recycleView.itemAnimator = DefaultItemAnimator()
                        recycleView.adapter = transAdapter
                    } else {
                        Toast.makeText(
                            this,
                            "" + respData.statusCode
                            , Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        this,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                // The dialog is hidden in both the success and the error callback, so a failed
                // request does not leave it on screen.
                progressBar.hide()
                Toast.makeText(
                    this,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        // Timeout comes from MyConfig.API_TIMEOUT_MS, with Volley's default retry count and
        // backoff multiplier; the roles and role-change requests use the same policy.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Volley runs the request off the main thread and delivers both callbacks on it, which is
        // why the callbacks can touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * v is nullable, so a null view matches no branch and nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.be_acc_mng_view_wt -> {
                val intent = Intent(this, ViewWalletTransactionsActivity::class.java)
                intent.putExtra("beId", beId)
                startActivity(intent)
            }
            R.id.be_acc_mng_view_users -> {
                val intent = Intent(this, ViewEntityUsersActivity::class.java)
                intent.putExtra("beId", beId)
                startActivity(intent)
            }
            R.id.be_acc_mng_back -> {
                finish()
            }
        }
    }

    /**
     * Loads the roles for rolesSpinner. Unlike the other requests it shows no progress dialog and
     * sends headerTwo as the whole body. On "2000" it appends each role's name and id and then
     * sets the adapter, which triggers the first, swallowed selection event.
     */
    private fun fetchSelfCreatedRoles(reqData: JSONObject) {
        // The request carries the access token, so only the requesting user is logged
        Log.d("response", "REQ => ${reqData.opt("requestByUser")}")

        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.GET_SELF_CREATED_ROLES,
            reqData,
            { response ->
                try {
                    val respData =
                        Gson().fromJson(
                            response.toString(),
                            CoreRespModel
                                .GetAllRolesRespModel::class.java
                        )
                    Log.d("response", "Error => $respData")

                    if (respData.statusCode.toString() == "2000") {

                        for (role in respData.data) {
                            roleNamesArry.add(role.name.toString())
                            // A role with a null id makes the !! throw inside the loop; the catch
                            // then shows the message and the adapter is never set.
                            roleIdsArry.add(role.id!!)
                        }

                        // Adapters for spinner
                        val adapters = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item,
                            roleNamesArry
                        )
                        rolesSpinner.adapter = adapters
                    } else {
                        // The failure text is read from the raw JSON "message" key; if that key is
                        // absent, getString throws and the catch shows that exception's message
                        // instead.
                        Toast.makeText(
                            this,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        this,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(
                    this,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Posts the role change built by the rolesSpinner listener. On "2000" it rebuilds the flat
     * header from the stored user and reloads the details, so roleName and the commission list
     * reflect the new role. The dialog is hidden first, and the reload shows it again.
     */
    private fun changeEntityRole(reqData: JSONObject) {
        progressBar.show()

        // The header carries the access token, so only the payload is logged
        Log.d("response", "Error => ${reqData.opt("payload")}")

        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.USERS_CHANGE_ASSIGNED_ASSET_OF_BE,
            reqData,
            { response ->
                progressBar.hide()
                try {
                    val respData =
                        Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)

                    Log.d("response", "RESP => $respData")
                    if (respData.statusCode.toString() == "2000") {
                        Toast.makeText(this, "Asset Successfully Changed", Toast.LENGTH_SHORT).show()

                        // Get Current User Details
                        val user = SharedPrefManager.getInstance(this).user

                        // frame header
                        val header = JSONObject()
                        // Same flat header as in onCreate, rebuilt here because the onCreate
                        // locals are out of scope in this callback.
                        header.put("accessToken", user.accessToken)
                        header.put("userId", user.userId)

                        // Prepare data for request to backend server
                        val finalData = JSONObject()
                        finalData.put("header", header)
                        finalData.put("beId", beId)

                        // Get the details of Business Entity details by beId
                        fetchEntityDetails(finalData)
                    } else {
                        Toast.makeText(
                            this,
                            respData.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        this,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                progressBar.hide()
                Toast.makeText(
                    this,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }


    /**
     * Follows the same flow as changeEntityRole but targets the wallet status endpoint. On success
     * it reloads the details, so walletStatus shows the new state.
     */
    private fun changeWalletStatus(reqData: JSONObject) {
        progressBar.show()

        // The header carries the access token, so only the payload is logged
        Log.d("response", "Error => ${reqData.opt("payload")}")

        val request = JsonObjectRequest(
            Request.Method.POST,
            CoreUrls.CORPORATE_USER_WALLET_STATUS,
            reqData,
            { response ->
                progressBar.hide()
                try {
                    val respData =
                        Gson().fromJson(response.toString(), RespModel.GlobalRespModel::class.java)

                    Log.d("response", "RESP => $respData")
                    if (respData.statusCode.toString() == "2000") {
                        Toast.makeText(this, "Wallet Successfully Changed", Toast.LENGTH_SHORT)
                            .show()

                        // Get Current User Details
                        val user = SharedPrefManager.getInstance(this).user

                        // frame header
                        val header = JSONObject()
                        // Rebuilt from SharedPrefManager on each success, so the reload uses the
                        // stored user's current access token.
                        header.put("accessToken", user.accessToken)
                        header.put("userId", user.userId)

                        // Prepare data for request to backend server
                        val finalData = JSONObject()
                        finalData.put("header", header)
                        finalData.put("beId", beId)

                        // Get the details of Business Entity details by beId
                        fetchEntityDetails(finalData)
                    } else {
                        Toast.makeText(
                            this,
                            respData.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("response", "Error => $e")
                    Toast.makeText(
                        this,
                        e.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            { error ->
                Log.d("response", "Volley error => $error")
                progressBar.hide()
                Toast.makeText(
                    this,
                    error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            })

        // This request uses a fixed 6000 ms timeout instead of MyConfig.API_TIMEOUT_MS, with the
        // same default retries and backoff.
        request.retryPolicy = DefaultRetryPolicy(
            6000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
