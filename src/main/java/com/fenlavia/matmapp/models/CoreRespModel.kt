/*
 * Groups plain, mutable data holders as nested classes of CoreRespModel, which has no state or
 * behaviour of its own. Most come in pairs: an envelope with accessToken, statusCode and data, and
 * a payload class that describes what data holds. The list envelopes carry a List of payloads,
 * AddUserResponseModel carries one payload, and GlobalResponseModel carries untyped data. Every
 * field except data defaults to null, so callers must null-check before use.
 */
package com.fenlavia.matmapp.models

/**
 * The nested classes are not inner, so code creates them as CoreRespModel.X without any
 * CoreRespModel instance.
 */
class CoreRespModel {

    /**
     * data has no default and is non-null, so it must be passed at construction. statusCode is a
     * Number, and a value held as Double 200.0 does not equal Int 200, so convert it with toInt()
     * before comparing.
     */
    data class FetchWalletTransModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<FetchWalletTransPayloadModel>
    )

    /**
     * The balance and amount fields are Doubles, so arithmetic on them carries floating-point
     * rounding. Data-class equality compares all eleven fields.
     */
    data class FetchWalletTransPayloadModel(
        var id: Number? = null,
        var transId: String? = null,
        var openingBalance: Double? = null,
        var amount: Double? = null,
        var closingBalance: Double? = null,
        var transType: String? = null,
        var transStatus: Number? = null,
        var description: String? = null,
        var transServiceType: String? = null,
        var createdBy: Number? = null,
        var createdOn: String? = null
    )

    data class GetAllBusinessEntitisModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<GetAllBusinessEntitisPayloadModel>
    )

    /**
     * The date fields are plain Strings and are not parsed here. postalCode is a Number, so any
     * leading zeros cannot be kept.
     */
    data class GetAllBusinessEntitisPayloadModel(
        var id: Number? = null,
        var beId: String? = null,
        var beHashId: String? = null,
        var beType: String? = null,
        var name: String? = null,
        var businessStartDate: String? = null,
        var coi: String? = null,
        var panNo: String? = null,
        var panDoc: String? = null,
        var gstNo: String? = null,
        var walletBalance: Double? = null,
        var gstDoc: String? = null,
        var kycType: String? = null,
        var kycDoc: String? = null,
        var serviceType: String? = null,
        var state: String? = null,
        var cityOrTown: String? = null,
        var address: String? = null,
        var postalCode: Number? = null,
        var country: String? = null,
        var status: Number? = null,
        var assetId: Number? = null,
        var assetName: String? = null,
        var createdOn: String? = null
    )

    data class GetAllRolesRespModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<GetAllRolesRespPayloadModel>
    )

    data class GetAllRolesRespPayloadModel(
        var id: Number? = null,
        var name: String? = null,
        var description: String? = null
    )

    data class AllBEUsersResponseModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<AllBEUsersResponsePayloadModel>
    )

    /**
     * isContactUser is a Boolean?, so null is a third state distinct from false.
     */
    data class AllBEUsersResponsePayloadModel(
        var id: Number? = null,
        var userId: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var mobile: Number? = null,
        var status: Number? = null,
        var roleId: Number? = null,
        var roleName: String? = null,
        var userRoleMappingId: Number? = null,
        var isContactUser: Boolean? = null,
        var txnId: String? = null
    )

    data class FetchSignupUserReqsModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: List<FetchSignupUserReqsPayloadModel>
    )

    data class FetchSignupUserReqsPayloadModel(
        var id: Number? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var mobile: Number? = null,
        var panNo: String? = null,
        var createdOn: String? = null
    )

    /**
     * Unlike the list envelopes, data here is a single payload object, and it is still required at
     * construction.
     */
    data class AddUserResponseModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: AddUserResponsePayloadModel
    )

    /**
     * The generated toString of this data class includes both OTP strings.
     */
    data class AddUserResponsePayloadModel(
        var txnId: String? = null,
        var emailOtp: String? = null,
        var mobileOtp: String? = null
    )

    /**
     * data is Any?, so it may be null, unlike in the other envelopes, and callers must check or
     * cast its type before use.
     */
    data class GlobalResponseModel(
        var accessToken: String? = null,
        var statusCode: Number? = null,
        var data: Any?
    )


}
