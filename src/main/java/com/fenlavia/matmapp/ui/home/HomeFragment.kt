/*
 * Shows a home dashboard that loads summary figures for the signed-in user from a server and sends
 * taps on service tiles to their screens. onCreateView inflates the layout, binds every view into
 * lateinit fields, makes the fragment the one click listener for all tiles, wires the bottom
 * navigation, and then posts a dashboard request built from the stored user. fetchDashboardInfo
 * sends that request through the shared Volley queue. On a success status it writes the parsed
 * numbers into the bound text views. onRefresh sends the same request again and also fills in the
 * user name. The views must be bound before a response can arrive, because the callbacks write
 * straight into those lateinit fields.
 */
package com.fenlavia.matmapp.ui.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.AccountOpenActivity
import com.fenlavia.matmapp.activities.AepsActivity
import com.fenlavia.matmapp.activities.BbpsActivity
import com.fenlavia.matmapp.activities.CardActivity
import com.fenlavia.matmapp.activities.DmrActivity
import com.fenlavia.matmapp.activities.FasTagSplashScreenActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.MatmActivity
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.RechargeActivity
import com.fenlavia.matmapp.activities.StatisticsActivity
import com.fenlavia.matmapp.activities.accscontrol.AccsCntrolReportActivity
import com.fenlavia.matmapp.activities.accscontrol.RoleManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.UserManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.fenlavia.matmapp.activities.catalogue.CtHomeActivity
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.RespModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Implements View.OnClickListener so that one onClick method handles every tile, the refresh icon
 * and the close text, choosing the action by view id.
 */
class HomeFragment : Fragment(), View.OnClickListener {

    private lateinit var homeViewModel: HomeViewModel
    private val gson = Gson()
    /**
     * Loading dialog created in onCreateView; fetchDashboardInfo shows it before each request, and
     * every callback path hides it again.
     */
    lateinit var progressBar : Dialog
    /**
     * Context taken from the inflated root view; the dialog, the shared preferences, the toasts
     * and the Volley queue all use it.
     */
    lateinit var mContext: Context
     lateinit var refresh: ImageView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        // Assigned before the dialog is built, because ProgressBarDialog needs a context.
        mContext = root.context
        progressBar = ProgressBarDialog.progressDialog(mContext)

        val llCard = root.findViewById<LinearLayout>(R.id.home_ll_card)
        val llDmr = root.findViewById<LinearLayout>(R.id.home_ll_dmr)
        val llAeps = root.findViewById<LinearLayout>(R.id.home_ll_aeps)
        val llmAtm = root.findViewById<LinearLayout>(R.id.home_ll_matm)
        val llAo = root.findViewById<LinearLayout>(R.id.home_ll_ao)
        val llRc = root.findViewById<LinearLayout>(R.id.home_ll_rc)
        val llBbps = root.findViewById<LinearLayout>(R.id.home_ll_bp)
        val llFt = root.findViewById<LinearLayout>(R.id.home_ll_ft)
        val llCt = root.findViewById<LinearLayout>(R.id.home_ll_ct)
         refresh = root.findViewById<ImageView>(R.id.home_refresh)
        // Bound here, but its text is set only in onRefresh, not during this first load.
        userName = root.findViewById(R.id.home_user_name)


        val llUm = root.findViewById<LinearLayout>(R.id.home_ll_um)
        val llRm = root.findViewById<LinearLayout>(R.id.home_ll_rm)
        val llWm = root.findViewById<LinearLayout>(R.id.home_ll_wm)
        val llRp = root.findViewById<LinearLayout>(R.id.home_ll_rp)


        walletBalance  = root.findViewById<TextView>(R.id.fr_home_wallet_bal)

        ciBe = root.findViewById<TextView>(R.id.fr_home_ci_be)
        ciBePr = root.findViewById<TextView>(R.id.fr_home_ci_be_pr)

        ciSu = root.findViewById<TextView>(R.id.fr_home_ci_su)
        ciSuPr = root.findViewById<TextView>(R.id.fr_home_ci_su_pr)

        ciPendReq = root.findViewById<TextView>(R.id.fr_home_ci_pnd_req)
        ciPendReqPr = root.findViewById<TextView>(R.id.fr_home_ci_pnd_req_pr)

        ciWt = root.findViewById<TextView>(R.id.fr_home_ci_wt)
        ciWtPr = root.findViewById<TextView>(R.id.fr_home_ci_wt_pr)

        cpGc = root.findViewById<TextView>(R.id.fr_home_cp_gc)
        cpGcPr = root.findViewById<TextView>(R.id.fr_home_cp_gc_pr)

        cpGprC = root.findViewById<TextView>(R.id.fr_home_cp_gprc)
        cpGprCPr = root.findViewById<TextView>(R.id.fr_home_cp_gprc_pr)

        cpGcM = root.findViewById<TextView>(R.id.fr_home_cp_gcm)
        cpGcmPr = root.findViewById<TextView>(R.id.fr_home_cp_gcm_pr)

        cpGprM = root.findViewById<TextView>(R.id.fr_home_cp_gprm)
        cpGprMPr = root.findViewById<TextView>(R.id.fr_home_cp_gprm_pr)

