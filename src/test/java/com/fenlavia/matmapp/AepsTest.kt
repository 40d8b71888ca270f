/*
 * Drives the AePS and account-opening screens end to end against the server started by AppTest.
 * Each test logs in, types into fields and taps, then checks toasts, logged replies, report rows
 * or the browser intent. The private helpers select a tab and pause, wait on the "response" log
 * tag, and open a fresh AePS screen on one report tab to read its single row. The main looper
 * moves only when waitUntil or pause idles it, so every tap that reaches the network is followed
 * by one of them before anything is read.
 */
package com.fenlavia.matmapp

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.AccountOpenActivity
import com.fenlavia.matmapp.activities.AepsActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.URL

class AepsTest : AppTest() {

    /**
     * Selects tab [position] of the TabLayout [id], then pauses so the page it shows can attach
     * and load; the !! throws if that tab does not exist.
     */
    private fun Activity.tab(id: Int, position: Int) {
        findViewById<TabLayout>(id).getTabAt(position)!!.select()
        pause()
    }

    /** Waits for the app to log a transaction's reply: on success the AePS screens show nothing else. */
    private fun replied(prefix: String) =
        waitUntil(prefix) { ShadowLog.getLogsForTag("response").any { it.msg.startsWith(prefix) } }

    /** Opens a fresh AePS screen on report tab [position] and returns the first row of its list. */
    private fun aepsReportRow(position: Int, listId: Int): android.view.View {
        val aeps = start(AepsActivity::class.java)
        // Outer tab 1 is the reports side, and the inner report tab picks the list: these tests
        // use 1 for balance enquiries, 2 for cash withdrawals and 3 for mini statements.
        aeps.tab(R.id.tabs_tab_layout, 1)
        aeps.tab(R.id.aeps_report_tabLayout, position)
        val list = aeps.findViewById<RecyclerView>(listId)
        // Each test starts on a fresh server with one transaction, so exactly one row is expected,
        // and any other count times out this wait.
        waitUntil { list.childCount == 1 }
        return list.getChildAt(0)
    }

    /**
     * Types every account-opening field; only the mobile number can be changed, so a test can
     * submit a short number and see the server refuse it.
     */
    private fun fillAccount(ao: Activity, mobile: String = "9876543210") = mapOf(
        R.id.ao_ca_fname to "Asha", R.id.ao_ca_lname to "Rao", R.id.ao_ca_email to "asha@example.com",
        R.id.ao_ca_mobile to mobile, R.id.ao_ca_pan to "ABCDE1234F", R.id.ao_ca_dob to "1990-04-12",
        R.id.ao_ca_hofs to "Mohan Rao", R.id.ao_ca_pincode to "411001", R.id.ao_ca_annual_income to "500000",
        R.id.ao_ca_n_pincode to "411002", R.id.ao_ca_n_name to "Ravi Rao", R.id.ao_ca_n_dob to "1960-01-01",
        R.id.ao_ca_n_addr_one to "12 MG Road", R.id.ao_ca_n_addr_two to "Camp", R.id.ao_ca_n_addr_three to "Near station",
        R.id.ao_ca_n_state to "Maharashtra", R.id.ao_ca_n_city to "Pune",
    ).forEach { (id, text) -> ao.type(id, text) }

    @Test
    fun balanceEnquiryIsListedUnderBalanceEnquiries() {
        logIn()
        val aeps = start(AepsActivity::class.java)
        // Lets the newly started screen settle before the first tap.
        pause()
        aeps.click(R.id.aeps_trans_be_fetch)
        // An empty Aadhaar is refused on the screen with a toast, before any request is sent.
        assertEquals("Aadhaar is empty", toast())
        aeps.type(R.id.aeps_trans_be_aadhaar_no, "123412341234")
        aeps.click(R.id.aeps_trans_be_fetch)
        // A successful enquiry shows no toast, so the test waits for the reply in the log instead.
        replied("AEPS BE RESP")
        val row = aepsReportRow(1, R.id.aeps_report_recycle_be)
        assertEquals("123412341234", row.shown(R.id.aeps_rp_trans_aadhaar_no))
        assertEquals("Union Bank Of India", row.shown(R.id.aeps_rp_trans_bank))
        assertEquals("Success", row.shown(R.id.aeps_rp_trans_status))
    }

