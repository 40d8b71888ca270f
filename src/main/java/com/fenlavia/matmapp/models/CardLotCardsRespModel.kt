/*
 * Pairs an optional token and status with a required, non-null list of payload items.
 */
package com.fenlavia.matmapp.models

data class CardLotCardsRespModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: List<CardLotCardsRespPayloadModel>,
)