        // Access control card: the bottom navigation's access control item shows it, and the close
        // text hides it.
        cardHfAccControl = root.findViewById(R.id.card_hf_access_control)
        cardHfAccControlCloseTxt = root.findViewById<TextView>(R.id.cardHfAccControlCloseTxt)



        // Every tile registers this fragment, so a new tile also needs a matching id branch in
        // onClick, or its taps do nothing.
        llCard.setOnClickListener(this)
        llDmr.setOnClickListener(this)
        llAeps.setOnClickListener(this)
        llmAtm.setOnClickListener(this)
        llAo.setOnClickListener(this)
        llRc.setOnClickListener(this)
        llBbps.setOnClickListener(this)
        llFt.setOnClickListener(this)
        llCt.setOnClickListener(this)

        llUm.setOnClickListener(this)
        llRm.setOnClickListener(this)
        llWm.setOnClickListener(this)
        llRp.setOnClickListener(this)

        refresh.setOnClickListener(this)
        cardHfAccControlCloseTxt.setOnClickListener(this)


        val navigation = root.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The lambda returns true for every item, so the tapped item is always marked as selected,
        // even the access control item that only reveals a card.
        navigation.setOnNavigationItemSelectedListener{
            when (it.itemId){
                R.id.menu_nav_bottom_dashboard -> {
                    startActivity(Intent(context,MainActivity::class.java))
                }
                R.id.menu_nav_bottom_analytic -> {
                    startActivity(Intent(context,StatisticsActivity::class.java))
                }
                // Starts no activity; it only makes the access control card visible on this
                // screen.
                R.id.menu_nav_bottom_ac -> {

                    cardHfAccControl.visibility = View.VISIBLE
                }

                R.id.menu_nav_bottom_profile -> {
                    startActivity(Intent(context,ProfileActivity::class.java))
                }
            }
            true
        }


        /**
         * Fetch Dashboard Information Start
         * **/
         val user = SharedPrefManager.getInstance(mContext).user
        // Builds the body as {"accessToken": token, "requestByUser": {"userId": id}}, the same
        // shape that onRefresh builds.
        val reqData = JSONObject().apply {
            put("userId",user.userId)
        }
        val transReq = JSONObject().apply {
            put("accessToken",user.accessToken)
            put("requestByUser", reqData)
        }
        // Sent while the view is still being created; the views it updates are already bound
        // above, so the callbacks can safely write to them.
        fetchDashboardInfo(transReq)

        /**
         * Fetch Dashboard Information End
         * **/


