// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonObject

fun coreRoutes(s: State): Map<String, Handler> = mapOf(
    "auth/login" to { r -> login(s, r) },
    "auth/login/verify" to { r -> loginVerify(s, r) },
    "auth/otp/refresh" to { r -> loginOtpRefresh(s, r) },
    "users/dashboard/details" to { r -> dashboard(s, r) },
    "index/signup" to { r -> signup(s, r) },
    "index/forgot" to { r -> forgot(s, r) },
    "index/forgot/verify" to { r -> forgotVerify(s, r) },
    "index/forgot/otp/resend" to { r -> forgotResend(s, r) },
    "users/a" to { r -> profile(s, r) },
    "index/contact" to { r -> storeMessage(s, r, "contact", listOf("name", "email", "mobile", "msg")) },
    "index/feedback" to { r -> storeMessage(s, r, "feedback", listOf("name", "email", "msg", "rating")) },
)

private val MOBILE = Regex("\\d{10}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val PAN = Regex("[A-Z]{5}\\d{4}[A-Z]")

private fun challengeData(s: State, challenge: LoginChallenge): JsonObject {
    val user = s.user(challenge.userId)!!
    return obj(
        "loginToken" to challenge.loginToken,
        "mobile" to user.mobile, "email" to user.email, "timeStamp" to now().format(SERVER_TIME),
    )
}

private fun login(s: State, r: JsonObject): JsonObject {
    val mobile = r.need("mobile", "Mobile is required")
    val password = r.need("password", "Password is required")
    val user = s.userByMobile(mobile)?.takeIf { it.password == password } ?: fail("4001", "Invalid mobile or password")
    return ok(challengeData(s, s.newLoginChallenge(user.id)), "OTP sent")
}

private fun loginVerify(s: State, r: JsonObject): JsonObject {
    val token = r.need("loginToken", "Login token is required")
    val code = r.need("verificationCode", "OTP is required")
    val challenge = s.loginChallenges[token] ?: fail("4006", "Login request expired, please log in again")
    if (challenge.otp != code) fail("4002", "Invalid OTP")
    s.loginChallenges.remove(token)
    val user = s.user(challenge.userId)!!
    val entity = s.entity(user.beId)!!
    val accessToken = s.newToken()
    s.sessions[accessToken] = user.id
    val data = obj(
        "id" to user.id, "mobile" to user.mobile, "email" to user.email, "firstName" to user.firstName,
        "lastName" to user.lastName, "businessEntityId" to entity.id, "businessEntityTypeId" to entity.beTypeId,
    )
    return ok(data, "Login successful").apply { addProperty("accessToken", accessToken) }
}

private fun loginOtpRefresh(s: State, r: JsonObject): JsonObject {
    val token = r.need("loginToken", "Login token is required")
    val old = s.loginChallenges[token] ?: fail("4006", "Login request expired, please log in again")
    val user = s.user(old.userId)!!
    r.text("mobile")?.let { if (it != user.mobile) fail("4001", "Mobile does not match this login") }
    s.loginChallenges.remove(token)
    return ok(challengeData(s, s.newLoginChallenge(user.id)), "OTP sent")
}

private fun dashboard(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val entity = s.entity(user.beId)!!
    val scope = s.subtree(entity.id)
    val children = s.entities.count { it.parentId == entity.id }
    val supportUsers = s.users.count { it.beId == entity.id && it.id != user.id }
    val pending = s.signupRequests.count { it.status == "pending" }
    val walletTxns = s.walletTxns.count { it.beId in scope }
    val cards = s.cards.filter { it.beId in scope }
    val giftCards = cards.filter { it.cardCategory == GIFT_CARD }
    val gprCards = cards.filter { it.cardCategory == GPR_CARD }
    val allCardAmount = s.cards.sumOf { it.amount }
    val giftAmount = giftCards.sumOf { it.amount }
    val gprAmount = gprCards.sumOf { it.amount }
    return ok(obj(
        "walletBalance" to money(entity.walletBalance),
        "childBeEntities" to children, "bePR" to percent(children, s.entities.size),
        "noOfSupportUsers" to supportUsers, "userPR" to percent(supportUsers, s.users.size),
        "pendingBeRequests" to pending, "pendingBEPR" to percent(pending, s.signupRequests.size),
        "noOfWalletTrans" to walletTxns, "walletTransPR" to percent(walletTxns, s.walletTxns.size),
        "noOfGcCards" to giftCards.size, "noOfGcCardsPR" to percent(giftCards.size, s.cards.size),
        "noOfGPRCards" to gprCards.size, "noOfGPRCardsPR" to percent(gprCards.size, s.cards.size),
        "giftCardAmtUsed" to money(giftAmount), "giftCardAmtUsedPR" to percent(giftAmount, allCardAmount),
        "gprCardAmtUsed" to money(gprAmount), "gprCardAmtUsedPR" to percent(gprAmount, allCardAmount),
    ))
}

private fun signup(s: State, r: JsonObject): JsonObject {
    val firstName = r.need("firstName", "First name is required")
    val lastName = r.need("lastName", "Last name is required")
    val email = r.need("email", "Email is required")
    val mobile = r.need("mobile", "Mobile is required")
    val pan = r.need("pan", "PAN is required").uppercase()
    if (!MOBILE.matches(mobile)) fail("4000", "Mobile must be 10 digits")
    if (!EMAIL.matches(email)) fail("4000", "Invalid email")
    if (!PAN.matches(pan)) fail("4000", "Invalid PAN")
    if (s.userByMobile(mobile) != null) fail("4009", "This mobile is already registered")
    if (s.signupRequests.any { it.mobile == mobile && it.status == "pending" }) {
        fail("4009", "A sign-up request for this mobile is already pending")
    }
    val request = SignupRequest(s.nextId("signup"), firstName, lastName, email, mobile, pan, now())
    s.signupRequests += request
    return ok(obj("id" to request.id), "Sign-up request received")
}

private fun forgot(s: State, r: JsonObject): JsonObject {
    val mobile = r.need("mobile", "Mobile is required")
    val user = s.userByMobile(mobile) ?: fail("4004", "No account found for this mobile")
    s.resets.values.removeIf { it.userId == user.id }
    val reset = s.newReset(user.id)
    return ok(obj("txnId" to reset.txnId), "OTP sent")
}

private fun forgotVerify(s: State, r: JsonObject): JsonObject {
    val txnId = r.need("txnId", "Transaction id is required")
    val otp = r.need("otp", "OTP is required")
    val password = r.need("password", "Password is required")
    val confirm = r.need("confirmPassword", "Confirm password is required")
    if (password != confirm) fail("4000", "Password and confirm password do not match")
    val reset = s.resets[txnId] ?: fail("4006", "Invalid or expired transaction")
    if (reset.otp != otp) fail("4002", "Invalid OTP")
    s.resets.remove(txnId)
    s.user(reset.userId)!!.password = password
    return ok(message = "Password changed")
}

private fun forgotResend(s: State, r: JsonObject): JsonObject {
    val txnId = r.need("txnId", "Transaction id is required")
    val old = s.resets.remove(txnId) ?: fail("4006", "Invalid or expired transaction")
    val reset = s.newReset(old.userId)
    return ok(obj("txnId" to reset.txnId), "OTP sent")
}

private fun person(user: AppUser) = obj("name" to user.fullName, "email" to user.email, "mobile" to user.mobile)

private fun profile(s: State, r: JsonObject): JsonObject {
    val user = s.caller(r)
    val beId = r.text("beId")?.toLongOrNull() ?: fail("4000", "beId is required")
    val entity = s.entity(beId) ?: fail("4004", "Business entity not found")
    if (beId !in s.subtree(user.beId)) fail("4003", "Access denied")
    val contact = s.users.filter { it.beId == entity.id }.minByOrNull { it.id }
    return ok(obj(
        "id" to entity.id, "name" to entity.name, "walletBalance" to money(entity.walletBalance),
        "parentEntityName" to (entity.parentId?.let { s.entity(it)?.name } ?: "—"),
        "entityType" to (ENTITY_TYPES[entity.beTypeId] ?: "Type ${entity.beTypeId}"),
        "panNo" to entity.panNo, "gstNo" to entity.gstNo,
        "contactUser" to contact?.let { person(it) }, "loggedinUser" to person(user),
    ))
}

private fun storeMessage(s: State, r: JsonObject, kind: String, keys: List<String>): JsonObject {
    val user = s.caller(r)
    val payload = r.child("payload") ?: fail("4000", "payload is required")
    val fields = keys.associateWith { payload.need(it, "${it.replaceFirstChar(Char::uppercase)} is required") }
    fields["mobile"]?.let { if (!MOBILE.matches(it)) fail("4000", "Mobile must be 10 digits") }
    if (!EMAIL.matches(fields.getValue("email"))) fail("4000", "Invalid email")
    fields["rating"]?.let {
        val rating = it.toDoubleOrNull()
        if (rating == null || rating < 0 || rating > 5) fail("4000", "Rating must be between 0 and 5")
    }
    val message = Message(s.nextId("message"), kind, user.id, fields, now())
    s.messages += message
    return ok(obj("id" to message.id), "Thank you, we received your message")
}
