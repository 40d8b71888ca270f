// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal

private val TEN_DIGITS = Regex("\\d{10}")
private val ACCOUNT_NO = Regex("\\d{9,18}")
private val IFSC = Regex("[A-Z]{4}0[A-Z0-9]{6}")
private val CHANNELS = mapOf(1 to "IMPS", 2 to "NEFT")

/** The one rule for a transfer's charges: IMPS 1% (at least 10.00), NEFT 0.5% (at least 5.00); GST 18% of the charge. */
fun dmrCharges(amount: BigDecimal, channel: Int): Pair<BigDecimal, BigDecimal> {
    val (rate, least) = if (channel == 1) "0.01" to "10" else "0.005" to "5"
    val charge = money(amount.multiply(BigDecimal(rate)).max(BigDecimal(least)))
    return charge to money(charge.multiply(BigDecimal("0.18")))
}

fun dmrRoutes(s: State): Map<String, Handler> {
    val pendingCustomers = mutableMapOf<String, Pair<String, DmrCustomer>>()
    val verifiedRecipients = mutableMapOf<Long, DmrRecipient>()
    return mapOf(
        "dmr/customer/create" to { r -> createCustomer(s, r, pendingCustomers) },
        "dmr/customer/validate" to { r -> validateCustomer(s, r, pendingCustomers) },
        "dmr/recipient/verify" to { r -> verifyRecipient(s, r, verifiedRecipients) },
        "dmr/recipient/create" to { r -> createRecipient(s, r, verifiedRecipients) },
        "dmr/transaction/init" to { r -> initTransfer(s, r) },
    )
}

private fun payload(r: JsonObject) = r.child("payload") ?: fail("4000", "payload is required")

private fun mobileTaken(s: State, mobile: String) {
    if (s.dmrCustomers.any { it.mobile == mobile }) fail("4009", "A customer with this mobile already exists")
}

private fun createCustomer(s: State, r: JsonObject, pending: MutableMap<String, Pair<String, DmrCustomer>>): JsonObject {
    val user = s.caller(r)
    val p = payload(r)
    val name = p.need("name", "Name is required")
    val mobile = p.need("mobile", "Mobile is required")
    if (!TEN_DIGITS.matches(mobile)) fail("4000", "Mobile must be 10 digits")
    val pincode = p.need("pincode", "Pincode is required")
    if (!Regex("\\d{6}").matches(pincode)) fail("4000", "Pincode must be 6 digits")
    mobileTaken(s, mobile)
    val customer = DmrCustomer(
        s.nextId("dmrCustomer"), user.beId, user.id, name, mobile, p.need("address", "Address is required"),
        p.need("dob", "DOB is required"), p.need("state", "State is required"), p.need("city", "City is required"),
        pincode, 1, 0, null, now(),
    )
    val txnId = s.newToken()
    val otp = s.newOtp()
    pending[txnId] = otp to customer
    return ok(obj("txnId" to txnId, "otp" to otp.toLong()), "OTP sent to the customer's mobile")
}

private fun validateCustomer(s: State, r: JsonObject, pending: MutableMap<String, Pair<String, DmrCustomer>>): JsonObject {
    val user = s.caller(r)
    val p = payload(r)
    val txnId = p.need("txnId", "txnId is required")
    val (otp, customer) = pending[txnId]?.takeIf { it.second.beId == user.beId } ?: fail("4006", "Invalid or expired transaction")
    if (p.text("otp") != otp) fail("4002", "Invalid OTP")
    pending.remove(txnId)
    mobileTaken(s, customer.mobile)
    s.dmrCustomers += customer
    return ok(obj("id" to customer.id), "Customer created")
}

private fun ownCustomer(s: State, user: AppUser, id: Long?): DmrCustomer {
    val customer = s.dmrCustomers.find { it.id == id } ?: fail("4004", "Customer not found")
    if (customer.beId !in s.subtree(user.beId)) fail("4003", "Access denied")
    return customer
}

