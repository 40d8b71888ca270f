/*
 * Holds the mATM init, update, list and details endpoints, plus the login and login OTP
 * verification endpoints. Its ROOT_URL is public and built from the server root.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object URLs {

    const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val MATM_INIT_TRANS = "${ROOT_URL}matm/init"

    const val MATM_UPDATE_TRANS_RESP = "${ROOT_URL}matm/trans/update"

    const val MATM_FETCH_ALL_TRANS = "${ROOT_URL}matm/trans/all"

    const val MATM_FETCH_TRANS_DETAILS = "${ROOT_URL}matm/trans/details"


    const val LOGIN = "${ROOT_URL}auth/login"

    const val LOGIN_OTP_VERIFY = "${ROOT_URL}auth/login/verify"


}
