/*
 * Pairs a product with its assigned commission rule and type, plus its candidate rules, which
 * reuse the id, name and icon module type and must always be supplied.
 */
package com.fenlavia.matmapp.models

data class ProductCommissionDetailsModel (
    var productId: Number? = null,
    var productName: String? = null,
    var assignedRuleId: Number? = null,
    var assignedRuleName: String? = null,
    var assignedcommType: String? = null,
    var productRules: List<GetUserRolesModulesPayload>
)
