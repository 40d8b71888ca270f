/*
 * Holds plain data classes for customer, transaction, recipient, bank and recipient-verification
 * responses. Six wrapper classes each pair an accessToken and statusCode with a data field that
 * holds either one payload object or a list of them. The classes hold no logic and share no state,
 * so they can be built and copied in any order.
 */
package com.fenlavia.matmapp.models

import java.util.Date

/**
 * DmrModel has no members of its own, and its nested classes are not inner, so they are created as
 * DmrModel.X(...) without an instance of DmrModel.
 */
class DmrModel {
    /* -------------------- customer details model -------------------- */
    data class GetCustomerResponseModel(
        var accessToken:String?=null,
        var statusCode: Number?=null,
        var data: MutableList<GetCustomerResponsePayloadModel>
    )

    /**
     * Every field has a null default except createdOn, which is a non-null Date, so any
     * construction must supply it.
     */
    data class GetCustomerResponsePayloadModel(
        var id: Number?=null,
        var name: String?=null,
        var mobile: Number?=null,
        var address: String?=null,
        var dob: String?=null,
        var state: String?=null,
        var city: String?=null,
        var pincode: Number?=null,
        var status: Number?=null,
        var kycStatus: Number?=null,
        var kycDesc: String?=null,
        var createdOn: Date

    )

    /* ---------------------- transaction model ---------------------------*/
    data class TransactionsRespModel(
        var accessToken: String?=null,
        var statusCode: Number?=null,
        var data: MutableList<TransactionsRespPayloadModel>
    )

    /**
     * Unlike the customer and recipient payloads, createdOn is nullable here, so readers must
     * handle a missing timestamp.
     */
    data class TransactionsRespPayloadModel(
        var id : Number?=null,
        var txnId : String?=null,
        var requestedAmount : Double?=null,
        var grossAmount : Double?=null,
        var serviceCharge : Double?=null,
        var gst : Double?=null,
        var remark : String?=null,
        var createdOn : Date?=null,
        var status : Number?=null
    )

    /* ------------------ recipents model --------------------------- */
    data class CustomerReceipantsRespModel(
        var accessToken: String?=null,
        var statusCode: Number?=null,
        var data: MutableList<CustomerReceipantsRespPayloadModel>
    )

    /**
     * createdOn is required and non-null; accNo is typed as Number, so callers convert it before
     * treating it as an integer.
     */
    data class CustomerReceipantsRespPayloadModel(
        var id:Number?=null,
        var name:String?=null,
        var mobile: Number?=null,
        var customerId:Number?=null,
        var bank:String?=null,
        var accNo:Number?=null,
        var ifsc:String?=null,
        var status:Number?=null,
        var createdOn: Date
    )

    /* ---------------- dmr create customer model ---------------- */
    data class DmrCreateCustomerResModel(
        var accessToken: String?=null,
        var statusCode: Number?=null,
        var data: DmrCreateCustomerResPayloadModel
    )

    /**
     * Both fields default to null, so code that reads txnId or otp must check for null first.
     */
    data class DmrCreateCustomerResPayloadModel(
        var txnId: String?=null,
        var otp: Number?=null
    )

    /* --------------------- all banks model ---------------- */
    data class GetAllBanksRespModel(
        var accessToken: String?=null,
        var statusCode: Number?=null,
        var data: MutableList<GetBankDeatilsRespPayloadModel>
    )

    /**
     * The three availability fields are Strings rather than Booleans, so callers compare their
     * text values themselves.
     */
    data class GetBankDeatilsRespPayloadModel(
        var id:Number?=null,
        var bankId:Number?=null,
        var bankName:String?=null,
        var bankCode:Number?=null,
        var impsAvailability:String?=null,
        var neftAvailability:String?=null,
        var account_varification_availability:String?=null
    )


    /* --------------------- get recipient verification details model ---------------- */
    data class GetRecipientVerificationDetails(
        var accessToken: String?=null,
        var statusCode: Number?=null,
        var data: GetRecipientVerificationDetailsData
    )

    /**
     * mobile is a String here while customerMobile is a Number, unlike the other payloads, where
     * mobile is a Number.
     */
    data class GetRecipientVerificationDetailsData(
        var id:Number?=null,
        var name:String?=null,
        var mobile: String?=null,
        var bank:String?=null,
        var accNo:Number?=null,
        var ifsc:String?=null,
        var customerMobile: Number?=null,
    )

}
