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
    var status: Int = BE_ACTIVE, var assetId: Long? = null, val createdOn: LocalDateTime = now(),
)

class AppUser(
    val id: Long, val beId: Long, var mobile: String, var password: String,
    var firstName: String, var lastName: String, var email: String,
    var status: Int = 1, var roleId: Long? = null,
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

class CardHolder(val firstName: String, val lastName: String, val mobile: String, val email: String, val state: Place) {
    val fullName get() = "$firstName $lastName"
}

class CardLot(
    val id: Long, val reqRefId: String, val beId: Long, val createdBy: Long, val reqType: String, val noOfCard: Int,
    val cardCategory: Int, val cardType: Int, var status: Int, val createdOn: LocalDateTime, var processId: Long? = null,
)

class Card(
    val id: Long, val beId: Long, val cardCategory: Int, var cardType: Int, var amount: BigDecimal,
    var status: Int, val createdOn: LocalDateTime, val lotId: Long? = null, val holder: CardHolder? = null,
    var cardRefNo: String? = null, var cardNo: String? = null, var kycStatus: Int = 0, var kycUpdateUrl: String? = null,
    val panNo: String? = null,
)

class WalletTxn(
    val id: Long, val transId: String, val beId: Long, val openingBalance: BigDecimal, val amount: BigDecimal,
    val closingBalance: BigDecimal, val transType: String, val transStatus: Int, val description: String,
    val transServiceType: String, val createdBy: Long, val createdOn: LocalDateTime,
)

class Role(val id: Long, val beId: Long, val createdBy: Long, var name: String, var description: String, val createdOn: LocalDateTime)

class DmrCustomer(
    val id: Long, val beId: Long, val createdBy: Long, val name: String, val mobile: String, val address: String,
    val dob: String, val state: String, val city: String, val pincode: String, var status: Int, var kycStatus: Int,
    var kycDesc: String?, val createdOn: LocalDateTime,
)

class DmrRecipient(
    val id: Long, val customerId: Long, val name: String, val mobile: String, val bankId: Long, val accNo: String,
    val ifsc: String, var status: Int, val createdOn: LocalDateTime,
)

class DmrTransfer(
    val id: Long, val recipientId: Long, val txnId: String, val requestedAmount: BigDecimal, val serviceCharge: BigDecimal,
    val gst: BigDecimal, val remark: String?, var status: Int, val createdOn: LocalDateTime,
)

class Bank(val id: Long, val name: String, val code: Long)

class AepsTxn(
    val id: Long, val beId: Long, val createdBy: Long, val kind: String, val aadhaarNo: String, val bank: String,
    val accountType: String, val amount: BigDecimal?, var status: Int, val createdOn: LocalDateTime,
)

class MatmTxn(
    val id: Long, val beId: Long, val createdBy: Long, val transactionType: Int, val mobile: String, val email: String,
    val reqAmount: BigDecimal, val remark: String?, var status: Int, val createdOn: LocalDateTime,
    var merchantId: String? = null, var billNumber: String? = null, var cardNumber: String? = null,
    var cardHolderName: String? = null, var cardType: String? = null, var balanceAmount: String? = null,
    var readerTxnId: String? = null,
)

class AoCustomer(
    val id: Long, val beId: Long, val createdBy: Long, val firstName: String, val lastName: String, val email: String,
    val mobile: String, var status: Int, val createdOn: LocalDateTime, val fields: Map<String, String> = emptyMap(),
)

class Place(val id: Long, val name: String, val parentId: Long? = null)

const val BE_ACTIVE = 3

const val GIFT_CARD = 1
const val GPR_CARD = 2
const val LOT_PENDING = 0

val CARD_CATEGORIES = mapOf(GIFT_CARD to "Gift Card", GPR_CARD to "GPR Card")
val CARD_TYPES = mapOf(1 to "Physical", 2 to "Virtual")

const val AEPS_BALANCE = "balance"
const val AEPS_WITHDRAWAL = "withdrawal"
const val AEPS_MINI_STATEMENT = "ministatement"

val MATM_TYPES = mapOf(1 to "Sale", 2 to "Balance Enquiry", 3 to "Cash Withdrawal")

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
    /** The SMS gateway's stand-in: the last code texted to each mobile (printed as it is sent). */
    val sms = mutableMapOf<String, String>()
    val signupRequests = mutableListOf<SignupRequest>()
    val messages = mutableListOf<Message>()
    val cards = mutableListOf<Card>()
    val walletTxns = mutableListOf<WalletTxn>()
    val cardLots = mutableListOf<CardLot>()
    val roles = mutableListOf<Role>()
    val dmrCustomers = mutableListOf<DmrCustomer>()
    val dmrRecipients = mutableListOf<DmrRecipient>()
    val dmrTransfers = mutableListOf<DmrTransfer>()
    val banks = listOf(
        "State Bank of India", "Punjab National Bank", "Bank of Baroda", "Canara Bank", "HDFC Bank", "ICICI Bank", "Axis Bank",
    ).mapIndexed { i, name -> Bank(i + 1L, name, 1000L + i) }
    val aepsTxns = mutableListOf<AepsTxn>()
    val aepsBalances = mutableMapOf<String, BigDecimal>()
    val matmTxns = mutableListOf<MatmTxn>()
    val aoCustomers = mutableListOf<AoCustomer>()
    val states = mutableListOf<Place>()
    val cities = mutableListOf<Place>()
    /** HTML pages the stand-in serves by path under [root], its own address (set by StubServer). */
    val pages = mutableMapOf<String, String>()
    var root = ""
    private val counters = mutableMapOf<String, Long>()
    private val random = SecureRandom()

    init {
        entities += BusinessEntity(
            nextId("entity"), 1, "Fenlavia Super Admin", null, "AAACF1234K", "27AAACF1234K1Z5", BigDecimal("100000.00"),
        )
        users += AppUser(nextId("user"), 1, "9999999999", "Admin@123", "Super", "Admin", "admin@example.com")
        for ((state, cityNames) in INDIAN_STATES) {
            val place = Place(nextId("state"), state).also { states += it }
            cityNames.forEach { cities += Place(nextId("city"), it, place.id) }
        }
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

    /** Moves [amount] into ("cr") or out of ("dr") [entity]'s wallet and records the transaction. */
    fun moveWallet(
        entity: BusinessEntity, amount: BigDecimal, type: String, description: String, service: String, userId: Long,
        transId: String = newToken(),
    ) {
        val opening = entity.walletBalance
        entity.walletBalance = if (type == "cr") opening + amount else opening - amount
        walletTxns += WalletTxn(
            nextId("walletTxn"), transId, entity.id, opening, money(amount), entity.walletBalance, type, 1, description, service, userId, now(),
        )
    }

    fun newLoginChallenge(userId: Long) = LoginChallenge(newToken(), userId, text(userId, newOtp())).also { loginChallenges[it.loginToken] = it }

    fun newReset(userId: Long) = PasswordReset(newToken(), userId, text(userId, newOtp())).also { resets[it.txnId] = it }

    private fun text(userId: Long, otp: String): String {
        val mobile = user(userId)!!.mobile
        sms[mobile] = otp
        println("SMS to $mobile: your OTP is $otp")
        return otp
    }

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

private val INDIAN_STATES = linkedMapOf(
    "Andhra Pradesh" to listOf("Visakhapatnam", "Vijayawada", "Guntur", "Tirupati"),
    "Arunachal Pradesh" to listOf("Itanagar", "Naharlagun", "Pasighat"),
    "Assam" to listOf("Guwahati", "Dibrugarh", "Silchar", "Jorhat"),
    "Bihar" to listOf("Patna", "Gaya", "Bhagalpur", "Muzaffarpur"),
    "Chhattisgarh" to listOf("Raipur", "Bhilai", "Bilaspur", "Korba"),
    "Goa" to listOf("Panaji", "Margao", "Vasco da Gama", "Mapusa"),
    "Gujarat" to listOf("Ahmedabad", "Surat", "Vadodara", "Rajkot"),
    "Haryana" to listOf("Gurugram", "Faridabad", "Panipat", "Ambala"),
    "Himachal Pradesh" to listOf("Shimla", "Dharamshala", "Mandi", "Solan"),
    "Jharkhand" to listOf("Ranchi", "Jamshedpur", "Dhanbad", "Bokaro"),
    "Karnataka" to listOf("Bengaluru", "Mysuru", "Mangaluru", "Hubballi"),
    "Kerala" to listOf("Thiruvananthapuram", "Kochi", "Kozhikode", "Thrissur"),
    "Madhya Pradesh" to listOf("Bhopal", "Indore", "Gwalior", "Jabalpur"),
    "Maharashtra" to listOf("Mumbai", "Pune", "Nagpur", "Nashik"),
    "Manipur" to listOf("Imphal", "Thoubal", "Churachandpur"),
    "Meghalaya" to listOf("Shillong", "Tura", "Jowai"),
    "Mizoram" to listOf("Aizawl", "Lunglei", "Champhai"),
    "Nagaland" to listOf("Kohima", "Dimapur", "Mokokchung"),
    "Odisha" to listOf("Bhubaneswar", "Cuttack", "Rourkela", "Puri"),
    "Punjab" to listOf("Ludhiana", "Amritsar", "Jalandhar", "Patiala"),
    "Rajasthan" to listOf("Jaipur", "Jodhpur", "Udaipur", "Kota"),
    "Sikkim" to listOf("Gangtok", "Namchi", "Gyalshing"),
    "Tamil Nadu" to listOf("Chennai", "Coimbatore", "Madurai", "Tiruchirappalli"),
    "Telangana" to listOf("Hyderabad", "Warangal", "Nizamabad", "Karimnagar"),
    "Tripura" to listOf("Agartala", "Udaipur", "Dharmanagar"),
    "Uttar Pradesh" to listOf("Lucknow", "Kanpur", "Varanasi", "Noida"),
    "Uttarakhand" to listOf("Dehradun", "Haridwar", "Haldwani", "Roorkee"),
    "West Bengal" to listOf("Kolkata", "Howrah", "Durgapur", "Siliguri"),
    "Andaman and Nicobar Islands" to listOf("Port Blair"),
    "Chandigarh" to listOf("Chandigarh"),
    "Dadra and Nagar Haveli and Daman and Diu" to listOf("Daman", "Diu", "Silvassa"),
    "Delhi" to listOf("New Delhi", "Delhi"),
    "Jammu and Kashmir" to listOf("Srinagar", "Jammu", "Anantnag"),
    "Ladakh" to listOf("Leh", "Kargil"),
    "Lakshadweep" to listOf("Kavaratti"),
    "Puducherry" to listOf("Puducherry", "Karaikal", "Mahe", "Yanam"),
)
