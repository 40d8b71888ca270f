// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

val GET_ROUTES = setOf("index/config/states")

fun listRoutes(s: State): Map<String, Handler> = mapOf(
    "index/config/states" to { _ -> ok(rows(s.states, ::place)) },
    "index/config/cities" to { r -> cities(s, r) },
    "assets/self/all" to { r -> roles(s, r) },
    "users/be/all" to { r -> childEntities(s, r) },
    "users/corporate/all" to { r -> entityUsers(s, r) },
    "users/fetch/signup/requests" to { r -> signupRequests(s, r) { true } },
    "users/pending/be/requests" to { r -> signupRequests(s, r) { it.status == "pending" } },
    "wallet/trans" to { r -> walletTrans(s, r) },
    "wallet/chart" to { r -> walletChart(s, r) },
    "cards/pending/requests" to { r -> cardLots(s, r) { it.status == LOT_PENDING } },
    "cards/fetch/request/lots" to { r -> cardLots(s, r) { true } },
    "cards/fetch/all/cards" to { r -> cards(s, r, cardFilter(r)) },
    "cards/all" to { r -> cards(s, r, cardFilter(r)) },
    "cards/fetch/gpr/cards" to { r -> cards(s, r) { it.cardCategory == GPR_CARD } },
    "dmr/customer/be/all" to { r -> dmrCustomers(s, r) },
    "dmr/index/banks" to { r -> s.caller(r); ok(rows(s.banks) { obj("id" to it.id, "bankId" to it.id, "bankName" to it.name, "bankCode" to it.code) }) },
    "dmr/recipient/customer/all" to { r -> dmrRecipients(s, r) },
    "dmr/transaction/recipient/all" to { r -> dmrTransfers(s, r) },
    "aeps/balance/inquiries" to { r -> aepsTxns(s, r, AEPS_BALANCE) },
    "aeps/cash/withdrawals" to { r -> aepsTxns(s, r, AEPS_WITHDRAWAL) },
    "aeps/ministatements" to { r -> aepsTxns(s, r, AEPS_MINI_STATEMENT) },
    "matm/trans/all" to { r -> matmTxns(s, r) },
    "accountopen/customers" to { r -> aoCustomers(s, r) },
)

private val ISO_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
private val CHART_DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)

private fun stamp(time: LocalDateTime) = time.format(SERVER_TIME)

fun isoDate(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).format(ISO_DATE)

private fun <T> rows(items: Iterable<T>, row: (T) -> JsonObject) = JsonArray().apply { items.forEach { add(row(it)) } }

private fun place(p: Place) = obj("id" to p.id, "name" to p.name)

private fun scope(s: State, r: JsonObject) = s.subtree(s.caller(r).beId)

private fun requestedEntity(s: State, r: JsonObject, user: AppUser): BusinessEntity {
    val beId = r.text("beId")?.toLongOrNull() ?: fail("4000", "beId is required")
    val entity = s.entity(beId) ?: fail("4004", "Business entity not found")
    if (beId !in s.subtree(user.beId)) fail("4003", "Access denied")
    return entity
}

private fun cities(s: State, r: JsonObject): JsonObject {
    s.caller(r)
    val stateId = r.child("payload")?.text("id")?.toLongOrNull() ?: fail("4000", "State id is required")
    if (s.states.none { it.id == stateId }) fail("4004", "State not found")
    return ok(rows(s.cities.filter { it.parentId == stateId }, ::place))
}

private fun roles(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    return ok(rows(s.roles.filter { it.beId == user.beId }) { obj("id" to it.id, "name" to it.name, "description" to it.description) })
}

private fun childEntities(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val below = s.subtree(user.beId) - user.beId
    return ok(rows(s.entities.filter { it.id in below }) { e ->
        obj(
            "id" to e.id, "beType" to ENTITY_TYPES[e.beTypeId], "name" to e.name, "panNo" to e.panNo, "gstNo" to e.gstNo,
            "walletBalance" to money(e.walletBalance), "status" to e.status, "assetId" to e.assetId,
            "assetName" to e.assetId?.let { id -> s.roles.find { it.id == id }?.name }, "createdOn" to stamp(e.createdOn),
        )
    })
}

private fun entityUsers(s: State, r: JsonObject): JsonObject {
    val entity = requestedEntity(s, r, s.caller(r))
    val members = s.users.filter { it.beId == entity.id }
    val contactId = members.minOfOrNull { it.id }
    return ok(rows(members) { u ->
        obj(
            "id" to u.id, "firstName" to u.firstName, "lastName" to u.lastName, "email" to u.email,
            "mobile" to u.mobile.toLongOrNull(), "status" to u.status, "roleId" to u.roleId,
            "roleName" to u.roleId?.let { id -> s.roles.find { it.id == id }?.name }, "isContactUser" to (u.id == contactId),
        )
    })
}

