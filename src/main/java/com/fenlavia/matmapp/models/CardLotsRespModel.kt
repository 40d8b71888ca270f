/*
 * Pairs an optional access token and status code with a list of CardLotsRespPayloadModel entries
 * that has no default and must be non-null.
 */
package com.fenlavia.matmapp.models

data class CardLotsRespModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: List<CardLotsRespPayloadModel>
)
