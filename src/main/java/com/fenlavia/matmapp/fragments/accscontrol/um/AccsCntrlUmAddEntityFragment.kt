/*
 * Runs a two-step form that creates a new business entity one level below the logged-in user. The
 * first section collects name, email, mobile and PAN; the second collects business, KYC, role and
 * address details and one document image. The verify button posts the personal details, and on
 * status 2000 the returned transaction id and OTPs go straight to an OTP-validation call. When
 * that call also returns 2000, it reloads states, swaps the visible section and stores the id in
 * validatedTxnId. Submit then validates the second section and sends every collected value with
 * that id through SubmitBusinessEntityDtlsRequest, while every network call parses with Gson,
 * accepts only status 2000 and otherwise toasts the server message or the error.
 */
package com.fenlavia.matmapp.fragments.accscontrol.um

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.models.FetchStatesResModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.gson.Gson

import java.io.ByteArrayOutputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so the verify, submit and file-pick views all share the
 * single onClick dispatcher, which tells them apart by view id.
 */
class AccsCntrlUmAddEntityFragment: Fragment(), View.OnClickListener {

    /**
     * Assigned from the inflated view in onCreateView. Every network call, toast and adapter here
     * uses it, so none of them may run before onCreateView.
     */
    lateinit var mContext: Context
    /**
     * Chooses which form section onCreateView shows: 0 shows the personal-details section and any
     * other value shows the business section. Nothing in this class changes it from 0.
     */
    var showPage: Int = 0
    /**
     * Set only when the OTP-validation call returns 2000. Submit dereferences it with !!, so
     * submitting is meaningful only after that step has succeeded.
     */
    var validatedTxnId: String? = null
    /**
     * Role names for the role spinner. roleIdsArry holds the matching ids at the same index, so
     * one spinner position indexes both lists.
     */
    var rolesArry = arrayListOf<String>()
    var roleIdsArry = arrayListOf<Number>()
    /**
     * Id of the chosen role, taken from the role spinner. It stays null until a role is reported
     * as selected, and validateBusinessDtls rejects null.
     */
    var selectedRoleId: Number? = null
    /**
     * State names and ids are parallel lists rebuilt on each states fetch. stateId is looked up
     * from stateIdsArry by the spinner position.
     */
    var statesNameArry = arrayListOf<String>()
    var stateIdsArry = arrayListOf<Number>()
    var stateId: Number? = null
    /**
     * The city lists mirror the state lists. They are cleared and refilled whenever a state
     * selection fetches its cities.
     */
    var cityNameArry = arrayListOf<String>()
    var cityIdsArry = arrayListOf<Number>()
    var cityId: Number? = null
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so a
     * camera capture can be told apart from a gallery pick.
     */
    val REQUEST_CODE_CAMERA = 100
    val REQUEST_CODE_GALLARY = 101
    private var mediaPath: String? = null
    private var postPath: String? = null
    /**
     * Fixed business types, where a spinner position maps to the id at the same index: Partnership
     * at position 1 gives id 2. Both lists must keep the same length and order.
     */
    var businessTypeNamesArry = arrayListOf<String>("Company", "Partnership", "Sole Proprietorship")
    var businessTypeIdsArry = arrayListOf<Number>(1, 2, 3)
    var businessTypeId: Number? = null
    /**
     * KYC document types map by position to ids 1 to 4 in the same way. kycDocTypeId feeds the
     * kycType field of the submit payload.
     */
    var kycDocTypesArry = arrayListOf<String>("Document", "Incorporation Certificate", "Shop & Establishment Certificate", "Udyog Aadhaar")
    var kycDocTypeIdsArry = arrayListOf<Number>(1, 2, 3, 4)
    var kycDocTypeId: Number? = null
    /**
     * Service types map by position to ids 1 to 3. serviceTypeId feeds the serviceType field of
     * the submit payload.
     */
    var servTypesArry = arrayListOf<String>("Institution", "Corporate", "Channel Partner")
    var servTypeIdsArry = arrayListOf<Number>(1, 2, 3)
    var serviceTypeId: Number? = null
    lateinit var firstName: EditText
    lateinit var lastName: EditText
    lateinit var email: EditText
    lateinit var mobile: EditText
    lateinit var pan: TextView
    lateinit var gstNo: EditText
    lateinit var tradeName: EditText
    lateinit var cin: EditText
    lateinit var addrOne: EditText
    lateinit var addrTwo: EditText
    lateinit var pincode: EditText
    lateinit var firstLl: LinearLayout
    lateinit var secondLl: LinearLayout
    lateinit var entityType: TextView
    /**
     * Type id and label of the entity being created, derived in onCreateView from the logged-in
     * user's beTypeId. Both stay null when beTypeId has no mapping.
     */
    var entityTypeId: Number? = null
    var entityTypeName: String? = null
    lateinit var businessStartDate: EditText
    lateinit var bussTypeSpinner: Spinner
    lateinit var docTypeSpinner: Spinner
    lateinit var roleSpinner: Spinner
    lateinit var stateSpinner: Spinner
    lateinit var citySpinner: Spinner
    lateinit var serviceTypeSpinner: Spinner
    /**
     * The three document images are set together by onActivityResult. validateBusinessDtls
     * requires all three to be non-null before it allows a submit.
     */
    var panBitmapData: Bitmap? = null
    var gstBitmapData: Bitmap? = null
    var entityBitmapData: Bitmap? = null
    private lateinit var imageView: ImageView
    lateinit var choosePan: TextView
    lateinit var verifyBtn: Button
    lateinit var submitBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Binds views, attaches listeners and spinner adapters, starts the roles and states fetches,
     * and derives the entity type. Volley delivers responses later on the main thread, so the
     * spinner listeners below are already attached when the fetched adapters arrive.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val mView = inflater.inflate(R.layout.fragment_accs_cntrl_um_add_entity, container, false)