private fun signupRequests(s: State, r: JsonObject, keep: (SignupRequest) -> Boolean): JsonObject {
    s.caller(r)
    return ok(rows(s.signupRequests.filter(keep).sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "firstName" to it.firstName, "lastName" to it.lastName, "email" to it.email,
            "mobile" to it.mobile.toLongOrNull(), "panNo" to it.panNo, "createdOn" to isoDate(it.createdOn),
        )
    })
}

private fun walletTrans(s: State, r: JsonObject) = walletTxns(s, requestedEntity(s, r, s.caller(r)))

fun walletTxns(s: State, entity: BusinessEntity): JsonObject {
    return ok(rows(s.walletTxns.filter { it.beId == entity.id }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "transId" to it.transId, "openingBalance" to money(it.openingBalance), "amount" to money(it.amount),
            "closingBalance" to money(it.closingBalance), "transType" to it.transType, "transStatus" to it.transStatus,
            "description" to it.description, "transServiceType" to it.transServiceType, "createdBy" to it.createdBy,
            "createdOn" to stamp(it.createdOn),
        )
    })
}

private fun walletChart(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val today = LocalDate.now()
    val days = (6L downTo 0L).map { today.minusDays(it) }
    val txns = s.walletTxns.filter { it.beId == user.beId }.groupBy { it.createdOn.toLocalDate() }
    fun series(label: String, type: String, value: (List<WalletTxn>) -> Double) = obj(
        "label" to label,
        "data" to JsonArray().apply { days.forEach { day -> add(value(txns[day].orEmpty().filter { it.transType == type })) } },
    )
    val noOfCredited = series("No Of Credits", "cr") { it.size.toDouble() }
    val noOfDebited = series("No Of Debits", "dr") { it.size.toDouble() }
    val amtCredited = series("Amount Credited", "cr") { list -> money(list.sumOf { it.amount }).toDouble() }
    val amtDebited = series("Amount Debited", "dr") { list -> money(list.sumOf { it.amount }).toDouble() }
    return ok(obj(
        "chartLabels" to JsonArray().apply { days.forEach { add(it.format(CHART_DAY)) } },
        "chartData" to JsonArray().apply { listOf(noOfCredited, noOfDebited, amtCredited, amtDebited).forEach(::add) },
        "noOfCredited" to noOfCredited, "noOfDebited" to noOfDebited, "amtCredited" to amtCredited, "amtDebited" to amtDebited,
    ))
}

private fun cardLots(s: State, r: JsonObject, keep: (CardLot) -> Boolean): JsonObject {
    val scope = scope(s, r)
    return ok(rows(s.cardLots.filter { it.beId in scope && keep(it) }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "reqRefId" to it.reqRefId, "noOfCard" to it.noOfCard, "reqType" to it.reqType,
            "cardCategory" to CARD_CATEGORIES[it.cardCategory], "cardType" to CARD_TYPES[it.cardType],
            "status" to it.status, "createdOn" to stamp(it.createdOn),
        )
    })
}

private fun day(text: String?) = text?.let {
    try { LocalDate.parse(it) } catch (e: DateTimeParseException) { fail("4000", "Dates must be yyyy-MM-dd") }
}

private fun cardFilter(r: JsonObject): (Card) -> Boolean {
    val p = r.child("payload") ?: JsonObject()
    val category = p.text("cardCat")?.toIntOrNull()
    if (p.text("willFilter") != "true") return { category == null || it.cardCategory == category }
    val type = p.text("cardType")?.toIntOrNull()
    val status = p.text("status")?.toIntOrNull()
    val from = day(p.text("dateFrom"))
    val to = day(p.text("dateTo"))
    return { c ->
        val on = c.createdOn.toLocalDate()
        (category == null || c.cardCategory == category) && (type == null || c.cardType == type) &&
            (status == null || c.status == status) && (from == null || !on.isBefore(from)) && (to == null || !on.isAfter(to))
    }
}

