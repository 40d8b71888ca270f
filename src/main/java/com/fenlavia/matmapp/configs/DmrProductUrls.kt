/*
 * Holds the DMR endpoints for customers, recipients, banks and transactions on the build's server
 * root. They cover both the fetch lists and the create, validate, verify and init requests.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object DmrProductUrls {

    private const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val DMR_FETCH_CUSTOMERS = "${ROOT_URL}dmr/customer/be/all"

    const val DMR_FETCH_CUSTOMER_RECIPIENTS = "${ROOT_URL}dmr/recipient/customer/all"

    const val DMR_FETCH_TRANSACTIONS = "${ROOT_URL}dmr/transaction/recipient/all"

    const val DMR_CREATE_CUSTOMER_REQ = "${ROOT_URL}dmr/customer/create"

    const val DMR_VALIDATE_CUSTOMER = "${ROOT_URL}dmr/customer/validate"

    const val DMR_RECIPIENT_INQUIRY = "${ROOT_URL}dmr/recipient/verify"

    const val DMR_FETCH_ALL_BANKS = "${ROOT_URL}dmr/index/banks"

    const val DMR_CREATE_RECIPIENT = "${ROOT_URL}dmr/recipient/create"

    /**
     * Starts a transaction. Its list counterpart, DMR_FETCH_TRANSACTIONS, sits under the recipient
     * path.
     */
    const val DMR_TRANSACTION_INIT = "${ROOT_URL}dmr/transaction/init"


}
