/*
 * Holds the mATM fetch endpoints for all transactions, sales, balance inquiries, cash withdrawals
 * and transaction details. MATM_FETCH_ALL_TRANS has the same value as the constant of that name in
 * URLs.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object MAtmProductUrls {

    private const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val MATM_FETCH_ALL_TRANS = "${ROOT_URL}matm/trans/all"

    const val MATM_FETCH_SALE_TRANSACTIONS = "${ROOT_URL}matm/fetch/sales"

    const val MATM_FETCH_BALANCE_INQUIRY_TRANSACTIONS = "${ROOT_URL}matm/fetch/balance/inquaries"

    const val MATM_FETCH_CASH_WITHDRAWALS_TRANSACTIONS = "${ROOT_URL}matm/fetch/balance/withdrawals"

    const val MATM_FETCH_TRANSACTION_DETAILS = "${ROOT_URL}matm/fetch/details"


}
