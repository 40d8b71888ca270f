/*
 * Holds one card-lot record as a mutable data class whose equality, hashing and copy behaviour
 * come from its eleven properties.
 */
package com.fenlavia.matmapp.models

/**
 * Every property defaults to null, so an instance can be built with no arguments.
 */
data class CardLotsRespPayloadModel(
    var id: Number?                 = null,
    var reqRefId: String?           = null,
    var noOfCard: Number?           = null,
    var requestType: String?        = null,
    var cardCategories: String?     = null,
    var cardTypes: String?          = null,
    var status: Number?             = null,
    var createdOn: String?          = null,
    var reqType: String?            = null,
    var cardCategory: String?       = null,
    var cardType: String?           = null

)
