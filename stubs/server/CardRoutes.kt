// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

const val LOT_PROCESSED = 1
private const val CARD_PENDING = 0
private const val CARD_PROCESSING = 1
private const val CARD_ACTIVE = 2
private const val KYC_PENDING = 0
private const val KYC_STARTED = 1
private const val KYC_VERIFIED = 2

private val HOLDER_MOBILE = Regex("\\d{10}")
private val HOLDER_PAN = Regex("[A-Z]{5}\\d{4}[A-Z]")

class CatItem(val id: Long, val subCategoryId: Long, val name: String, val brand: String, val price: Double, val discount: Double)

private val CATALOGUE = listOf(
    CatItem(1, 1, "A4 Copier Paper (500 sheets)", "PaperOne", 320.0, 10.0),
    CatItem(2, 1, "Ball Pens (pack of 10)", "Reynolds", 100.0, 5.0),
    CatItem(3, 1, "Stapler No. 10", "Kangaro", 150.0, 0.0),
    CatItem(4, 2, "Floor Cleaner 1 L", "Lizol", 210.0, 15.0),
)

fun cardRoutes(s: State): Map<String, Handler> = mapOf(
    "cards/create" to { r -> createLot(s, r) },
    "cards/fetch/pending/cards" to { r -> lotCards(s, r) },
    "cards/fetch/lot/cards" to { r -> lotCards(s, r) },
    "cards/delete/request" to { r -> deleteLot(s, r) },
    "cards/process/request" to { r -> processLot(s, r) },
    "cards/process/execute" to { r -> executeLot(s, r) },
    "cards/kyc/process" to { r -> cardStep(s, r, "id", KYC_PENDING, "KYC can only be started for a card waiting for it") {
        it.kycStatus = KYC_STARTED
        s.pages["kyc/${it.id}"] = kycPage(it)
        it.kycUpdateUrl = "${s.root}kyc/${it.id}"
        "KYC process started"
    } },
    "cards/card/inquiry" to { r -> cardStep(s, r, "id", KYC_STARTED, "The card is not waiting for KYC verification") {
        it.kycStatus = KYC_VERIFIED
        it.status = CARD_ACTIVE
        "KYC verified, the card is active"
    } },
    "cards/load/balance" to { r -> loadBalance(s, r) },
    "admin/products/subcategory/items" to { r -> catalogueItems(s, r) },
)

/** The plain page a GPR card's kycUpdateUrl opens. */
private fun kycPage(card: Card) =
    "<html><body><h1>KYC of card ${card.cardRefNo}</h1><p>${card.holder?.fullName}, PAN ${card.panNo}</p></body></html>"

private fun payload(r: JsonObject) = r.child("payload") ?: fail("4000", "payload is required")

private fun choice(p: JsonObject, key: String, allowed: Set<Int>, message: String) =
    p.text(key)?.toIntOrNull()?.takeIf { it in allowed } ?: fail("4000", message)

private fun createLot(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val p = payload(r)
    val holder = CardHolder(
        p.need("firstName", "First name is required"), p.need("lastName", "Last name is required"),
        p.need("mobile", "Mobile is required"), p.need("email", "Email is required"),
        s.states.find { it.id.toString() == p.text("state") } ?: fail("4000", "Invalid state"),
    )
    if (!HOLDER_MOBILE.matches(holder.mobile)) fail("4000", "Mobile must be 10 digits")
    val amount = p.text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: fail("4000", "Amount must be a positive number")
    val count = choice(p, "noOfCards", (1..10).toSet(), "Number of cards must be from 1 to 10")
    val category = choice(p, "cardCategory", CARD_CATEGORIES.keys, "Unknown card category")
    val type = choice(p, "cardType", CARD_TYPES.keys, "Unknown card type")
    val pan = if (category == GPR_CARD) p.need("panNo", "PAN is required for a GPR card") else null
    if (pan != null && !HOLDER_PAN.matches(pan)) fail("4000", "Invalid PAN")
    val id = s.nextId("lot")
    s.cardLots += CardLot(id, "LOT%06d".format(id), user.beId, user.id, "Single", count, category, type, LOT_PENDING, now())
    repeat(count) {
        s.cards += Card(s.nextId("card"), user.beId, category, type, money(amount), CARD_PENDING, now(), id, holder, panNo = pan)
    }
    return ok(obj("id" to id), "Card request stored")
}

