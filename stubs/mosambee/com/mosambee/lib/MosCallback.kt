// Stand-in for the card-reader SDK (com.mosambee.lib), which is a device: the members the app calls.
// It reads one card, whose holder and balance it keeps: it answers each transaction through onResult,
// on the main thread, with a result computed from what the app asked for and that balance.
package com.mosambee.lib

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

class MosCallback(private val context: Context?) {

    private var user: String? = null
    private var listener: TransactionResult? = null
    private var transType: String? = null

    fun initialise(user: String?, pswd: String?, listener: TransactionResult) {
        this.user = user
        this.listener = listener
    }

    fun initializeSignatureView(container: FrameLayout?, primaryColor: String, secondaryColor: String) {}

    fun initialiseFields(
        transType: String?, mobile: String, partnerKey: String, isSignature: Boolean, email: String,
        merchantRef: String?, connection: String, dateTime: String?, orderId: String?
    ) {
        this.transType = transType
    }

    fun setInternalUi(activity: Activity?, internalUi: Boolean) {}

    fun processTransaction(billNumber: String, amount: Double, cashBackAmount: Double, tid: String, currency: Currency) {
        val listener = listener ?: return
        val debit = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP)
        val takes = transType == "Sale" || transType == "Cash Withdrawal"
        val ok = user != null && (transType == "Balance Enquiry" || takes && debit.signum() > 0 && debit <= cardBalance)
        if (ok && takes) cardBalance -= debit
        val data = JSONObject().apply {
            put("transType", transType)
            put("amount", debit.toPlainString())
            put("merchantId", tid)
            put("billNumber", billNumber)
            put("cardNumber", CARD_NUMBER)
            put("cardHolderName", CARD_HOLDER)
            put("cardType", "DEBIT")
            put("balanceAmount", cardBalance.toPlainString())
        }
        val result = ResultData(
            ok, if (ok) "Approved" else "Declined", if (ok) "00" else "51",
            UUID.randomUUID().toString(), data.toString()
        )
        Handler(Looper.getMainLooper()).post {
            listener.onCommand(currency.name + " " + transType)
            listener.onResult(result)
        }
    }

    /** The one card this reader reads, whose balance each sale or withdrawal draws on. */
    private companion object {
        const val CARD_NUMBER = "XXXX-XXXX-XXXX-4417"
        const val CARD_HOLDER = "RAVI KUMAR"
        var cardBalance = BigDecimal("25000.00")
    }
}
