/*
 * Collects the core server endpoints for signup, OTP refresh, city and state lists, user and role
 * management, wallet operations, forgotten passwords, the dashboard, contact and feedback. Each
 * one is a compile-time constant made by appending a path straight onto the build's server root
 * with no separator, so the root must end in a slash. As in URLs, ROOT_URL here is public, so
 * callers can read the root itself.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object CoreUrls {

    /**
     * Because it is const, this value and every path below are inlined into callers at compile
     * time, so pointing at a different server root takes a rebuild.
     */
    const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val GLOBAL_USER_REG_REQ = "${ROOT_URL}index/signup"


    const val FETCH_GLOBAL_USER_SIGNUP_REQS = "${ROOT_URL}users/fetch/signup/requests"


    const val RESEND_AUTH_VERIFICATION_OTP = "${ROOT_URL}auth/otp/refresh"

    const val GET_CITIES = "${ROOT_URL}index/config/cities"

    const val GET_STATES = "${ROOT_URL}index/config/states"


    const val ADD_USER_REQUEST = "${ROOT_URL}users/add"

    const val USERS_CHANGE_ASSIGNED_ASSET_OF_BE = "${ROOT_URL}users/update/asset"

    const val CORPORATE_GET_ALL_BE = "${ROOT_URL}users/be/all"

    const val USERS_GET_PENDING_BE_USER_REQUESTS = "${ROOT_URL}users/pending/be/requests"

    const val CORPORATE_VERIFY_ADD_USER_REQUESTED_INFO = "${ROOT_URL}users/add/details"


    const val VALIDATE_ADD_USER_REQUESTED_OTP = "${ROOT_URL}users/validate"


    const val CORPORATE_ADD_CORPORATE_USER_REQUEST = "${ROOT_URL}users/add/corporate"

    const val CORPORATE_GET_ALL_USERS_OF_BE = "${ROOT_URL}users/corporate/all"

    const val CORPORTE_GET_SPECIFIC_USER_DETAILS = "${ROOT_URL}users/details"


    const val GET_SELF_CREATED_ROLES = "${ROOT_URL}assets/self/all"

    const val CORPORATE_CREATAE_ASSET = "${ROOT_URL}assets/add"


    const val CORPORTE_GET_USER_PROFILE_DETAILS = "${ROOT_URL}users/a"


    const val CORPORATE_USER_WALLET_STATUS = "${ROOT_URL}wallet/status"

    const val GET_INDIVIDUAL_WALLET_TRANS_INFOS = "${ROOT_URL}wallet/trans"

    const val FETCH_WALLET_CHART_DTLS = "${ROOT_URL}wallet/chart"


    const val SUPER_ADMIN_WALLET_UPDATE = "${ROOT_URL}wallet/sa/update"

    const val FETCH_SA_WALLET_TRANS = "${ROOT_URL}wallet/sa/trans"


    const val CORPORATE_ADD_BALANCE_INTO_CHILD_USER_WALLET = "${ROOT_URL}wallet/update"

    const val FORGET_PASSWORD_REQ = "${ROOT_URL}index/forgot"

    const val FORGET_PASSWORD_OTP_VERIFY = "${ROOT_URL}index/forgot/verify"

    const val FORGET_PASSWORD_RESEND_OTP = "${ROOT_URL}index/forgot/otp/resend"

    const val FETCH_DASHBOARD_INFO = "${ROOT_URL}users/dashboard/details"

    const val CONTACT_US_REQUEST = "${ROOT_URL}index/contact"

    const val FEEDBACK_REQUEST = "${ROOT_URL}index/feedback"



}
