// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal

private const val MATM_PENDING = 0
private const val MATM_SUCCESS = 1
private const val MATM_FAIL = 3
private val MATM_MOBILE = Regex("\\d{10}")

fun matmRoutes(s: State): Map<String, Handler> = mapOf(
    "matm/init" to { r -> matmInit(s, r) },
    "matm/trans/update" to { r -> matmUpdate(s, r) },
    "matm/trans/details" to { r -> ok(matmRow(s, matmTxn(s, r))) },
    "matm/fetch/sales" to { r -> matmTxns(s, r, 1) },
    "matm/fetch/balance/inquaries" to { r -> matmTxns(s, r, 2) },
    "matm/fetch/balance/withdrawals" to { r -> matmTxns(s, r, 3) },
)

private fun matmInit(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val p = r.child("payload") ?: fail("4000", "payload is required")
    val mobile = p.need("mobileNo", "Mobile is required")
    if (!MATM_MOBILE.matches(mobile)) fail("4000", "Mobile must be 10 digits")
    val type = p.text("transactionType")?.toIntOrNull()?.takeIf { it in MATM_TYPES } ?: fail("4000", "Unknown transaction type")
    val amount = if (type == 2) BigDecimal.ZERO else p.text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        ?: fail("4000", "Amount must be a positive number")
    val txn = MatmTxn(
        s.nextId("matm"), user.beId, user.id, type, mobile, p.text("emailId") ?: "", money(amount), p.text("remark"),
        MATM_PENDING, now(),
    )
    s.matmTxns += txn
    return ok(txn.id, "Transaction initiated")
}

/** The caller's entity's transaction named by payload.id. */
private fun matmTxn(s: State, r: JsonObject): MatmTxn {
    val user = s.caller(r)
    val id = r.child("payload")?.text("id")?.toLongOrNull() ?: fail("4000", "Transaction id is required")
    val txn = s.matmTxns.find { it.id == id } ?: fail("4004", "Transaction not found")
    if (txn.beId !in s.subtree(user.beId)) fail("4003", "Access denied")
    return txn
}

private fun matmUpdate(s: State, r: JsonObject): JsonObject {
    val txn = matmTxn(s, r)
    if (txn.status != MATM_PENDING) fail("4009", "Transaction already updated")
    val p = r.child("payload")!!
    val approved = p.text("result")?.toBooleanStrictOrNull() ?: fail("4000", "Card reader result is required")
    val data = p.child("transactionData") ?: JsonObject()
    txn.readerTxnId = p.text("transactionId")
    txn.merchantId = data.text("merchantId")
    txn.billNumber = data.text("billNumber")
    txn.cardNumber = data.text("cardNumber")
    txn.cardHolderName = data.text("cardHolderName")
    txn.cardType = data.text("cardType")
    txn.balanceAmount = data.text("balanceAmount")
    txn.status = if (approved) MATM_SUCCESS else MATM_FAIL
    return ok(txn.id, p.text("reason") ?: "Transaction updated")
}
