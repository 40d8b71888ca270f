/*
 * Holds one business entity's identity, tax, KYC, wallet, asset and product commission details;
 * every property is nullable and defaults to null except productCommDetails, which callers must
 * always supply, even if only as null.
 */
package com.fenlavia.matmapp.models

/**
 * As a data class, equals, hashCode and copy cover all constructor properties, and since each is a
 * var, changing one alters the hash.
 */
data class GetSpecificBusinessEntityDetailsPayload(
    var id: Number? = null,
    var beId: String? = null,
    var name: String? = null,
    var parentEntityName: String? = null,
    var panNo: String? = null,
    var address: String? = null,
    var postalCode: Number? = null,
    var country: String? = null,
    var gstNo: String? = null,
    var panDoc: String? = null,
    var gstDoc: String? = null,
    var kycType: String? = null,
    var kycDoc: String? = null,
    var entityType: String? = null,
    var businessDate: String? = null,
    var coi: String? = null,
    var businessType: String? = null,
    var walletBalance: Double? = null,
    var walletStatus: Number? = null,
    var contactUser: Double? = null,
    var loggedinUser: Double? = null,
    var addressTwo: String? = null,
    var city: String? = null,
    var state: String? = null,
    var status: Number? = null,
    var assetId: Number? = null,
    var assetName: String? = null,
    var assetBeMappingId: Number? = null,
    var prodDmrCommRule: String? = null,
    var productCommDetails: List<ProductCommissionDetailsModel>?,

)
