/*
 * Holds one labelled numeric series; the label and the values may both be null.
 */
package com.fenlavia.matmapp.models

data class FetchWalletChartRespDataModel(
    var label: String? = null,
    var data: MutableList<Double>? = null
)
