/*
 * Holds one catalogue endpoint for subcategory items, plus five AEPS paths with the same values as
 * those in AepsProductUrls, all appended to the build's server root.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object CatalougeProductUrls {

    private const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val CAT_FETCH_SUBCATEGORY_ITEMS = "${ROOT_URL}admin/products/subcategory/items"



    const val AEPS_BALANCE_INQUIRY_REQ = "${ROOT_URL}aeps/balance/inquiry"

    const val AEPS_CASH_WITHDRAWALS = "${ROOT_URL}aeps/cash/withdrawal"

    const val AEPS_FETCH_CASH_WITHDRAWALS = "${ROOT_URL}aeps/cash/withdrawals"


    const val AEPS_MINI_STATEMENT_REQ = "${ROOT_URL}aeps/ministatement"

    const val AEPS_FETCH_MINISTATEMENTS = "${ROOT_URL}aeps/ministatements"

}
