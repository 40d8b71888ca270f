/*
 * Groups chart labels with a list of series and four separate series for credited and debited
 * counts and amounts.
 */
package com.fenlavia.matmapp.models

data class FetchWalletChartRespPayloadModel(
    var chartLabels: MutableList<String>? = null,
    var chartData: MutableList<FetchWalletChartRespDataModel>? = null,
    var noOfCredited: FetchWalletChartRespDataModel? = null,
    var noOfDebited: FetchWalletChartRespDataModel? = null,
    var amtCredited: FetchWalletChartRespDataModel? = null,
    var amtDebited: FetchWalletChartRespDataModel? = null
)
