/*
 * Plain holder for a signed-in user's login state, identifiers, contact details and access token.
 */
package com.fenlavia.matmapp.models

data class User(
    var loginStatus : Boolean,
    var userId: Long,
    var mobile: String?,
    var email: String?,
    var accessToken: String?,
    var userName: String?,
    var beId: Long,
    var beTypeId: Int
)
