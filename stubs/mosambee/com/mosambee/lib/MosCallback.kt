// Stand-in for the card-reader SDK (com.mosambee.lib), which is a device: the members the app calls.
// It reads no card: it answers each transaction through onResult, on the main thread, with a
// result computed from what the app asked for.
package com.mosambee.lib

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import org.json.JSONObject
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
        val ok = user != null && transType != null && amount >= 0
        val data = JSONObject().apply {
            put("transType", transType)
            put("amount", String.format("%.2f", amount))
            put("merchantId", tid)
            put("billNumber", billNumber)
            put("cardNumber", "XXXX-XXXX-XXXX-0000")
            put("cardType", "DEBIT")
        }
        val result = ResultData(
            ok, if (ok) "Approved" else "Declined", if (ok) "00" else "05",
            UUID.randomUUID().toString(), data.toString()
        )
        Handler(Looper.getMainLooper()).post {
            listener.onCommand(currency.name + " " + transType)
            listener.onResult(result)
        }
    }
}
