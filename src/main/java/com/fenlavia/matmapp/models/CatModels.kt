/*
 * Nests the response types inside CatModels; the outer response wraps a list of item payloads
 * alongside a token and a status code.
 */
package com.fenlavia.matmapp.models

import java.util.Date

class CatModels{
/**
 * Only data lacks a default, so constructing this requires passing the list, which may be empty.
 */
data class CatItemsRespModel(
    var accessToken: String?        = null,
    var statusCode: Number?         = null,
    var data: List<CatItemsRespPayloadModel>
)

/**
 * Every field defaults to null; createdOn is typed as a Date.
 */
data class CatItemsRespPayloadModel(
    var id: Number?                 = null,
    var name: String?               = null,
    var description: String?        = null,
    var subCategoryId: Number?      = null,
    var categoryId: Number?         = null,
    var weight: Double?                 = null,
    var unit: String?               = null,
    var categoryToPubcategoryPath: String? = null,
    var price: Double?              = null,
    var status: Number?             = null,
    var discount: Double?           = null,
    var brand: String?              = null,
    var isDiscountAval: Boolean?    = null,
    var offerPrice: Double?         = null,
    var createdOn: Date?            = null
)
}
