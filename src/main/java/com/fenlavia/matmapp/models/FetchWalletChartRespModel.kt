/*
 * Wraps a wallet chart payload with an optional access token and status code.
 */
package com.fenlavia.matmapp.models

data class FetchWalletChartRespModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: FetchWalletChartRespPayloadModel? = null
)
