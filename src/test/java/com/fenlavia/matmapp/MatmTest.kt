/*
 * Drives the mATM screens: sale, balance enquiry and cash withdrawal from the Transaction tabs,
 * the report tabs that list them, and the refusals, declines, repeated taps and session endings
 * around them. transact picks a tab by SALE, BALANCE or WITHDRAWAL, which are both tab positions
 * and indexes into its list of field and button ids. It types the mobile and any amount, taps
 * start and returns the details screen once a status shows, so later checks can read balances and
 * ids from it. Each test logs in first, and transaction ids count from 1 within a test.
 */
package com.fenlavia.matmapp

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.MatmActivity
import com.fenlavia.matmapp.activities.SaleActivity
import com.fenlavia.matmapp.activities.TransactionDetailsActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.LocalDate

class MatmTest : AppTest() {

    private fun MatmActivity.tab(layout: Int, position: Int) = apply {
        findViewById<TabLayout>(layout).getTabAt(position)!!.select()
        pause()
    }

    /** Starts a transaction on the given tab of mATM's Transaction page and returns the details screen it opens. */
    private fun transact(tab: Int, amount: String? = null, mobile: String = "9876543210"): TransactionDetailsActivity {
        val matm = start(MatmActivity::class.java).tab(R.id.matm_trans_tabLayout, tab)
        // Row tab gives the mobile field, the amount field and the start button; the balance row
        // has no amount field, and balance calls pass no amount, so its 0 is never typed into.
        val (mobileId, amountId, button) = listOf(
            Triple(R.id.sale_mobile, R.id.sale_amount, R.id.sale_btn_init),
            Triple(R.id.matm_trans_be_mobile, 0, R.id.matm_trans_be_init),
            Triple(R.id.wd_mobile, R.id.wd_amount, R.id.wd_btn_init),
        )[tab]
        matm.type(mobileId, mobile)
        amount?.let { matm.type(amountId, it) }
        matm.click(button)
        // The details screen fills in after it opens, so this waits for a non-empty status before
        // anyone reads it.
        return follow(TransactionDetailsActivity::class.java).also { d -> waitUntil { d.shown(R.id.td_txn_status).isNotEmpty() } }
    }

    /**
     * toBigDecimal throws NumberFormatException if the shown balance is not a plain number.
     */
    private fun TransactionDetailsActivity.balance() = shown(R.id.td_aval_amt).toBigDecimal()

    private fun reports() = start(MatmActivity::class.java).tab(R.id.tabs_tab_layout, 1)

    @Test
    fun saleIsStoredApprovedByTheCardReaderAndShownInItsDetails() {
        logIn()
        val matm = start(MatmActivity::class.java)
        matm.click(R.id.sale_btn_init)
        // The empty checks go field by field: the mobile error shows first, the amount error only
        // once a mobile is typed.
        assertEquals("Mobile is empty", matm.findViewById<EditText>(R.id.sale_mobile).error.toString())
        matm.type(R.id.sale_mobile, "9876543210")
        matm.click(R.id.sale_btn_init)
        assertEquals("Amount is empty", matm.findViewById<EditText>(R.id.sale_amount).error.toString())

        val details = transact(SALE, "150")
        assertEquals("Success", details.shown(R.id.td_txn_status))
        // "1" because this sale is the first transaction in the test.
        assertEquals("1", details.shown(R.id.td_txn_id))
        assertTrue(details.shown(R.id.td_txn_date).startsWith(LocalDate.now().toString()))
        assertEquals("XXXX-XXXX-XXXX-4417", details.shown(R.id.td_card_no))
        assertEquals("RAVI KUMAR", details.shown(R.id.td_card_holder_name))
    }

    @Test
    fun balanceEnquiryShowsTheCardBalanceWhichASaleLowers() {
        logIn()
        val before = transact(BALANCE)
        assertEquals("Success", before.shown(R.id.td_txn_status))
        transact(SALE, "250")
        // assertEquals on BigDecimal compares scale too, so the shown balance must carry two
        // decimals like "250.00".
        assertEquals(before.balance() - BigDecimal("250.00"), transact(BALANCE).balance())
    }

    @Test
    fun cashWithdrawalIsApprovedAndDrawsOnTheCard() {
        logIn()
        val before = transact(BALANCE).balance()
        val details = transact(WITHDRAWAL, "500")
        assertEquals("Success", details.shown(R.id.td_txn_status))
        assertEquals("RAVI KUMAR", details.shown(R.id.td_card_holder_name))
        assertEquals(before - BigDecimal("500.00"), details.balance())
    }

