/*
 * Holds one card record; every property is a nullable var that defaults to null, so an empty
 * instance can be built and its fields filled in later.
 */
package com.fenlavia.matmapp.models

import java.util.Date

/**
 * As a data class, its equals, hashCode, toString and copy cover all twenty properties.
 */
data class CardLotCardsRespPayloadModel (
    var id: Number? = null,
    var txnId: String? = null,
    var mobile: Number? = null,
    var email: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var fatherName: String? = null,
    var gender: String? = null,
    var cardRefNo: String? = null,
    var cardNo: Number? = null,
    var maskedCardNo: String? = null,
    var nameOnCard: String? = null,
    var amount: Double? = null,
    var status: Int? = null,
    var cardType: String? = null,
    var msg: String? = null,
    var cardCategory: String? = null,
    var kycStatus: Int? = null,
    var kycUpdateUrl: String? = null,
    var createdOn: String? = null
    )
