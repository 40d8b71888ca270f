/*
 * Checks the dashboard and the ways out of it: figures fetched on login and refetched by the
 * refresh button, every service tile, the access-control card and bottom navigation items, the
 * card request and DMR screens opened with extras, and the dashboard under an expired session.
 * Figures are read before and after an action elsewhere, such as a signup or a prefund, so each
 * test compares the server's numbers across its own steps.
 */
package com.fenlavia.matmapp

import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import com.fenlavia.matmapp.activities.AccountOpenActivity
import com.fenlavia.matmapp.activities.AepsActivity
import com.fenlavia.matmapp.activities.BbpsActivity
import com.fenlavia.matmapp.activities.CardActivity
import com.fenlavia.matmapp.activities.CardCreateRequestActivity
import com.fenlavia.matmapp.activities.DmrCustomerRecipientActivity
import com.fenlavia.matmapp.activities.DmrTransactionActivity
import com.fenlavia.matmapp.activities.DmrActivity
import com.fenlavia.matmapp.activities.FasTagSplashScreenActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.MatmActivity
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.RechargeActivity
import com.fenlavia.matmapp.activities.SignupActivity
import com.fenlavia.matmapp.activities.StatisticsActivity
import com.fenlavia.matmapp.activities.accscontrol.AccsCntrolReportActivity
import com.fenlavia.matmapp.activities.accscontrol.RoleManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.UserManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.fenlavia.matmapp.activities.catalogue.CtHomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun dashboardShowsServerFiguresAndRefreshFetchesThemAgain() {
        val main = logIn()
        // 100000.00 is the wallet balance the logged-in user starts with; the pending-request
        // count starts at 0.
        waitUntil { main.shown(R.id.fr_home_wallet_bal) == "100000.00" }
        assertEquals("0", main.shown(R.id.fr_home_ci_pnd_req))

        val signup = start(SignupActivity::class.java)
        fillSignup(signup)
        signup.click(R.id.action_signup)
        // The signup form emptying its first name field is what marks the signup as accepted.
        waitUntil { signup.shown(R.id.signup_first_name).isEmpty() }

        main.click(R.id.home_refresh)
        // The one signup makes one pending request, which is also 100% of the pending requests.
        waitUntil { main.shown(R.id.fr_home_ci_pnd_req) == "1" }
        assertEquals("100%", main.shown(R.id.fr_home_ci_pnd_req_pr))
        assertEquals("SuperAdmin", main.shown(R.id.home_user_name))

        // The count is read before the prefund so the check is relative: 4 wallet transactions
        // before must read 5 after the refresh.
        val walletTxns = main.shown(R.id.fr_home_ci_wt).toInt()
        val prefund = prefund("500")
        waitUntil { prefund.isFinishing }
        main.click(R.id.home_refresh)
        waitUntil { main.shown(R.id.fr_home_ci_wt) == "${walletTxns + 1}" }
    }

    @Test
    fun everyTileAndBottomItemOpensItsScreenAndEveryTab() {
        val main = logIn()
        // Each tile id maps to the screen its click must open; mapOf keeps this insertion order
        // for the loop.
        val tiles = mapOf(
            R.id.home_ll_card to CardActivity::class.java, R.id.home_ll_dmr to DmrActivity::class.java,
            R.id.home_ll_aeps to AepsActivity::class.java, R.id.home_ll_matm to MatmActivity::class.java,
            R.id.home_ll_ao to AccountOpenActivity::class.java, R.id.home_ll_rc to RechargeActivity::class.java,
            R.id.home_ll_bp to BbpsActivity::class.java, R.id.home_ll_ft to FasTagSplashScreenActivity::class.java,
            R.id.home_ll_ct to CtHomeActivity::class.java, R.id.home_ll_um to UserManagementActivity::class.java,
            R.id.home_ll_rm to RoleManagementActivity::class.java, R.id.home_ll_wm to WalletManagementActivity::class.java,
            R.id.home_ll_rp to AccsCntrolReportActivity::class.java)
        val card = main.findViewById<CardView>(R.id.card_hf_access_control)
        val bottomNav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The access-control card stays hidden until its bottom item is selected, and the tiles
        // are clicked while it shows.
        assertEquals(View.GONE, card.visibility)
        bottomNav.selectedItemId = R.id.menu_nav_bottom_ac
        assertEquals(View.VISIBLE, card.visibility)
        for ((tile, screen) in tiles) {
            main.click(tile)
            // Each tile's screen has its tabs opened in turn before the next tile is clicked on
            // the main screen.
            openEveryTab(follow(screen))
        }
        // The close text hides the card again, which the next assertion checks.
        main.click(R.id.cardHfAccControlCloseTxt)
        assertEquals(View.GONE, card.visibility)

        bottomNav.selectedItemId = R.id.menu_nav_bottom_analytic
        openEveryTab(follow(StatisticsActivity::class.java))
        bottomNav.selectedItemId = R.id.menu_nav_bottom_profile
        follow(ProfileActivity::class.java)
    }

    @Test
    fun cardRequestAndDmrRecipientAndTransferScreensOpenWithTheirExtras() {
        logIn()
        val cards = start(CardActivity::class.java)
        pause()
        // gpr marks the two buttons whose request screen must show the KYC section; the other two
        // hide it.
        for ((button, gpr) in listOf(R.id.cc_pgc to false, R.id.cc_vgc to false, R.id.cc_pgpr to true, R.id.cc_vgpr to true)) {
            cards.click(button)
            val request = follow(CardCreateRequestActivity::class.java)
            assertEquals(if (gpr) View.VISIBLE else View.GONE, request.findViewById<View>(R.id.css_card_kyc_ll).visibility)
        }
        // These screens are opened directly with an id extra of "1" rather than through a customer
        // row.
        openEveryTab(start(DmrCustomerRecipientActivity::class.java, Intent().putExtra("id", "1")))
        openEveryTab(start(DmrTransactionActivity::class.java, Intent().putExtra("id", "1")))
    }

    @Test
    fun dashboardOfAnExpiredSessionSaysSomethingWentWrong() {
        // The session is expired before the dashboard starts, so its fetch fails and the wallet
        // keeps the "0.00" it shows without data.
        expireSession()
        val main = start(MainActivity::class.java)
        waitUntil { toast() == "Something went wrong" }
        assertEquals("0.00", main.shown(R.id.fr_home_wallet_bal))
    }
}