    @Test
    fun detailsOpenFromAReportRow() {
        logIn()
        transact(SALE, "75")
        // Report tab 3 is the list of all transactions.
        val list = reports().tab(R.id.matm_report_tabLayout, 3).findViewById<RecyclerView>(R.id.matm_report_recycle_all_trans)
        // childCount counts the rows laid out on screen, not the adapter's items.
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val details = follow(TransactionDetailsActivity::class.java)
        waitUntil { details.shown(R.id.td_txn_id) == "1" }
        assertEquals("Success", details.shown(R.id.td_txn_status))
        assertEquals("XXXX-XXXX-XXXX-4417", details.shown(R.id.td_card_no))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun eachReportTabListsItsOwnTransactions() {
        logIn()
        transact(SALE, "100", "9800000001")
        transact(BALANCE, mobile = "9800000002")
        transact(WITHDRAWAL, "200", "9800000003")
        // The withdrawal and sale lists share the sale row's ids; the other two lists have ids of
        // their own.
        val sale = listOf(R.id.matm_trans_sale_txt_req_id, R.id.matm_trans_sale_txt_mobile, R.id.matm_trans_sale_txt_status)
        val tabs = listOf(
            R.id.matm_report_recycle_be_trans to listOf(R.id.matm_trans_be_txt_req_id, R.id.matm_trans_be_txt_mobile, R.id.matm_trans_be_txt_status),
            R.id.matm_report_recycle_cw_trans to sale,
            R.id.matm_report_recycle_sale_trans to sale,
            R.id.matm_report_recycle_all_trans to listOf(R.id.matm_trans_rp_txt_req_id, R.id.matm_trans_rp_txt_mobile, R.id.matm_trans_rp_txt_status),
        )
        // One list per report tab, in tab order: balance holds request 2, withdrawal request 3,
        // sale request 1, and the all list holds every request, newest first.
        val expected = listOf(
            listOf("2 9800000002 Success"), listOf("3 9800000003 Success"), listOf("1 9800000001 Success"),
            listOf("3 9800000003 Success", "2 9800000002 Success", "1 9800000001 Success"),
        )
        val matm = reports()
        for ((tab, ids) in tabs.withIndex()) {
            val list = matm.tab(R.id.matm_report_tabLayout, tab).findViewById<RecyclerView>(ids.first)
            waitUntil { list.childCount == expected[tab].size }
            // Each row is its request id, mobile and status joined by spaces, as in "2 9800000002
            // Success".
            val rows = (0 until list.childCount).map { i -> ids.second.joinToString(" ") { list.getChildAt(i).shown(it) } }
            assertEquals(expected[tab], rows)
        }
    }

    @Test
    fun zeroAmountIsRefusedAnAmountPastTheCardBalanceIsDeclinedAndAnExpiredSessionIsTold() {
        logIn()
        val matm = start(MatmActivity::class.java)
        matm.type(R.id.sale_mobile, "9876543210")
        matm.type(R.id.sale_amount, "0")
        matm.click(R.id.sale_btn_init)
        // A zero amount is refused with a toast and opens no details screen; an amount beyond the
        // card balance opens one with status "Fail".
        waitUntil { toast() == "Something went wrong" }
        assertEquals("Fail", transact(SALE, "99999999").shown(R.id.td_txn_status))

        expireSession()
        // Opening the reports after the session ends must tell the user to log in again.
        reports()
        waitUntil { toast() == "Session expired, please log in again" }
    }

    @Test
    fun aSecondTapWhileASaleIsUnderwayStartsNoSecondSale() {
        logIn()
        val matm = start(MatmActivity::class.java)
        matm.type(R.id.sale_mobile, "9876543210")
        matm.type(R.id.sale_amount, "20")
        matm.click(R.id.sale_btn_init)
        // A second tap as the screen takes it, which a disabled button ignores.
        val button = matm.findViewById<View>(R.id.sale_btn_init)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { button.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        follow(TransactionDetailsActivity::class.java)
        pause()
        val list = reports().tab(R.id.matm_report_tabLayout, 3).findViewById<RecyclerView>(R.id.matm_report_recycle_all_trans)
        waitUntil { list.childCount > 0 }
        // Exactly one row: the second tap started no second sale.
        assertEquals(1, list.childCount)
    }

    @Test
    fun aSessionThatEndsWhileTheCardIsReadIsToldAndNoDetailsOpen() {
        // Both screens carry the same sale fields, so one loop runs the case on each.
        for (screen in listOf(MatmActivity::class.java, SaleActivity::class.java)) {
            logIn()
            // Clears earlier toasts so the wait below sees only this round's message.
            ShadowToast.reset()
            val sale = start(screen)
            sale.type(R.id.sale_mobile, "9876543210")
            sale.type(R.id.sale_amount, "40")
            sale.click(R.id.sale_btn_init)
            // The session ends after the tap, while the sale is still underway.
            expireSession()
            waitUntil { toast() == "Session expired, please log in again" }
            // Robolectric gives null here when no activity start is queued, so no details screen
            // was opened.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        }
    }

    private companion object {
        const val SALE = 0
        const val BALANCE = 1
        const val WITHDRAWAL = 2
    }
}