fun cards(s: State, r: JsonObject, keep: (Card) -> Boolean): JsonObject {
    val scope = scope(s, r)
    return ok(rows(s.cards.filter { it.beId in scope && keep(it) }.sortedByDescending { it.id }) { c ->
        obj(
            "id" to c.id, "firstName" to c.holder?.firstName, "lastName" to c.holder?.lastName,
            "mobile" to c.holder?.mobile?.toLongOrNull(), "email" to c.holder?.email, "nameOnCard" to c.holder?.fullName,
            "cardRefNo" to c.cardRefNo, "cardNo" to c.cardNo?.toLongOrNull(),
            "maskedCardNo" to c.cardNo?.let { "XXXX XXXX XXXX ${it.takeLast(4)}" }, "amount" to money(c.amount),
            "status" to c.status, "cardType" to CARD_TYPES[c.cardType], "cardCategory" to CARD_CATEGORIES[c.cardCategory],
            "kycStatus" to c.kycStatus, "kycUpdateUrl" to c.kycUpdateUrl, "createdOn" to stamp(c.createdOn),
        )
    })
}

private fun dmrCustomers(s: State, r: JsonObject): JsonObject {
    val scope = scope(s, r)
    return ok(rows(s.dmrCustomers.filter { it.beId in scope }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "name" to it.name, "mobile" to it.mobile.toLongOrNull(), "address" to it.address, "dob" to it.dob,
            "state" to it.state, "city" to it.city, "pincode" to it.pincode.toLongOrNull(), "status" to it.status,
            "kycStatus" to it.kycStatus, "kycDesc" to it.kycDesc, "createdOn" to isoDate(it.createdOn),
        )
    })
}

private fun dmrCustomer(s: State, r: JsonObject, id: Long?): DmrCustomer {
    val customer = s.dmrCustomers.find { it.id == id } ?: fail("4004", "Customer not found")
    if (customer.beId !in scope(s, r)) fail("4003", "Access denied")
    return customer
}

private fun dmrRecipients(s: State, r: JsonObject): JsonObject {
    val customer = dmrCustomer(s, r, r.text("reqId")?.toLongOrNull())
    return ok(rows(s.dmrRecipients.filter { it.customerId == customer.id }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "name" to it.name, "mobile" to it.mobile.toLongOrNull(), "customerId" to it.customerId,
            "bank" to s.banks.find { b -> b.id == it.bankId }?.name, "accNo" to it.accNo.toLongOrNull(), "ifsc" to it.ifsc,
            "status" to it.status, "createdOn" to isoDate(it.createdOn),
        )
    })
}

private fun dmrTransfers(s: State, r: JsonObject): JsonObject {
    val recipient = s.dmrRecipients.find { it.id == r.text("reqId")?.toLongOrNull() } ?: fail("4004", "Recipient not found")
    dmrCustomer(s, r, recipient.customerId)
    return ok(rows(s.dmrTransfers.filter { it.recipientId == recipient.id }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "txnId" to it.txnId, "requestedAmount" to it.requestedAmount,
            "grossAmount" to it.requestedAmount + it.serviceCharge + it.gst, "serviceCharge" to it.serviceCharge, "gst" to it.gst,
            "remark" to it.remark, "createdOn" to isoDate(it.createdOn), "status" to it.status,
        )
    })
}

private fun aepsTxns(s: State, r: JsonObject, kind: String): JsonObject {
    val scope = scope(s, r)
    return ok(rows(s.aepsTxns.filter { it.kind == kind && it.beId in scope }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "aadhaarNo" to it.aadhaarNo.toLongOrNull(), "bank" to it.bank, "accountType" to it.accountType,
            "status" to it.status, "createdOn" to isoDate(it.createdOn),
        )
    })
}

fun matmTxns(s: State, r: JsonObject, type: Int? = null): JsonObject {
    val scope = scope(s, r)
    val txns = s.matmTxns.filter { it.beId in scope && (type == null || it.transactionType == type) }
    return ok(rows(txns.sortedByDescending { it.id }) { matmRow(s, it) })
}

fun matmRow(s: State, t: MatmTxn) = obj(
    "txnId" to t.id, "businessName" to s.entity(t.beId)?.name, "txnDate" to isoDate(t.createdOn),
    "txnStatus" to t.status, "transType" to MATM_TYPES[t.transactionType], "reqAmount" to money(t.reqAmount),
    "mobile" to t.mobile.toLongOrNull(), "email" to t.email, "merchantId" to t.merchantId, "billNumber" to t.billNumber,
    "cardNumber" to t.cardNumber, "cardHolderName" to t.cardHolderName, "cardType" to t.cardType,
    "balanceAmount" to t.balanceAmount,
)

private fun aoCustomers(s: State, r: JsonObject): JsonObject {
    val scope = scope(s, r)
    return ok(rows(s.aoCustomers.filter { it.beId in scope }.sortedByDescending { it.id }) {
        obj(
            "id" to it.id, "firstName" to it.firstName, "lastName" to it.lastName, "mobile" to it.mobile,
            "status" to it.status, "createdOn" to stamp(it.createdOn),
        )
    })
}
