/*
 * Wraps a required list of state records with an optional token and status code.
 */
package com.fenlavia.matmapp.models

data class FetchStatesResModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: List<FetchStatesResPayloadModel>
)
