/*
 * Groups the reply shapes the app reads as nested data classes. Most replies share accessToken and
 * statusCode around a data payload whose type varies: Any, a nested payload class, a list, a
 * String or a Long id. Every field has a default, so each class can also be built with no
 * arguments.
 */
package com.fenlavia.matmapp.models

/**
 * Holds no state; it only gives the reply classes a common namespace.
 */
class RespModel {

    /**
     * data is Any?, so its shape is left to whoever reads it, while statusCode and message keep
     * fixed types.
     */
    data class GlobalRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var message: String? = null,
        var data: Any? = null
    )

    /**
     * The dashboard reply, whose data holds the counters of FetchDashboardInfoRespPayloadModel.
     */
    data class FetchDashboardInfoRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var message: String? = null,
        var data: FetchDashboardInfoRespPayloadModel? = null
    )

    data class FetchDashboardInfoRespPayloadModel(
        var walletBalance: Double? = null,
        var childBeEntities: Number? = null,
        var bePR: Number? = null,
        var noOfSupportUsers: Number? = null,
        var userPR: Number? = null,
        var pendingBeRequests: Number? = null,
        var pendingBEPR: Number? = null,
        var noOfWalletTrans: Number? = null,
        var walletTransPR: Number? = null,
        var noOfGcCards: Number? = null,
        var noOfGcCardsPR: Number? = null,
        var noOfGPRCards: Number? = null,
        var noOfGPRCardsPR: Number? = null,
        var giftCardAmtUsed: Number? = null,
        var giftCardAmtUsedPR: Number? = null,
        var gprCardAmtUsed: Number? = null,
        var gprCardAmtUsedPR: Number? = null
    )

    /** The reply of matm/init and matm/trans/update: data is the transaction request id. */
    data class InitTransRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var message: String? = null,
        var data: Long = 0
    )

    /** The card reader's transactionData, as it is sent on to matm/trans/update. */
    data class NsdlInitTransRespPayloadModel(
        var transType: String? = null,
        var amount: String? = null,
        var merchantId: String? = null,
        var billNumber: String? = null,
        var cardNumber: String? = null,
        var cardHolderName: String? = null,
        var cardType: String? = null,
        var balanceAmount: String? = null
    )

    /**
     * id defaults to 0 while the other fields start as null; transactionData carries the payload
     * class above.
     */
    data class NsdlInitTransRespModel(
        var id: Long = 0,
        var result: Boolean? = null,
        var reason: String? = null,
        var reasonCode: String? = null,
        var transactionId: String? = null,
        var transactionData: NsdlInitTransRespPayloadModel? = null
    )

    /**
     * data is non-null and starts as an empty TransDtlsRespPayloadModel, so a reader can reach its
     * fields without a null check, though each field may still be null.
     */
    data class TransDtlsRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var message: String? = null,
        var data: TransDtlsRespPayloadModel = TransDtlsRespPayloadModel()
    )

    /**
     * txnStatus is the only number; the card, bill and balance fields stay as Strings, as they
     * arrive.
     */
    data class TransDtlsRespPayloadModel(
        var txnId: String? = null,
        var txnDate: String? = null,
        var txnStatus: Int? = null,
        var merchantId: String? = null,
        var billNumber: String? = null,
        var cardNumber: String? = null,
        var cardHolderName: String? = null,
        var cardType: String? = null,
        var balanceAmount: String? = null
    )

    /** data is the URL where the customer goes on with the account opening. */
    data class AoCreateAccountRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: String? = null
    )

    /**
     * data is nullable, so a reader must treat a null list apart from an empty one.
     */
    data class AoFetchCustomersRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<AoFetchCustomersRespPayloadModel>? = null
    )

    /**
     * id is Number?, so it must be converted before use as an Int or Long.
     */
    data class AoFetchCustomersRespPayloadModel(
        var id: Number? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var mobile: String? = null,
        var status: Int? = null,
        var createdOn: String? = null
    )
}
