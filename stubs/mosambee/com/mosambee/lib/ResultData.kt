// Stand-in for the card-reader SDK (com.mosambee.lib), which is a device: the members the app calls.
package com.mosambee.lib

/** What the reader answers: transactionData is the transaction's details as JSON text. */
class ResultData(
    val result: Boolean?,
    val reason: String?,
    val reasonCode: String?,
    val transactionId: String?,
    val transactionData: String?
)
