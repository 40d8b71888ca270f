/*
 * Wraps a status and message around a payload that must always be supplied.
 */
package com.fenlavia.matmapp.models

data class AuthResponse(
    var statusCode: String? = "",
    var message: String? = "",
    var data: AuthResponePayload
)