        mContext = mView.context
        firstName = mView.findViewById(R.id.acc_cntrl_ab_fname)
        lastName = mView.findViewById(R.id.acc_cntrl_ab_lname)
        email = mView.findViewById(R.id.acc_cntrl_ab_email)
        mobile = mView.findViewById(R.id.acc_cntrl_ab_mobile)
        pan = mView.findViewById(R.id.acc_cntrl_ab_pan)
        firstLl = mView.findViewById(R.id.acc_cntrl_ab_ll_first)
        secondLl = mView.findViewById(R.id.acc_cntrl_ab_ll_sec)
        gstNo = mView.findViewById(R.id.acc_cntrl_abs_gst)
        businessStartDate = mView.findViewById(R.id.acc_cntrl_abs_bsd)
        tradeName = mView.findViewById(R.id.acc_cntrl_abs_trade_name)
        cin = mView.findViewById(R.id.acc_cntrl_abs_cin)
        addrOne = mView.findViewById(R.id.acc_cntrl_abs_addr_one)
        addrTwo = mView.findViewById(R.id.acc_cntrl_abs_addr_two)
        pincode = mView.findViewById(R.id.acc_cntrl_abs_pincode)
        bussTypeSpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_buss_type)
        docTypeSpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_doc_type)
        roleSpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_role)
        stateSpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_state)
        citySpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_city)
        serviceTypeSpinner = mView.findViewById(R.id.acc_cntrl_abs_spinner_service_type)
        imageView = mView.findViewById(R.id.preview_img)
        entityType = mView.findViewById(R.id.acc_cntrl_ab_entity_type)
        choosePan = mView.findViewById(R.id.acc_cntrl_abs_file_pan)
        verifyBtn = mView.findViewById(R.id.acc_cntrl_ab_btn_verify)
        submitBtn = mView.findViewById(R.id.acc_cntrl_abs_btn_submit)
        choosePan = mView.findViewById(R.id.acc_cntrl_abs_file_pan)

        verifyBtn.setOnClickListener(this)
        submitBtn.setOnClickListener(this)
        choosePan.setOnClickListener(this)

        // Only one of the two sections is visible at a time. verifyUserCredentialApiCall flips
        // them once the OTPs validate.
        if(showPage == 0){
            firstLl.visibility = View.VISIBLE
            secondLl.visibility = View.GONE
        }else{
            firstLl.visibility = View.GONE
            secondLl.visibility = View.VISIBLE
        }

        /** SHARED PREFERENCE */
        var sp = SharedPrefManager.getInstance(mContext)
        // The roles request body built next is a flat object holding accessToken and a nested
        // requestByUser.userId. This differs from the header/payload wrapper that the other POST
        // calls use.
        val user = sp.user

        /** HEADER */
        var hdr = JSONObject().apply {
            put("accessToken", user.accessToken)
            put("requestByUser", JSONObject().apply {
                put("userId", user.userId)
            })
        }

        /** GET ASSETS */
        fetchSelfCreatedRoles(hdr)
        // States are fetched here and again after OTP validation. The fetch clears its lists
        // first, so the second load replaces entries instead of duplicating them.
        fetchAllStates()

        // Each listener turns the chosen position into an id through the parallel id list.
        // onNothingSelected leaves the last stored id as it was.
        roleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedRoleId = roleIdsArry[position]
            }
        }

        stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Choosing a state stores its id and fetches that state's cities, which rebuilds the
            // city spinner. A spinner reports its first item as selected once it gets items, so
            // loading states also loads the first state's cities.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                stateId = stateIdsArry[position]
                getCitiesOfState(stateId!!)
            }
        }

        citySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                cityId = cityIdsArry[position]
            }
        }

        // The three fixed spinners get their adapters at once. Their ids therefore fill from the
        // first entries as soon as each spinner reports its initial selection.
        var bTAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, businessTypeNamesArry)
        bussTypeSpinner.setAdapter(bTAdapter)
        bussTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                businessTypeId = businessTypeIdsArry[position]
            }
        }

        var kTAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, kycDocTypesArry)
        docTypeSpinner.setAdapter(kTAdapter)
        docTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                kycDocTypeId = kycDocTypeIdsArry[position]
            }
        }

        var sTAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, servTypesArry)
        serviceTypeSpinner.setAdapter(sTAdapter)
        serviceTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                serviceTypeId = servTypeIdsArry[position]
            }
        }

        // Maps the user's beTypeId to the next type down: a user with beTypeId 2 creates
        // entityTypeId 3, labelled Super Distributor. A value outside 1 to 4 matches no branch and
        // leaves both fields null.
        when(user.beTypeId){
            1 -> {
                entityTypeId = 2
                entityTypeName = "Admin"
            }
            2 -> {
                entityTypeId = 3
                entityTypeName = "Super Distributor"

            }
            3 -> {
                entityTypeId = 4
                entityTypeName = "Distributor"
            }
            4 -> {
                entityTypeId = 5
                entityTypeName = "Retailer"
            }
        }

        // Shows the derived label. When no branch matched, this sets null, which a TextView
        // displays as empty text.
        entityType.text = entityTypeName

        return mView
    }

    /**
     * Routes clicks by view id. Verify starts the user-request chain, submit validates before
     * sending, and the file view opens the image-source dialog.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.acc_cntrl_ab_btn_verify -> {
                createUserReqApi()
            }
            R.id.acc_cntrl_abs_btn_submit -> {
                // Validation runs first, so no request is built while a field is missing. The !!
                // relies on the OTP step having already stored the transaction id.
                if (validateBusinessDtls()) submitBusinessEntityDtls(validatedTxnId!!)
            }
            R.id.acc_cntrl_abs_file_pan -> {
                selectImage()
            }
        }
    }

    /**
     * Checks the personal fields in display order and stops at the first one that is empty after
     * trimming, showing its toast. Whitespace-only input counts as empty, and no format is
     * checked.
     */
    private fun verifyUserFields(): Boolean {
        if(firstName.text.trim().length == 0){
            Toast.makeText(context, "First Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(lastName.text.trim().length == 0){
            Toast.makeText(context, "Last Name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(email.text.trim().length == 0){
            Toast.makeText(context, "Email is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(mobile.text.trim().length == 0){
            Toast.makeText(context, "Mobile is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(pan.text.trim().length == 0){
            Toast.makeText(context, "Pan is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Wraps the trimmed personal details in the header/payload shape and passes them to
     * createUserApiCall. Nothing is sent when verifyUserFields fails.
     */
    private fun createUserReqApi() {
        if(verifyUserFields()){
            val sp = SharedPrefManager.getInstance(mContext)
            val user = sp.user

            var header = JSONObject().apply {
                put("accessToken", user.accessToken)
                put("userId", user.userId)
            }

            var payload = JSONObject().apply {
                put("firstName", firstName.text.trim())
                put("lastName", lastName.text.trim().toString())
                put("email", email.text.trim().toString())
                put("mobile", mobile.text.trim().toString())
                put("pan", pan.text.trim().toString())
            }

            val requestData = JSONObject().apply {
                put("header", header)
                put("payload", payload)
            }

            createUserApiCall(requestData)
        }
    }

    /**
     * Offers camera, gallery or cancel, and the first two launch activities whose results return
     * to onActivityResult under their request codes. Choices are matched by label text, so the
     * labels in options and in the checks must stay identical.
     */
    private fun selectImage() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("Add Photo!")
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Take Photo") {
                // ACTION_IMAGE_CAPTURE with no output uri returns a small bitmap in the result
                // extras under "data", which onActivityResult reads.
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePicture, REQUEST_CODE_CAMERA)
            } else if (options[item] == "Choose from Gallery") {
                val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhoto, REQUEST_CODE_GALLARY)
            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Handles a picked image from either source and ignores results that are not RESULT_OK. The
     * one bitmap is stored as the PAN, GST and entity image, so a single pick satisfies all three
     * image checks in validateBusinessDtls.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            Toast.makeText(mContext, "Image Selected", Toast.LENGTH_SHORT).show()
            // The toast appears before the bitmap is checked. A missing "data" extra yields null
            // and leaves the stored images unchanged.
            val bitmap = data?.extras?.get("data") as Bitmap?
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)

                panBitmapData = bitmap
                gstBitmapData = bitmap
                entityBitmapData = bitmap
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GALLARY) {
            Toast.makeText(mContext, "Image Selected", Toast.LENGTH_SHORT).show()
            if (data != null) {
                val selectedImage = data.getData()
                // use closes the stream after decoding. decodeStream returns null for undecodable
                // data, which clears all three stored images, and a result with no uri throws at
                // the !!.
                val bitmap = mContext.contentResolver.openInputStream(selectedImage!!).use { BitmapFactory.decodeStream(it) }
                imageView.setImageBitmap(bitmap)

                panBitmapData = bitmap
                gstBitmapData = bitmap
                entityBitmapData = bitmap

                postPath = mediaPath
            }
        }
    }

    /**
     * Posts the personal details. On status 2000 it builds the OTP-validation body from the
     * response's txnId, emailOtp and mobileOtp and calls verifyUserCredentialApiCall at once,
     * passing txnId as a string to be kept once validated.
     */
    private fun createUserApiCall(reqBody: JSONObject){
        var request = JsonObjectRequest(
            Request.Method.POST, CoreUrls.ADD_USER_REQUEST, reqBody,
            Response.Listener { response ->

                try{
                    val res = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.AddUserResponseModel::class.java
                    )
                    // statusCode is compared as text, so a numeric 2000 and the string "2000" both
                    // pass. Otherwise the reply's message is shown, and if message is absent
                    // getString throws and the catch toasts the exception instead.
                    if(res.statusCode.toString() == "2000"){
                        Log.d("response", "Error => " + res.statusCode)

                        val sp = SharedPrefManager.getInstance(mContext)
                        val user = sp.user

                        var header = JSONObject().apply {
                            put("accessToken", user.accessToken)
                            put("userId", user.userId)
                        }

                        var payload = JSONObject().apply {
                            put("txnId", res.data.txnId)
                            put("emailOtp", res.data.emailOtp)
                            put("mobileOtp", res.data.mobileOtp)
                        }

                        val requestData = JSONObject().apply {
                            put("header", header)
                            put("payload", payload)
                        }

                        verifyUserCredentialApiCall(res.data.txnId.toString(), requestData)
                    }else{
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e: Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                Log.d("response", "Volley error => " + it)
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        // Uses the app-wide timeout together with Volley's default retry count and backoff
        // multiplier, matching the other calls.
        request.retryPolicy = DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Added to the shared singleton queue. The listener runs later on the main thread, after
        // this method has returned.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Sends the OTP-validation body, and the form advances only on status 2000. Then states
     * reload, the business section replaces the personal one, and txnId becomes validatedTxnId for
     * submit.
     */
    private fun verifyUserCredentialApiCall(txnId: String, reqBody: JSONObject){
        var request = JsonObjectRequest(
            Request.Method.POST, CoreUrls.VALIDATE_ADD_USER_REQUESTED_OTP, reqBody,
            Response.Listener { response ->

                try{
                    val res = Gson().fromJson(
                        response.toString(),
                        CoreRespModel.GlobalResponseModel::class.java
                    )
                    if(res.statusCode.toString() == "2000"){
                        Log.d("response", "verifyUserCredentialApiCall() : => " + res)
                        fetchAllStates()

                        firstLl.visibility = View.GONE
                        secondLl.visibility = View.VISIBLE

                        validatedTxnId = txnId
                    }else{
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                }catch (e: Exception){
                    Log.d("response", "Error => " + e)
                    Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                Log.d("response", "Volley error => " + it)
                Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
            })
        request.retryPolicy = DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Fetches the roles this user created and fills the role spinner. Names and ids are appended
     * in the same order so indexes stay aligned; an entry with a null id throws at the !!, and the
     * catch toasts before any adapter is set.
     */
    private fun fetchSelfCreatedRoles(reqBody: JSONObject) {
        var request = JsonObjectRequest(
                Request.Method.POST, CoreUrls.GET_SELF_CREATED_ROLES, reqBody,
                Response.Listener { response ->

                    try{
                        val res = Gson().fromJson(
                                response.toString(),
                                CoreRespModel.GetAllRolesRespModel::class.java
                        )
                        if(res.statusCode.toString() == "2000"){
                            res.data.forEach{
                                rolesArry.add(it.name.toString())
                                roleIdsArry.add(it.id!!)
                            }
                            var adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, rolesArry)
                            roleSpinner.setAdapter(adapter)
                        }else{
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    }catch (e: Exception){
                        Log.d("response", "Error => " + e)
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    Log.d("response", "Volley error => " + it)
                    Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        request.retryPolicy = DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Loads all states with a GET that has no body. It then rebuilds both state lists and sets a
     * new adapter on the state spinner.
     */
    fun fetchAllStates() {
        var request = JsonObjectRequest(
                Request.Method.GET, CoreUrls.GET_STATES, null,
                Response.Listener { response ->

                    try{
                        val respData = Gson().fromJson(
                                response.toString(),
                                FetchStatesResModel::class.java
                        )
                        if(respData.statusCode.toString() == "2000"){
                            Log.d("response", "SALE TXN RESP ----- => " + respData)
                            // Clearing first keeps names and ids index-aligned and stops a second
                            // run, after OTP validation, from duplicating entries.
                            statesNameArry.clear()
                            stateIdsArry.clear()
                            respData.data.forEach{
                                statesNameArry.add(it.name.toString())
                                stateIdsArry.add(it.id!!)
                            }
                            var adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, statesNameArry)
                            stateSpinner.setAdapter(adapter)
                        }else{
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    }catch (e: Exception){
                        Log.d("response", "Error => " + e)
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    Log.d("response", "Volley error => " + it)
                    Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        request.retryPolicy = DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Posts the state id and rebuilds the city lists from the reply. The reply is parsed with the
     * states model, and only each item's name and id are read.
     */
    private fun getCitiesOfState(stateId: Number) {
        val sp = SharedPrefManager.getInstance(mContext)
        val user = sp.user

        val header = JSONObject().apply {
            put("accessToken", user.accessToken)
            put("userId", user.userId)
        }

        val payload = JSONObject().apply {
            put("id", stateId)
        }

        val requestData = JSONObject().apply {
            put("header", header)
            put("payload", payload)
        }

        var request = JsonObjectRequest(
                Request.Method.POST, CoreUrls.GET_CITIES, requestData,
                Response.Listener { response ->

                    try{
                        val respData = Gson().fromJson(
                                response.toString(),
                                FetchStatesResModel::class.java
                        )
                        // Clearing before adding keeps the city lists aligned with the new
                        // adapter. A position picked afterwards therefore maps to a city of the
                        // newly chosen state.
                        if(respData.statusCode.toString() == "2000"){
                            cityNameArry.clear()
                            cityIdsArry.clear()
                            respData.data.forEach{
                                cityNameArry.add(it.name.toString())
                                cityIdsArry.add(it.id!!)
                            }
                            var adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, cityNameArry)
                            citySpinner.setAdapter(adapter)
                        }else{
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    }catch (e: Exception){
                        Log.d("response", "Error => " + e)
                        Toast.makeText(mContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    Log.d("response", "Volley error => " + it)
                    Toast.makeText(mContext, it.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        request.retryPolicy = DefaultRetryPolicy(
                MyConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(mContext).addToRequestQueue(request)
    }

    /**
     * Builds the final body from the validated transaction id and every business field. It sends
     * the body through SubmitBusinessEntityDtlsRequest, which receives this fragment along with
     * the body, method, URL and both listeners.
     */
    @Throws(JSONException::class)
    private fun submitBusinessEntityDtls(txnId: String) {
        val sp = SharedPrefManager.getInstance(mContext)
        val user = sp.user

        val header = JSONObject().apply {
            put("accessToken", user.accessToken)
            put("userId", user.userId)
        }

        var payload = JSONObject().apply {
            put("txnId", txnId)
            put("businessType", businessTypeId)
            put("serviceType", serviceTypeId)
            // Text values are put straight from their views, and the PAN comes from the field
            // filled in the first section.
            put("panNo", pan.text)
            put("gstNo", gstNo.text)
            put("kycType", kycDocTypeId)
            put("businessStartDate", businessStartDate.text)
            put("coi", cin.text)
            put("tradeName", tradeName.text)
            // userType carries the type derived from beTypeId in onCreateView, and country is
            // always sent as 1.
            put("userType", entityTypeId)
            put("state", stateId)
            put("country", 1)
            put("cityOrTown", cityId)
            put("postalCode", pincode.text)
            put("addressOne", addrOne.text)
            put("addressTwo", addrTwo.text)
            // stackIds is always sent as an empty list, and assetId carries the chosen role id.
            put("stackIds", arrayListOf<Number>())
            put("assetId", selectedRoleId)
        }

        val requestData = JSONObject().apply {
            put("header", header)
            put("payload", payload)
        }

        val multipartRequest = SubmitBusinessEntityDtlsRequest(this, requestData, Request.Method.POST, CoreUrls.CORPORATE_VERIFY_ADD_USER_REQUESTED_INFO,
            SubmitBusinessEntityDtlsResponseListener, SubmitBusinessEntityDtlsErrorListener)

        multipartRequest.retryPolicy = DefaultRetryPolicy(
            MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Unlike the other calls, this request goes on a newly created queue instead of the
        // VolleySingleton queue.
        Volley.newRequestQueue(mContext).add(multipartRequest)
    }

    /**
     * Encodes a bitmap as PNG bytes held in memory.
     */
    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so Bitmap.compress ignores the quality value 80 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Checks the business section in a fixed order and stops at the first failure with its toast.
     * Spinner ids must be non-null, all three images must be present, and text fields must be
     * non-empty after trimming.
     */
    fun validateBusinessDtls(): Boolean {
        if(businessTypeId == null){
            Toast.makeText(context, "Select business type", Toast.LENGTH_SHORT).show()
            return false
        }
        if(gstNo.text.trim().length == 0){
            Toast.makeText(context, "Gst no is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(kycDocTypeId == null){
            Toast.makeText(context, "Select Document Type", Toast.LENGTH_SHORT).show()
            return false
        }
        if(panBitmapData == null){
            Toast.makeText(context, "Select Pan Doc", Toast.LENGTH_SHORT).show()
            return false
        }
        if(gstBitmapData == null){
            Toast.makeText(context, "Select Gst Doc", Toast.LENGTH_SHORT).show()
            return false
        }
        if(entityBitmapData == null){
            Toast.makeText(context, "Select Entity Doc", Toast.LENGTH_SHORT).show()
            return false
        }
        if(businessStartDate.text.trim().length == 0){
            Toast.makeText(context, "Business Start Date is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(cin.text.trim().length == 0){
            Toast.makeText(context, "CIN is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(serviceTypeId == null){
            Toast.makeText(context, "Service type is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(tradeName.text.trim().length == 0){
            Toast.makeText(context, "Trade name is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(selectedRoleId == null){
            Toast.makeText(context, "Select Role", Toast.LENGTH_SHORT).show()
            return false
        }
        if(addrOne.text.trim().length == 0){
            Toast.makeText(context, "Address One is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(addrTwo.text.trim().length == 0){
            Toast.makeText(context, "Address Two is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(stateId == null){
            Toast.makeText(context, "State is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(cityId == null){
            Toast.makeText(context, "City is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        if(pincode.text.trim().length == 0){
            Toast.makeText(context, "Pincode is empty", Toast.LENGTH_SHORT).show()
            return false
        }
        // Reaching here means every checked value is present. The GST number, start date and
        // pincode are checked only for emptiness, never for format.
        return true
    }

}
