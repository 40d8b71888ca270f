/*
 * Holds the prepaid card endpoints on the build's server root. They cover activating a single gift
 * card, listing all, GPR, lot, pending and category cards, card inquiry and balance load, and
 * handling card requests through fetch, delete, process and execute paths, plus GPR card KYC
 * processing.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object PrepaidCardProductUrls {

    private const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val CARD_SINGLE_GIFT_CARD_ACTIVATION = "${ROOT_URL}cards/create"

    const val CARD_FETCH_ALL_CARDS = "${ROOT_URL}cards/fetch/all/cards"

    const val CARD_FETCH_ALL_GPR_CARDS = "${ROOT_URL}cards/fetch/gpr/cards"

    const val CARD_INQUIRY = "${ROOT_URL}cards/card/inquiry"

    const val CARD_BALANCE_LOAD = "${ROOT_URL}cards/load/balance"

    const val CARD_FETCH_LOT_CARDS = "${ROOT_URL}cards/fetch/lot/cards"

    const val CARD_LOT_REQUESTS = "${ROOT_URL}cards/fetch/request/lots"

    const val CARD_FETCH_PENDING_CARD_REQUESTS = "${ROOT_URL}cards/pending/requests"

    const val CARD_DELETE_PENDING_CARD_REQUEST = "${ROOT_URL}cards/delete/request"

    /**
     * This constant and CARD_EXECUTE_PROCESSED_REQUEST share the cards/process prefix and differ
     * only in their last segment.
     */
    const val CARD_PROCESS_CARD_REQUEST = "${ROOT_URL}cards/process/request"

    const val CARD_FETCH_PENDING_LOT_CARDS = "${ROOT_URL}cards/fetch/pending/cards"

    const val CARD_FETCH_ALL_CAT_CARDS = "${ROOT_URL}cards/all"

    const val CARD_EXECUTE_PROCESSED_REQUEST = "${ROOT_URL}cards/process/execute"

    const val CARD_GPR_CARD_KYC_PROCESS_REQ = "${ROOT_URL}cards/kyc/process"

}
