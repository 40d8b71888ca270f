/*
 * Drives the money-transfer (DMR) screens and the bill-payment (BBPS) screen through their views
 * and checks the toasts, list rows and wallet balance that follow. The helpers build on one
 * another: createCustomer fills and submits the form, openRecipients opens the first customer row
 * under "Manage Customer", addRecipient fills that screen's form, and openTransfer opens the first
 * recipient row from it. Each DMR test logs in and creates its customers and recipients inside the
 * test, so later steps find only the rows that test made. Lists put the newest entry first, which
 * is why row 0 or row 1 is picked.
 */
package com.fenlavia.matmapp

import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.BbpsActivity
import com.fenlavia.matmapp.activities.DmrActivity
import com.fenlavia.matmapp.activities.DmrCustomerRecipientActivity
import com.fenlavia.matmapp.activities.DmrTransactionActivity
import com.fenlavia.matmapp.fragments.bbps.BbpsTxnsReportFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DmrTest : AppTest() {

    /** Fills "Add Customer" on a fresh DmrActivity and submits it. */
    private fun createCustomer(name: String = "Meena Iyer", mobile: String = "9876500001"): DmrActivity {
        val dmr = start(DmrActivity::class.java)
        // Each pair is a field id and its text, typed in this order before the single submit; the
        // mobile is the one field later tests reuse to provoke a duplicate.
        listOf(R.id.dmr_cc_name to name, R.id.dmr_cc_mobile to mobile, R.id.dmr_cc_dob to "1990-04-12",
            R.id.dmr_cc_address to "12 MG Road", R.id.dmr_cc_state to "Karnataka", R.id.dmr_cc_city to "Bengaluru",
            R.id.dmr_cc_pincode to "560001").forEach { (id, text) -> dmr.type(id, text) }
        dmr.click(R.id.dmr_cc_submit)
        return dmr
    }

    private fun tab(activity: Activity, tabs: Int, position: Int) {
        // getTabAt gives null for a position past the last tab, so !! fails the test there instead
        // of selecting nothing.
        activity.findViewById<TabLayout>(tabs).getTabAt(position)!!.select()
        pause()
    }

    /**
     * Waits until the adapter holds exactly rows items, so a list with more rows than expected
     * keeps waiting rather than passing.
     */
    private fun list(activity: Activity, id: Int, rows: Int = 1): RecyclerView =
        activity.findViewById<RecyclerView>(id).also { list -> waitUntil("$rows rows") { list.adapter?.itemCount == rows } }

    /** Scrolls [list] to row [position], as a person would, and returns that row. */
    private fun RecyclerView.row(position: Int): View {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // scroll and pause must come first or the !! below throws.
        scrollToPosition(position)
        pause()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the newest customer's recipients from "Manage Customer". */
    private fun openRecipients(): DmrCustomerRecipientActivity {
        val dmr = start(DmrActivity::class.java)
        tab(dmr, R.id.dmr_manage_tabLayout, 1)
        list(dmr, R.id.dmr_mc_recycleview).row(0).findViewById<View>(R.id.dmr_mg_cust_ll).performClick()
        return follow(DmrCustomerRecipientActivity::class.java)
    }

    private fun addRecipient(ifsc: String = "HDFC0001234"): DmrCustomerRecipientActivity {
        val screen = openRecipients()
        val banks = screen.findViewById<Spinner>(R.id.dmr_cr_add_spinner_bank)
        waitUntil("the banks") { banks.count > 0 }
        // first throws NoSuchElementException when no spinner item equals "HDFC Bank"; the wait
        // above keeps it from running on an empty spinner.
        banks.setSelection((0 until banks.count).first { banks.getItemAtPosition(it) == "HDFC Bank" })
        pause()
        screen.type(R.id.dmr_cr_add_name, "Ravi Kumar")
        screen.type(R.id.dmr_cr_add_accno, "50100123456789")
        screen.type(R.id.dmr_cr_add_mobile, "9876500002")
        screen.type(R.id.dmr_cr_add_ifsc, ifsc)
        screen.click(R.id.dmr_cr_add_submit)
        return screen
    }

    private fun openTransfer(): DmrTransactionActivity {
        val recipients = openRecipients()
        tab(recipients, R.id.tabs_tab_layout, 1)
        list(recipients, R.id.dmr_mr_recycleview).row(0).findViewById<View>(R.id.dmr_recp_ll).performClick()
        return follow(DmrTransactionActivity::class.java)
    }

    @Test
    fun createdCustomerIsListedUnderManageCustomerAndTheReport() {
        logIn()
        // Submitting the empty form first checks that the name is validated before any other
        // field.
        start(DmrActivity::class.java).click(R.id.dmr_cc_submit)
        assertEquals("Name is empty", toast())
        val dmr = createCustomer()
        // The create screen finishing is the sign that the customer was accepted; the toast is
        // read only after that.
        waitUntil { dmr.isFinishing }
        assertEquals("Customer Successfully Created.", toast())

        val again = start(DmrActivity::class.java)
        tab(again, R.id.dmr_manage_tabLayout, 1)
        assertEquals("Meena Iyer", list(again, R.id.dmr_mc_recycleview).row(0).shown(R.id.dmr_mg_txt_name))
        tab(again, R.id.dmr_tabLayout, 1)
        val report = list(again, R.id.dmr_report_recycle_customers).row(0)
        assertEquals("9876500001", report.shown(R.id.dmr_mg_txt_mobile))
        assertEquals("Active", report.shown(R.id.dmr_mg_txt_status))
    }

    @Test
    fun aCustomerRowOpensThatCustomersRecipients() {
        logIn()
        // Meena Iyer is created first and Arun Das second, so the report lists Arun at row 0 and
        // Meena at row 1.
        createCustomer().let { waitUntil { it.isFinishing } }
        createCustomer("Arun Das", "9876500003").let { waitUntil { it.isFinishing } }
        val dmr = start(DmrActivity::class.java)
        tab(dmr, R.id.dmr_tabLayout, 1)
        val first = list(dmr, R.id.dmr_report_recycle_customers, 2).row(1)
        assertEquals("Meena Iyer", first.shown(R.id.dmr_mg_txt_name))
        first.findViewById<View>(R.id.dmr_mg_cust_ll).performClick()
        // The id shown in the row must match custId on the recipient screen it opens.
        assertEquals(first.shown(R.id.dmr_mg_txt_id), follow(DmrCustomerRecipientActivity::class.java).custId)
    }

    @Test
    fun addedRecipientIsVerifiedAndListedUnderItsCustomer() {
        logIn()
        createCustomer().let { waitUntil { it.isFinishing } }
        val added = addRecipient()
        waitUntil { added.isFinishing }
        assertEquals("Recipient Successfully added.", toast())
        val recipients = openRecipients()
        tab(recipients, R.id.tabs_tab_layout, 1)
        val row = list(recipients, R.id.dmr_mr_recycleview).row(0)
        assertEquals("Ravi Kumar", row.shown(R.id.dmr_recp_name))
        assertEquals("50100123456789", row.shown(R.id.dmr_recp_acc_no))
    }

    @Test
    fun transfersByImpsAndNeftAreListedAndPaidFromTheWallet() {
        val main = logIn()
        createCustomer().let { waitUntil { it.isFinishing } }
        addRecipient().let { waitUntil { it.isFinishing } }
        var transfer = openTransfer()
        transfer.type(R.id.dmr_crt_amt, "1000")
        transfer.click(R.id.dmr_crt_submit)
        // A successful submit opens a new transfer screen, so transfer is reassigned and the NEFT
        // choice is made on the new one.
        transfer = follow(DmrTransactionActivity::class.java)
        assertEquals("Transaction Successful", toast())
        transfer.click(R.id.dmr_crt_channel_neft)
        transfer.type(R.id.dmr_crt_amt, "500")
        transfer.click(R.id.dmr_crt_submit)
        transfer = follow(DmrTransactionActivity::class.java)

        tab(transfer, R.id.tabs_tab_layout, 1)
        val rows = list(transfer, R.id.dmr_report_recycle_trans, 2)
        // Row 0 is the later 500 transfer, row 1 the 1000 one; each gross is 1.0118 times the
        // request: 500 gives 505.9 and 1000 gives 1011.8.
        assertEquals("500.0", rows.row(0).shown(R.id.dmr_txn_req_amt))
        assertEquals("505.9", rows.row(0).shown(R.id.dmr_txn_gross_amt))
        assertEquals("1011.8", rows.row(1).shown(R.id.dmr_txn_gross_amt))
        assertEquals("Success", rows.row(1).shown(R.id.dmr_txn_status))
        main.click(R.id.home_refresh)
        // Wallet after both transfers: 100000.00 minus 1011.8 minus 505.9 is 98482.30.
        waitUntil { main.shown(R.id.fr_home_wallet_bal) == "98482.30" }
    }

    @Test
    fun refusedInputShowsItsMessage() {
        logIn()
        createCustomer().let { waitUntil { it.isFinishing } }
        // Same mobile as the customer just made; nothing waits for this screen to finish, since
        // the create is refused.
        createCustomer("Meena Iyer", "9876500001")
        waitUntil { toast() == "A customer with this mobile already exists" }
        // "HDFC123" has 7 characters against the 11 of the default code and must be refused before
        // the valid recipient is added.
        addRecipient(ifsc = "HDFC123")
        waitUntil { toast() == "Invalid IFSC code" }
        addRecipient().let { waitUntil { it.isFinishing } }

        val transfer = openTransfer()
        transfer.click(R.id.dmr_crt_submit)
        assertEquals("Amount is empty", toast())
        transfer.type(R.id.dmr_crt_amt, "100000")
        transfer.click(R.id.dmr_crt_submit)
        // 100000 at 1.0118 needs 101180.00, more than the 100000.00 wallet, so the transfer is
        // refused with both figures.
        waitUntil { toast() == "Insufficient wallet balance: 101180.00 needed, 100000.00 available" }
    }

    @Test
    fun bbpsFetchBillSaysUnavailableAndTheReportsTabOpens() {
        // No logIn here: the check needs only the BBPS screen itself.
        val bbps = start(BbpsActivity::class.java)
        bbps.click(R.id.bbps_fetch_bill_btn)
        assertEquals("Service currently unavailable!", toast())
        tab(bbps, R.id.bbps_tabLayout, 1)
        assertTrue(bbps.supportFragmentManager.fragments.any { it is BbpsTxnsReportFragment && it.isVisible })
    }
}
