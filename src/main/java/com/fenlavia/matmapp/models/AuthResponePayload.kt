/*
 * Carries the login reply fields as strings, each defaulting to empty when omitted.
 */
package com.fenlavia.matmapp.models

data class AuthResponePayload(
    var loginToken: String? = "",
    var verificationOtp: String? = "",
    var email: String? = "",
    var mobile: String? = "",
    var timeStamp: String? = ""
)