private fun recipientOf(s: State, user: AppUser, p: JsonObject): Pair<DmrRecipient, DmrCustomer> {
    val customer = ownCustomer(s, user, p.text("customerId")?.toLongOrNull())
    val name = p.need("recipientName", "Recipient name is required")
    val mobile = p.need("recipientMobile", "Recipient mobile is required")
    if (!TEN_DIGITS.matches(mobile)) fail("4000", "Mobile must be 10 digits")
    val accNo = p.need("accNumber", "Account number is required")
    if (!ACCOUNT_NO.matches(accNo)) fail("4000", "Account number must be 9 to 18 digits")
    val ifsc = p.need("ifscCode", "IFSC is required").uppercase()
    if (!IFSC.matches(ifsc)) fail("4000", "Invalid IFSC code")
    val bank = s.banks.find { it.id == p.text("bankId")?.toLongOrNull() } ?: fail("4004", "Unknown bank")
    return DmrRecipient(0, customer.id, name, mobile, bank.id, accNo, ifsc, 1, now()) to customer
}

private fun verification(s: State, id: Long, rc: DmrRecipient, customer: DmrCustomer) = obj(
    "id" to id, "name" to rc.name, "mobile" to rc.mobile, "bank" to s.banks.find { it.id == rc.bankId }?.name,
    "accNo" to rc.accNo.toLongOrNull(), "ifsc" to rc.ifsc, "customerMobile" to customer.mobile.toLongOrNull(),
)

private fun verifyRecipient(s: State, r: JsonObject, verified: MutableMap<Long, DmrRecipient>): JsonObject {
    val (recipient, customer) = recipientOf(s, s.caller(r), payload(r))
    val id = s.nextId("dmrVerification")
    verified[id] = recipient
    return ok(verification(s, id, recipient, customer), "Account verified")
}

private fun createRecipient(s: State, r: JsonObject, verified: MutableMap<Long, DmrRecipient>): JsonObject {
    val p = payload(r)
    val (given, customer) = recipientOf(s, s.caller(r), p)
    val txnId = p.need("txnId", "txnId is required").toLongOrNull()
    val checked = verified[txnId] ?: fail("4006", "Recipient is not verified")
    if (listOf(checked.customerId, checked.accNo, checked.ifsc, checked.bankId) != listOf(given.customerId, given.accNo, given.ifsc, given.bankId)) {
        fail("4000", "Recipient details differ from the verified account")
    }
    verified.remove(txnId)
    val stored = DmrRecipient(s.nextId("dmrRecipient"), customer.id, checked.name, given.mobile, checked.bankId, checked.accNo, checked.ifsc, 1, now())
    s.dmrRecipients += stored
    return ok(verification(s, stored.id, stored, customer), "Recipient added")
}

private fun initTransfer(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val p = payload(r)
    val recipient = s.dmrRecipients.find { it.id == p.text("recipientId")?.toLongOrNull() } ?: fail("4004", "Recipient not found")
    ownCustomer(s, user, recipient.customerId)
    val amount = p.text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: fail("4000", "Amount must be a positive number")
    val channel = p.text("channel")?.toIntOrNull()?.takeIf { it in CHANNELS } ?: fail("4000", "Channel must be 1 (IMPS) or 2 (NEFT)")
    val (charge, gst) = dmrCharges(amount, channel)
    val total = money(amount) + charge + gst
    val entity = s.entity(user.beId) ?: fail("4004", "Business entity not found")
    if (total > entity.walletBalance) fail("4007", "Insufficient wallet balance: ${money(total)} needed, ${money(entity.walletBalance)} available")
    val txnId = "DMR" + s.nextId("dmrTxnRef").toString().padStart(8, '0')
    s.moveWallet(entity, total, "dr", "${CHANNELS[channel]} transfer to ${recipient.name}", "DMR", user.id, txnId)
    s.dmrTransfers += DmrTransfer(s.nextId("dmrTransfer"), recipient.id, txnId, money(amount), charge, gst, p.text("remark"), 1, now())
    return ok(txnId, "Transaction successful")
}
