/*
 * Holds one entity's details; every field is optional and defaults to null.
 */
package com.fenlavia.matmapp.models

data class GetSpecificBEDetailsRespPayloadModel(
    var walletBalance: Double? = null,
    var name: String? = null,
    var parentEntityName: String? = null,
    var panNo: String? = null,
    var entityType: String? = null,
    var gstNo: String? = null,
    var contactUser: FetchBEContactUserDtlsRespModel? = null,
    var loggedinUser: FetchBELoggedInUserDtlsRespModel? = null
)
