/*
 * Carries nullable name, email and mobile strings; a no-argument construction leaves them null.
 */
package com.fenlavia.matmapp.models

data class FetchBELoggedInUserDtlsRespModel (
    var name: String? = null,

    var email: String? = null,

    var mobile: String? = null
)
