// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

fun aepsRoutes(s: State): Map<String, Handler> = mapOf(
    "aeps/balance/inquiry" to { r ->
        val t = aepsTxn(s, r, AEPS_BALANCE)
        ok(obj(
            "aadhaarNo" to t.aadhaarNo.toLong(), "accBalance" to s.aepsBalances[t.aadhaarNo],
            "accountType" to t.accountType, "balanceType" to "Available", "balanceIndicator" to "C",
        ))
    },
    "aeps/cash/withdrawal" to { r ->
        val t = aepsTxn(s, r, AEPS_WITHDRAWAL)
        ok(obj(
            "aadhaarNo" to t.aadhaarNo, "accBalance" to s.aepsBalances[t.aadhaarNo].toString(), "txnId" to t.id.toString(),
            "withdrawalAmt" to t.amount.toString(), "fromAccount" to "${t.bank} ${t.accountType}", "totalAmt" to t.amount,
        ))
    },
    "aeps/ministatement" to { r ->
        val t = aepsTxn(s, r, AEPS_MINI_STATEMENT)
        val lines = s.aepsTxns.filter { it.aadhaarNo == t.aadhaarNo && it.amount != null }.takeLast(10).asReversed()
        ok(obj(
            "txnId" to t.id, "aadhaarNo" to t.aadhaarNo.toLong(), "createdOn" to isoDate(t.createdOn),
            "statementsData" to JsonArray().apply {
                lines.forEach { add("${it.createdOn.toLocalDate()} Cash withdrawal DR ${it.amount}") }
            },
        ))
    },
    "accountopen/create" to { r -> openAccount(s, r) },
)

/** The banks and account types the AEPS screens offer, by the ids they send. */
private val AEPS_BANKS = mapOf("1" to "Union Bank Of India")
private val AEPS_ACCOUNT_TYPES = mapOf("1" to "Unknown", "2" to "Saving")

/** What the account of an Aadhaar number holds when the stand-in first sees that number. */
private val AEPS_OPENING_BALANCE = BigDecimal("10000.00")
private const val AEPS_SUCCESS = 2

private val AADHAAR = Regex("\\d{12}")
private val MOBILE = Regex("\\d{10}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val PAN = Regex("[A-Z]{5}\\d{4}[A-Z]")
private val PINCODE = Regex("\\d{6}")

/** Checks an AEPS request, applies it to the account of its Aadhaar number and stores its transaction. */
private fun aepsTxn(s: State, r: JsonObject, kind: String): AepsTxn {
    val user = s.caller(r)
    val p = r.child("payload") ?: fail("4000", "payload is required")
    val aadhaarNo = p.need("aadhaarNo", "Aadhaar number is required")
    if (!AADHAAR.matches(aadhaarNo)) fail("4000", "Aadhaar number must be 12 digits")
    val bank = AEPS_BANKS[p.text("bankId")] ?: fail("4000", "Unknown bank")
    val accountType = AEPS_ACCOUNT_TYPES[p.text("accountType")] ?: fail("4000", "Unknown account type")
    val balance = s.aepsBalances.getOrPut(aadhaarNo) { AEPS_OPENING_BALANCE }
    val amount = if (kind != AEPS_WITHDRAWAL) null else {
        val asked = p.text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: fail("4000", "Invalid amount")
        if (asked > balance) fail("4001", "Insufficient balance: ${money(balance)} available")
        money(asked).also { s.aepsBalances[aadhaarNo] = balance - it }
    }
    val txn = AepsTxn(s.nextId("aeps"), user.beId, user.id, kind, aadhaarNo, bank, accountType, amount, AEPS_SUCCESS, now())
    s.aepsTxns += txn
    return txn
}

private val AO_FIELDS = linkedMapOf(
    "custFirstName" to "First name", "custLastName" to "Last name", "custDob" to "Date of birth", "custPincode" to "Pincode",
    "custEmail" to "Email", "custMobile" to "Mobile", "custPan" to "PAN", "custMaritalStatus" to "Marital status",
    "custIncome" to "Annual income", "custHouseOfFatherOrSpouse" to "Father or spouse", "nomineeName" to "Nominee name",
    "nomineeDob" to "Nominee date of birth", "nomineeRelationShip" to "Nominee relationship", "nomineePincode" to "Nominee pincode",
    "nomineeAddrOne" to "Nominee address line 1", "nomineeAddrTwo" to "Nominee address line 2",
    "nomineeAddrThree" to "Nominee address line 3", "nomineeState" to "Nominee state", "nomineeCity" to "Nominee city",
)

private val NOMINEE_RELATIONS = mapOf("1" to "Father", "2" to "Mother", "3" to "Brother", "4" to "Sister", "5" to "Wife")

private fun openAccount(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val p = r.child("payload") ?: fail("4000", "payload is required")
    val f = AO_FIELDS.mapValues { (key, label) -> p.need(key, "$label is required") }.toMutableMap()
    if (!MOBILE.matches(f.getValue("custMobile"))) fail("4000", "Mobile must be 10 digits")
    if (!EMAIL.matches(f.getValue("custEmail"))) fail("4000", "Invalid email")
    if (!PAN.matches(f.getValue("custPan").uppercase())) fail("4000", "Invalid PAN")
    if (!PINCODE.matches(f.getValue("custPincode")) || !PINCODE.matches(f.getValue("nomineePincode"))) {
        fail("4000", "Pincode must be 6 digits")
    }
    f["nomineeRelationShip"] = NOMINEE_RELATIONS[f["nomineeRelationShip"]] ?: fail("4000", "Unknown nominee relationship")
    val customer = AoCustomer(
        s.nextId("aoCustomer"), user.beId, user.id, f.getValue("custFirstName"), f.getValue("custLastName"),
        f.getValue("custEmail"), f.getValue("custMobile"), 0, now(), f,
    )
    s.aoCustomers += customer
    val path = "accountopen/form/${s.newToken()}"
    s.pages[path] = accountForm(customer)
    return ok(s.root + path, "Account form ready")
}

private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** The bank's account form for the customer to complete, filled with what the app sent. */
private fun accountForm(c: AoCustomer) = "<!DOCTYPE html><html><head><title>Account opening form</title></head><body>" +
    "<h1>Account opening form</h1><p>Application no. ${c.id}</p><form>" +
    c.fields.entries.joinToString("") { (key, value) ->
        "<p><label>${AO_FIELDS[key]} <input name=\"$key\" value=\"${html(value)}\" readonly></label></p>"
    } + "</form></body></html>"
