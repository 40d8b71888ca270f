/*
 * Nests the login request and reply shapes inside an outer class that holds no state of its own.
 */
package com.fenlavia.matmapp.models

import java.util.Date

class AuthModel {

    data class AuthRequest(
        var username: String? = "",
        var password: String? = "",
        var loginType: Number? = 1
    )

    data class AuthRep(
        var statusCode: Number?,
        var message: String?,
        var data: Number?
    )

    /**
     * Constructing this with no arguments gives a null time, an empty token and -1 for the OTP.
     */
    data class AuthRepPayload(
        var timeStamp: Date? = null,
        var loginToken: String? = "",
        var verificationOtp: Number? = -1
    )


}