        return root
    }



    private val TAG = "HomeFragment"
    /**
     * A null view gives a null id, which matches no branch, and ids with no branch are ignored as
     * well.
     */
    override fun onClick(v: View?) {
        when(v?.id){

            // Sends the dashboard request again and also refreshes the user name.
            R.id.home_refresh -> {

                onRefresh()
            }


            R.id.home_ll_card ->{
              startActivity(Intent(activity, CardActivity::class.java))
            }
            R.id.home_ll_dmr ->{
                startActivity(Intent(activity, DmrActivity::class.java))
            }
            R.id.home_ll_aeps ->{
                startActivity(Intent(activity, AepsActivity::class.java))
            }
            R.id.home_ll_matm ->{
                startActivity(Intent(activity, MatmActivity::class.java))
            }
            R.id.home_ll_ao ->{
                startActivity(Intent(activity, AccountOpenActivity::class.java))
            }
            R.id.home_ll_rc ->{
                startActivity(Intent(activity, RechargeActivity::class.java))
            }
            R.id.home_ll_bp ->{
                startActivity(Intent(activity, BbpsActivity::class.java))
            }
            R.id.home_ll_ft ->{
                startActivity(Intent(activity, FasTagSplashScreenActivity::class.java))
            }


            R.id.home_ll_ct ->{
                startActivity(Intent(activity, CtHomeActivity::class.java))
            }

            R.id.home_ll_um ->{
                startActivity(Intent(activity, UserManagementActivity::class.java))
            }

            R.id.home_ll_rm ->{
                startActivity(Intent(activity, RoleManagementActivity::class.java))
            }

            R.id.home_ll_wm ->{
                startActivity(Intent(activity, WalletManagementActivity::class.java))
            }

            R.id.home_ll_rp ->{
                startActivity(Intent(activity, AccsCntrolReportActivity::class.java))
            }

            // GONE rather than INVISIBLE, so the card stops taking up layout space until it is
            // shown again.
            R.id.cardHfAccControlCloseTxt ->{
                cardHfAccControl.visibility = View.GONE
            }

        }
    }

    /**
     * Shows the dialog, then posts reqData as JSON to the dashboard URL. The success callback
     * checks the status code and fills in the fields, and the error callback reports network or
     * HTTP failures. Both callbacks run asynchronously after this method returns.
     */
    private fun fetchDashboardInfo(reqData: JSONObject) {
        progressBar.show()

        val request = JsonObjectRequest(Request.Method.POST, CoreUrls.FETCH_DASHBOARD_INFO, reqData,
            { response ->
                progressBar.hide()
                try {
                    Log.d(TAG, "fetchDashboardInfo() : RESP 1 => $response")
                    // Only the string "2000" counts as success. If statusCode is missing,
                    // getString throws, and the catch below hides the dialog and shows the
                    // exception message.
                    if (response.getString("statusCode") == "2000") {

                        // Parses the whole response a second time with Gson into the response
                        // model; data is nullable, so every read below uses ?.
                        val dbResp = gson.fromJson<RespModel.FetchDashboardInfoRespModel>(
                            response.toString(),
                            RespModel.FetchDashboardInfoRespModel::class.java)

                        // Formats to two decimals with the default locale, so 1234.5 becomes
                        // "1234.50", and the decimal separator can differ by device locale.
                        walletBalance.text = String.format("%.2f",dbResp.data?.walletBalance)

                        // toString on a nullable value gives "null" when data or the field is
                        // absent; a count of 12 shows as "12".
                        ciBe.text = dbResp.data?.childBeEntities.toString()
                        // Each percentage field gets "%" appended, so 7.5 shows as "7.5%" and a
                        // missing value shows as "null%".
                        ciBePr.text = dbResp.data?.bePR.toString() + "%"

                        ciSu.text = dbResp.data?.noOfSupportUsers.toString()
                        ciSuPr.text = dbResp.data?.userPR.toString() + "%"

                        ciPendReq.text = dbResp.data?.pendingBeRequests.toString()
                        ciPendReqPr.text = dbResp.data?.pendingBEPR.toString() + "%"


                        ciWt.text = dbResp.data?.noOfWalletTrans.toString()
                        ciWtPr.text = dbResp.data?.walletTransPR.toString() + "%"

                        cpGc.text = dbResp.data?.noOfGcCards.toString()
                        cpGcPr.text = dbResp.data?.noOfGcCardsPR.toString() + "%"

                        cpGprC.text = dbResp.data?.noOfGPRCards.toString()
                        cpGprCPr.text = dbResp.data?.noOfGPRCardsPR.toString() + "%"

                        cpGcM.text = dbResp.data?.giftCardAmtUsed.toString()
                        cpGcmPr.text = dbResp.data?.giftCardAmtUsedPR.toString() + "%"

                        cpGprM.text = dbResp.data?.gprCardAmtUsed.toString()
                        cpGprMPr.text = dbResp.data?.gprCardAmtUsedPR.toString() + "%"


                    } else {
                        // On any other status code no field is updated, so the previously shown
                        // values stay on screen.
                        Toast.makeText(mContext,
                            "Something went wrong",
                            Toast.LENGTH_SHORT).show()
                    }

                    // Runs after both branches, so the status code is logged whether or not the
                    // call succeeded.
                    Log.d("response", "response => ${response.getString("statusCode")}")

                } catch (e: Exception) {
                    // Reached on JSON or Gson failures, or on any exception while setting the
                    // views; it hides the dialog again and shows the exception's message.
                    progressBar.hide()
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }, { error ->
                progressBar.hide()
                // Volley calls this for timeouts, connection failures and non-success HTTP
                // responses, once its retries are used up.
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext, error.localizedMessage, Toast.LENGTH_SHORT).show()
            })


        // Uses the timeout from MyConfig with Volley's default retry count and backoff multiplier,
        // so a slow server can cause the POST to be resent.
        request.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Adds the request to the app-wide queue; Volley delivers both callbacks on the main
        // thread, so they can update the views directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * These views are declared after their first use, which Kotlin allows; reading any of them
     * before onCreateView binds it throws UninitializedPropertyAccessException.
     */
    private lateinit var userName:TextView
    private lateinit var walletBalance:TextView

    private lateinit var ciBe:TextView
    private lateinit var ciBePr:TextView

    private lateinit var ciSu:TextView
    private lateinit var ciSuPr:TextView

    private lateinit var ciPendReq:TextView
    private lateinit var ciPendReqPr:TextView

    private lateinit var ciWt:TextView
    private lateinit var ciWtPr:TextView


    private lateinit var cpGc:TextView
    private lateinit var cpGcPr:TextView

    private lateinit var cpGprC:TextView
    private lateinit var cpGprCPr:TextView

    private lateinit var cpGcM:TextView
    private lateinit var cpGcmPr:TextView

    private lateinit var cpGprM:TextView
    private lateinit var cpGprMPr:TextView

    private lateinit var cardHfAccControl:CardView
    private lateinit var cardHfAccControlCloseTxt:TextView



    /**
     * Reads the user from preferences again on each call, so the request uses the token and id
     * stored now. Unlike the first load, it also writes the user name into the header.
     */
    fun onRefresh() {

        /**
         * Fetch Dashboard Information Start
         * **/


        val user = SharedPrefManager.getInstance(mContext).user
        userName.text = user.userName

        val reqData = JSONObject().apply {
            put("userId",user.userId)
        }
        val transReq = JSONObject().apply {
            put("accessToken",user.accessToken)
            put("requestByUser", reqData)
        }
        fetchDashboardInfo(transReq)

        /**
         * Fetch Dashboard Information End
         * **/

    }

}
