/*
 * Declares two nested data classes: a response wrapper whose data list carries transaction detail
 * records with nullable fields for amounts, card, merchant and contact values.
 */
package com.fenlavia.matmapp.models

import java.util.Date

class EmeraldMAtmResponse {

    /**
     * statusCode and message default to null, but data has no default, so each construction must
     * supply the list.
     */
    data class TransRespModel(
        var statusCode: Number? = null,
        var message: String? = null,
        var data: List<TransDtlsPayloadModel>
    )

    data class TransDtlsPayloadModel(
        var txnId: Long? = null,
        var businessName: String? = null,
        var txnDate: Date? = null,
        var txnStatus: Int? = null,
        var merchantId: String? = null,
        var transType: String? = null,
        var billNumber: String? = null,
        var cardNumber: String? = null,
        var cardHolderName: String? = null,
        var cardType: String? = null,
        var balanceAmount: String? = null,
        var reqAmount: Double? = null,
        var mobile: Number? = null,
        var email: String? = null
    )
}
