// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal

/** A contact user being added (users/add), until users/add/details or users/add/corporate uses it. */
class UserAdd(
    val txnId: String, val byUserId: Long, val firstName: String, val lastName: String, val email: String,
    val mobile: String, val pan: String?, val assetId: Long?, val emailOtp: String, val mobileOtp: String,
    var validated: Boolean = false,
)

class Document(val fileName: String, val type: String, val bytes: ByteArray)

class EntityDetails(
    val businessType: String, val serviceType: String, val kycType: String, val businessStartDate: String, val coi: String,
    val addressOne: String, val addressTwo: String, val state: Place, val city: Place, val postalCode: Long,
    val documents: Map<String, Document>,
)

/** Product commission rules: reference data no screen creates; each entity has the first rule of each product. */
private val PRODUCT_RULES = listOf("mATM", "AEPS", "DMR", "Prepaid Cards").mapIndexed { i, product ->
    product to listOf("Standard" to "percentage", "Flat" to "flat").mapIndexed { j, (rule, type) ->
        Triple(i * 10L + j + 1, "$product $rule", type)
    }
}

private val BUSINESS_TYPES = mapOf(1 to "Company", 2 to "Partnership", 3 to "Sole Proprietorship")
private val SERVICE_TYPES = mapOf(1 to "Institution", 2 to "Corporate", 3 to "Channel Partner")
private val KYC_TYPES = mapOf(1 to "Document", 2 to "Incorporation Certificate", 3 to "Shop & Establishment Certificate", 4 to "Udyog Aadhaar")
private val MOBILE = Regex("\\d{10}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val PAN = Regex("[A-Z]{5}\\d{4}[A-Z]")

fun accsRoutes(s: State): Map<String, Handler> {
    val adds = mutableMapOf<String, UserAdd>()
    val details = mutableMapOf<Long, EntityDetails>()
    val walletStatus = mutableMapOf<Long, Int>()
    val roleMapping = mutableMapOf<Long, Long>()

    fun child(user: AppUser, id: String?): BusinessEntity {
        val entity = id?.toLongOrNull()?.let { s.entity(it) } ?: fail("4004", "Business entity not found")
        if (entity.id == user.beId || entity.id !in s.subtree(user.beId)) fail("4003", "Access denied")
        return entity
    }

    fun role(user: AppUser, id: String?): Role =
        s.roles.find { it.id.toString() == id && it.beId == user.beId } ?: fail("4004", "Role not found")

    fun validAdd(user: AppUser, txnId: String?): UserAdd {
        val add = adds[txnId]?.takeIf { it.byUserId == user.id } ?: fail("4006", "Invalid or expired transaction")
        if (!add.validated) fail("4002", "OTPs are not verified")
        if (s.userByMobile(add.mobile) != null) fail("4009", "This mobile is already registered")
        return add
    }

    fun amount(p: JsonObject): BigDecimal {
        val amount = p.text("amount")?.toBigDecimalOrNull() ?: fail("4000", "Amount is required")
        if (amount.signum() <= 0) fail("4000", "Amount must be greater than 0")
        return money(amount)
    }

    fun move(entity: BusinessEntity, amount: BigDecimal, type: String, service: String, user: AppUser) =
        s.moveWallet(entity, amount, type, "$service by ${user.fullName}", service, user.id)

    fun superAdmin(r: JsonObject): BusinessEntity {
        val entity = s.entity(s.caller(r).beId)!!
        if (entity.beTypeId != 1) fail("4003", "Only the super admin has a prefund wallet")
        return entity
    }

    return mapOf(
        "assets/add" to { r ->
            val user = s.caller(r)
            val model = r.child("roleModel") ?: fail("4000", "roleModel is required")
            val name = model.need("name", "Role name is required")
            if (s.roles.any { it.beId == user.beId && it.name.equals(name, true) }) fail("4009", "This role already exists")
            val role = Role(s.nextId("role"), user.beId, user.id, name, model.text("description") ?: "", now())
            s.roles += role
            ok(obj("id" to role.id), "Role added")
        },
        "users/add" to { r ->
            val user = s.caller(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            val mobile = p.need("mobile", "Mobile is required")
            val email = p.need("email", "Email is required")
            val pan = p.text("pan")?.uppercase()
            val assetId = p.text("assetId")
            if (!MOBILE.matches(mobile)) fail("4000", "Mobile must be 10 digits")
            if (!EMAIL.matches(email)) fail("4000", "Invalid email")
            if (pan == null && assetId == null) fail("4000", "PAN or role is required")
            if (pan != null && !PAN.matches(pan)) fail("4000", "Invalid PAN")
            if (s.userByMobile(mobile) != null) fail("4009", "This mobile is already registered")
            val add = UserAdd(
                s.newToken(), user.id, p.need("firstName", "First name is required"), p.need("lastName", "Last name is required"),
                email, mobile, pan, assetId?.let { role(user, it).id }, s.newOtp(), s.newOtp(),
            )
            adds[add.txnId] = add
            ok(obj("txnId" to add.txnId, "emailOtp" to add.emailOtp, "mobileOtp" to add.mobileOtp), "OTPs sent")
        },
        "users/validate" to { r ->
            val user = s.caller(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            val add = adds[p.text("txnId")]?.takeIf { it.byUserId == user.id } ?: fail("4006", "Invalid or expired transaction")
            if (p.text("emailOtp") != add.emailOtp || p.text("mobileOtp") != add.mobileOtp) fail("4002", "Invalid OTP")
            add.validated = true
            ok(message = "OTPs verified")
        },
        "users/add/details" to { r ->
            val data = r.text("data")?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject ?: fail("4000", "The data part is required")
            val user = s.caller(data)
            val p = data.child("payload") ?: fail("4000", "payload is required")
            val add = validAdd(user, p.text("txnId"))
            val pan = add.pan ?: fail("4000", "This transaction adds a user, not an entity")
            val parent = s.entity(user.beId)!!
            val userType = p.text("userType")?.toIntOrNull()?.takeIf { it in ENTITY_TYPES && it > parent.beTypeId }
                ?: fail("4000", "Invalid user type")
            fun pick(key: String, names: Map<Int, String>) = names[p.text(key)?.toIntOrNull()] ?: fail("4000", "Invalid $key")
            val state = s.states.find { it.id.toString() == p.text("state") } ?: fail("4000", "Invalid state")
            val city = s.cities.find { it.id.toString() == p.text("cityOrTown") && it.parentId == state.id }
                ?: fail("4000", "Invalid city")
            val docs = listOf("panDoc", "gstDoc", "entityDoc").associateWith { key ->
                r.child(key)?.let { Document(it.text("fileName") ?: key, it.text("type") ?: "", it.get("content").asString.toByteArray(Charsets.ISO_8859_1)) }
                    ?.takeIf { it.bytes.isNotEmpty() } ?: fail("4000", "$key is required")
            }
            val entityDetails = EntityDetails(
                pick("businessType", BUSINESS_TYPES), pick("serviceType", SERVICE_TYPES), pick("kycType", KYC_TYPES),
                p.need("businessStartDate", "Business start date is required"), p.need("coi", "CIN is required"),
                p.need("addressOne", "Address is required"), p.text("addressTwo") ?: "", state, city,
                p.text("postalCode")?.takeIf { it.matches(Regex("\\d{6}")) }?.toLong() ?: fail("4000", "Pincode must be 6 digits"), docs,
            )
            val entity = BusinessEntity(
                s.nextId("entity"), userType, p.need("tradeName", "Trade name is required"), parent.id, pan,
                p.need("gstNo", "GST no is required"), BigDecimal("0.00"), assetId = p.text("assetId")?.let { role(user, it).id },
            )
            s.entities += entity
            details[entity.id] = entityDetails
            entity.assetId?.let { roleMapping[entity.id] = s.nextId("roleMapping") }
            s.users += AppUser(s.nextId("user"), entity.id, add.mobile, s.newToken(), add.firstName, add.lastName, add.email)
            adds.remove(add.txnId)
            ok(obj("id" to entity.id), "Business entity created")
        },
        "users/add/corporate" to { r ->
            val user = s.caller(r)
            val add = validAdd(user, r.text("txnId"))
            val roleId = add.assetId ?: fail("4000", "Role is required")
            val created = AppUser(s.nextId("user"), user.beId, add.mobile, s.newToken(), add.firstName, add.lastName, add.email, roleId = roleId)
            s.users += created
            adds.remove(add.txnId)
            ok(obj("id" to created.id), "User created")
        },
        "users/details" to { r ->
            val user = s.caller(r)
            val e = child(user, r.text("beId"))
            val d = details[e.id]
            val comm = JsonArray().apply {
                PRODUCT_RULES.forEachIndexed { i, (product, rules) ->
                    add(obj(
                        "productId" to i + 1, "productName" to product, "assignedRuleId" to rules[0].first,
                        "assignedRuleName" to rules[0].second, "assignedcommType" to rules[0].third,
                        "productRules" to JsonArray().apply { rules.forEach { add(obj("id" to it.first, "name" to it.second)) } },
                    ))
                }
            }
            ok(obj(
                "id" to e.id, "beId" to e.id.toString(), "name" to e.name, "parentEntityName" to e.parentId?.let { s.entity(it)?.name },
                "panNo" to e.panNo, "gstNo" to e.gstNo, "entityType" to ENTITY_TYPES[e.beTypeId], "walletBalance" to money(e.walletBalance),
                "walletStatus" to (walletStatus[e.id] ?: 1), "status" to e.status, "assetId" to e.assetId,
                "assetName" to e.assetId?.let { id -> s.roles.find { it.id == id }?.name }, "assetBeMappingId" to roleMapping[e.id],
                "businessType" to d?.businessType, "kycType" to d?.kycType, "businessDate" to d?.businessStartDate, "coi" to d?.coi,
                "address" to d?.addressOne, "addressTwo" to d?.addressTwo, "city" to d?.city?.name, "state" to d?.state?.name,
                "postalCode" to d?.postalCode, "country" to "India", "panDoc" to d?.documents?.get("panDoc")?.fileName,
                "gstDoc" to d?.documents?.get("gstDoc")?.fileName, "kycDoc" to d?.documents?.get("entityDoc")?.fileName,
                "productCommDetails" to comm,
            ))
        },
        "users/update/asset" to { r ->
            val user = s.caller(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            val e = child(user, p.text("beId"))
            val role = role(user, p.text("assetId"))
            if (roleMapping[e.id]?.toString() != p.text("assetBeMappingId")) fail("4009", "The role changed meanwhile, please reload")
            e.assetId = role.id
            roleMapping[e.id] = s.nextId("roleMapping")
            ok(message = "Role changed")
        },
        "wallet/status" to { r ->
            val user = s.caller(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            val e = child(user, p.text("id"))
            walletStatus[e.id] = p.text("status")?.toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: fail("4000", "Status must be 0 or 1")
            ok(message = "Wallet status changed")
        },
        "wallet/update" to { r ->
            val user = s.caller(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            if (p.text("transType") != "cr") fail("4000", "Only credits are supported")
            val e = child(user, p.text("beId"))
            val amount = amount(p)
            val own = s.entity(user.beId)!!
            if (walletStatus[e.id] == 0) fail("4005", "The wallet of ${e.name} is inactive")
            if (amount > own.walletBalance) fail("4001", "Insufficient wallet balance")
            move(own, amount, "dr", "Wallet Transfer", user)
            move(e, amount, "cr", "Wallet Transfer", user)
            ok(message = "Balance added")
        },
        "wallet/sa/update" to { r ->
            val entity = superAdmin(r)
            val p = r.child("payload") ?: fail("4000", "payload is required")
            if (p.text("beId") != entity.id.toString()) fail("4003", "Access denied")
            if (p.text("transType") != "cr") fail("4000", "Only credits are supported")
            move(entity, amount(p), "cr", "Wallet Prefund", s.caller(r))
            ok(message = "Balance added")
        },
        "wallet/sa/trans" to { r -> walletTxns(s, superAdmin(r)) },
    )
}

/** Reads a multipart/form-data body as one JSON object: text parts as strings, file parts as {fileName, type, content}. */
fun multipartJson(body: ByteArray, boundary: String): JsonObject {
    val result = JsonObject()
    for (part in body.toString(Charsets.ISO_8859_1).split("--$boundary")) {
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        result.add(name, if (fileName == null) json(content.toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8))
            else obj("fileName" to fileName, "type" to Regex("Content-Type: *(\\S+)").find(head)?.groupValues?.get(1), "content" to content))
    }
    return result
}