private fun lot(s: State, r: JsonObject, id: Long? = payload(r).text("id")?.toLongOrNull()): CardLot {
    val scope = s.subtree(s.caller(r).beId)
    val lot = s.cardLots.find { it.id == id } ?: fail("4004", "Card lot not found")
    if (lot.beId !in scope) fail("4003", "Access denied")
    return lot
}

private fun lotCards(s: State, r: JsonObject): JsonObject {
    val lot = lot(s, r)
    return cards(s, r) { it.lotId == lot.id }
}

private fun pendingLot(s: State, r: JsonObject, id: Long? = payload(r).text("id")?.toLongOrNull(), action: String): CardLot =
    lot(s, r, id).takeIf { it.status == LOT_PENDING } ?: fail("4009", "Only a pending lot can be $action")

private fun deleteLot(s: State, r: JsonObject): JsonObject {
    val lot = pendingLot(s, r, action = "deleted")
    s.cards.removeAll { it.lotId == lot.id }
    s.cardLots -= lot
    return ok(message = "Card request deleted")
}

private fun processLot(s: State, r: JsonObject): JsonObject {
    val lot = pendingLot(s, r, action = "processed")
    lot.processId = s.nextId("process")
    return ok(lot.processId, "Process requested")
}

/** Takes [amount] from the caller's entity's wallet, recording the debit. */
private fun debit(s: State, user: AppUser, amount: BigDecimal, description: String) {
    val entity = s.entity(user.beId)!!
    if (entity.walletBalance < amount) fail("4011", "Insufficient wallet balance")
    s.moveWallet(entity, amount, "dr", description, "CARD", user.id)
}

private fun executeLot(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val processId = payload(r).text("id")?.toLongOrNull() ?: fail("4000", "Process id is required")
    val lot = pendingLot(s, r, s.cardLots.find { it.processId == processId }?.id, "processed")
    val cards = s.cards.filter { it.lotId == lot.id }
    debit(s, user, cards.sumOf { it.amount }, "Card lot ${lot.reqRefId}")
    for (card in cards) {
        card.cardRefNo = "CRN%08d".format(card.id)
        card.cardNo = "5326%012d".format(card.id)
        card.status = if (card.cardCategory == GPR_CARD) CARD_PROCESSING else CARD_ACTIVE
    }
    lot.status = LOT_PROCESSED
    return ok(lot.id, "Card lot processed")
}

private fun card(s: State, r: JsonObject, key: String): Card {
    val scope = s.subtree(s.caller(r).beId)
    val id = payload(r).text(key)?.toLongOrNull()
    val card = s.cards.find { it.id == id } ?: fail("4004", "Card not found")
    if (card.beId !in scope) fail("4003", "Access denied")
    return card
}

/** Moves a GPR card that is processed and at KYC step [kyc] one step along. */
private fun cardStep(s: State, r: JsonObject, key: String, kyc: Int, refusal: String, step: (Card) -> String): JsonObject {
    val card = card(s, r, key)
    if (card.cardCategory != GPR_CARD || card.status != CARD_PROCESSING || card.kycStatus != kyc) fail("4009", refusal)
    return ok(obj("id" to card.id, "kycStatus" to card.kycStatus), step(card))
}

private fun loadBalance(s: State, r: JsonObject): JsonObject {
    val card = card(s, r, "cardId")
    if (card.status != CARD_ACTIVE) fail("4009", "Only an active card can be loaded")
    val amount = payload(r).text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: fail("4000", "Amount must be a positive number")
    debit(s, s.caller(r), amount, "Card load ${card.cardRefNo}")
    card.amount = money(card.amount + amount)
    return ok(obj("id" to card.id, "amount" to card.amount), "Balance loaded")
}

private fun catalogueItems(s: State, r: JsonObject): JsonObject {
    s.caller(r)
    val subCategoryId = payload(r).text("id")?.toLongOrNull() ?: fail("4000", "Subcategory id is required")
    val items = CATALOGUE.filter { it.subCategoryId == subCategoryId }.ifEmpty { fail("4004", "Subcategory not found") }
    return ok(JsonArray().apply {
        items.forEach {
            add(obj(
                "id" to it.id, "name" to it.name, "brand" to it.brand, "subCategoryId" to it.subCategoryId, "price" to it.price,
                "discount" to it.discount, "isDiscountAval" to (it.discount > 0), "offerPrice" to it.price * (100 - it.discount) / 100,
                "status" to 1,
            ))
        }
    })
}
