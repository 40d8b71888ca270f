// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

class BusinessEntity(
    val id: Long, val beTypeId: Int, var name: String, val parentId: Long?,
    var panNo: String, var gstNo: String?, var walletBalance: BigDecimal,
)

class AppUser(
    val id: Long, val beId: Long, var mobile: String, var password: String,
    var firstName: String, var lastName: String, var email: String,
) {
    val fullName get() = "$firstName $lastName"
}

class LoginChallenge(val loginToken: String, val userId: Long, val otp: String)

class PasswordReset(val txnId: String, val userId: Long, val otp: String)

class SignupRequest(
    val id: Long, val firstName: String, val lastName: String, val email: String, val mobile: String,
    val panNo: String, val createdOn: LocalDateTime, var status: String = "pending",
)

class Message(val id: Long, val kind: String, val userId: Long, val fields: Map<String, String>, val createdOn: LocalDateTime)

class Card(
    val id: Long, val beId: Long, val cardCategory: Int, var cardType: Int, var amount: BigDecimal,
    var status: Int, val createdOn: LocalDateTime,
)

class WalletTxn(
    val id: Long, val transId: String, val beId: Long, val openingBalance: BigDecimal, val amount: BigDecimal,
    val closingBalance: BigDecimal, val transType: String, val transStatus: Int, val description: String,
    val transServiceType: String, val createdBy: Long, val createdOn: LocalDateTime,
)

const val GIFT_CARD = 1
const val GPR_CARD = 2

val ENTITY_TYPES = mapOf(1 to "Super Admin", 2 to "Admin", 3 to "Super Distributor", 4 to "Distributor", 5 to "Retailer")

val SERVER_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)

fun money(value: BigDecimal): BigDecimal = value.setScale(2, RoundingMode.HALF_UP)

fun percent(part: Number, whole: Number): BigDecimal {
    val divisor = BigDecimal(whole.toString())
    if (divisor.signum() == 0) return BigDecimal.ZERO.setScale(2)
    return BigDecimal(part.toString()).multiply(BigDecimal(100)).divide(divisor, 2, RoundingMode.HALF_UP)
}

class State {
    val entities = mutableListOf<BusinessEntity>()
    val users = mutableListOf<AppUser>()
    val loginChallenges = mutableMapOf<String, LoginChallenge>()
    val sessions = mutableMapOf<String, Long>()
    val resets = mutableMapOf<String, PasswordReset>()
    val signupRequests = mutableListOf<SignupRequest>()
    val messages = mutableListOf<Message>()
    val cards = mutableListOf<Card>()
    val walletTxns = mutableListOf<WalletTxn>()
    private val counters = mutableMapOf<String, Long>()
    private val random = SecureRandom()

    init {
        entities += BusinessEntity(
            nextId("entity"), 1, "Fenlavia Super Admin", null, "AAACF1234K", "27AAACF1234K1Z5", BigDecimal("100000.00"),
        )
        users += AppUser(nextId("user"), 1, "9999999999", "Admin@123", "Super", "Admin", "admin@example.com")
    }

    fun nextId(kind: String): Long = counters.merge(kind, 1L, Long::plus)!!

    fun newToken(): String = UUID.randomUUID().toString()

    fun newOtp(): String = (100000 + random.nextInt(900000)).toString()

    fun user(id: Long) = users.find { it.id == id }

    fun entity(id: Long) = entities.find { it.id == id }

    fun userByMobile(mobile: String) = users.find { it.mobile == mobile }

    fun subtree(beId: Long): Set<Long> {
        val ids = mutableSetOf(beId)
        var frontier = setOf(beId)
        while (frontier.isNotEmpty()) {
            frontier = entities.filter { it.parentId in frontier && ids.add(it.id) }.map { it.id }.toSet()
        }
        return ids
    }

    fun newLoginChallenge(userId: Long) = LoginChallenge(newToken(), userId, newOtp()).also { loginChallenges[it.loginToken] = it }

    fun newReset(userId: Long) = PasswordReset(newToken(), userId, newOtp()).also { resets[it.txnId] = it }

    fun caller(request: JsonObject): AppUser {
        val header = request.child("header")
        val token = header?.text("accessToken") ?: request.text("accessToken")
        val user = token?.let { sessions[it] }?.let { user(it) } ?: fail("4010", "Session expired, please log in again")
        val claimed = header?.text("userId") ?: header?.child("requestByUser")?.text("userId")
            ?: request.child("requestByUser")?.text("userId") ?: request.text("userId")
        if (claimed != null && claimed != user.id.toString()) fail("4003", "Access denied")
        return user
    }
}
