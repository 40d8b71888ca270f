/*
 * Holds a response's access token, status code and its required data payload.
 */
package com.fenlavia.matmapp.models

data class GetSpecificBusinessEntityDetailsResp (
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: GetSpecificBusinessEntityDetailsPayload
)