    @Test
    fun cashWithdrawalLeavesTheAccountAndIsListedUnderCashWithdrawals() {
        logIn()
        val aeps = start(AepsActivity::class.java)
        aeps.tab(R.id.aeps_trans_tabLayout, 1)
        aeps.type(R.id.aeps_trans_cw_aadhaar_no, "123412341234")
        aeps.click(R.id.aeps_trans_cw_submit)
        assertEquals("Amount is empty", toast())
        aeps.type(R.id.aeps_trans_cw_amt, "6000")
        aeps.click(R.id.aeps_trans_cw_submit)
        // The first 6000 withdrawal succeeds; the same tap again must then be refused, and the
        // toast reports 4000.00 left, which is less than the 6000 asked for.
        replied("AEPS WD RESP")
        aeps.click(R.id.aeps_trans_cw_submit)
        waitUntil { toast() == "Insufficient balance: 4000.00 available" }
        val row = aepsReportRow(2, R.id.aeps_report_recycle_cw)
        assertEquals("123412341234", row.shown(R.id.aeps_rp_trans_aadhaar_no))
        assertEquals("Union Bank Of India", row.shown(R.id.aeps_rp_trans_bank))
    }

    @Test
    fun miniStatementIsListedUnderMiniStatements() {
        logIn()
        val aeps = start(AepsActivity::class.java)
        aeps.tab(R.id.aeps_trans_tabLayout, 2)
        aeps.type(R.id.aeps_trans_ms_aadhaar_no, "123412341234")
        aeps.click(R.id.aeps_trans_ms_fetch)
        replied("AEPS MS RESP")
        assertEquals("123412341234", aepsReportRow(3, R.id.aeps_report_recycle_mini_statements).shown(R.id.aeps_rp_trans_aadhaar_no))
    }

    @Test
    fun openedAccountOpensItsFormInTheBrowserAndIsListed() {
        logIn()
        val ao = start(AccountOpenActivity::class.java)
        pause()
        fillAccount(ao)
        // Position 1 of the relationship spinner; the form read later must carry Mother for it.
        ao.findViewById<Spinner>(R.id.ao_ca_n_relationship).setSelection(1)
        ao.click(R.id.ao_ca_ms_married)
        // Clearing the last field shows that the checks run all the way down to the nominee city
        // before the form is sent.
        ao.type(R.id.ao_ca_n_city, "")
        ao.click(R.id.ao_ca_submit)
        assertEquals("Nominee City is empty", toast())
        ao.type(R.id.ao_ca_n_city, "Pune")
        pause()
        ao.click(R.id.ao_ca_submit)
        // The form opens outside the app as an ACTION_VIEW intent, so the test polls the started
        // activities instead of following a screen.
        var browser: Intent? = null
        waitUntil("the form to open") {
            browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            browser != null
        }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertTrue(browser!!.dataString!!.startsWith(BuildConfig.SERVER_ROOT + "accountopen/form/"))
        // Fetches the form page over HTTP to check that the nominee name, the relationship and the
        // married status value 2 reached it.
        val form = URL(browser!!.dataString).readText()
        assertTrue(form.contains("value=\"Ravi Rao\"") && form.contains("value=\"Mother\""))
        assertTrue(form.contains("name=\"custMaritalStatus\" value=\"2\""))

        // A second, fresh screen opens its tab 1, where the stored request must be listed as
        // Pending.
        val reports = start(AccountOpenActivity::class.java)
        reports.tab(R.id.tabs_tab_layout, 1)
        val list = reports.findViewById<RecyclerView>(R.id.ao_report_recycle)
        waitUntil { list.childCount == 1 }
        assertEquals("Asha Rao", list.getChildAt(0).shown(R.id.ao_rp_txt_name))
        assertEquals("9876543210", list.getChildAt(0).shown(R.id.ao_rp_txt_mob))
        assertEquals("Pending", list.getChildAt(0).shown(R.id.ao_rp_txt_status))
    }

    @Test
    fun refusalsOfTheServerAreShown() {
        // There is no logIn yet, so the first submit must come back as an expired session; the
        // same filled screen is reused after logging in.
        val ao = start(AccountOpenActivity::class.java)
        fillAccount(ao)
        ao.click(R.id.ao_ca_submit)
        waitUntil { toast() == "Session expired, please log in again" }

        logIn()
        fillAccount(ao, mobile = "98765")
        ao.click(R.id.ao_ca_submit)
        waitUntil { toast() == "Mobile must be 10 digits" }

        val aeps = start(AepsActivity::class.java)
        aeps.tab(R.id.aeps_trans_tabLayout, 2)
        // An 11-digit Aadhaar gets past the empty check, so the test waits for the 12-digit
        // refusal instead of reading it at once.
        aeps.type(R.id.aeps_trans_ms_aadhaar_no, "12341234123")
        aeps.click(R.id.aeps_trans_ms_fetch)
        waitUntil { toast() == "Aadhaar number must be 12 digits" }
    }
}
