/*
 * Carries nullable name, email and mobile strings, all defaulting to null.
 */
package com.fenlavia.matmapp.models

data class FetchBEContactUserDtlsRespModel (
    var name: String? = null,

    var email: String? = null,

    var mobile: String? = null
)
