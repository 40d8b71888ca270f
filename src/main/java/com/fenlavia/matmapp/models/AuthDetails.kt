/*
 * Holds a mutable, nullable login flag and token pair.
 */
package com.fenlavia.matmapp.models

data class AuthDetails(
    var loginStatus: Boolean?,
    var loginToken: String?
)
