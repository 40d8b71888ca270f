/*
 * Pairs a required details payload with an optional token and status code.
 */
package com.fenlavia.matmapp.models

data class GetSpecificBEDetailsRespModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: GetSpecificBEDetailsRespPayloadModel
)
