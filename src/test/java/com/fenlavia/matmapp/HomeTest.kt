package com.fenlavia.matmapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.fenlavia.matmapp.activities.AccountOpenActivity
import com.fenlavia.matmapp.activities.AepsActivity
import com.fenlavia.matmapp.activities.BbpsActivity
import com.fenlavia.matmapp.activities.CardActivity
import com.fenlavia.matmapp.activities.DmrActivity
import com.fenlavia.matmapp.activities.FasTagSplashScreenActivity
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
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun dashboardShowsServerFiguresAndRefreshFetchesThemAgain() {
        val main = logIn()
        waitUntil { main.shown(R.id.fr_home_wallet_bal) == "100000.00" }
        assertEquals("0", main.shown(R.id.fr_home_ci_pnd_req))

        val signup = start(SignupActivity::class.java)
        fillSignup(signup)
        signup.click(R.id.action_signup)
        waitUntil { signup.shown(R.id.signup_first_name).isEmpty() }

        main.click(R.id.home_refresh)
        waitUntil { main.shown(R.id.fr_home_ci_pnd_req) == "1" }
        assertEquals("100%", main.shown(R.id.fr_home_ci_pnd_req_pr))
        assertEquals("SuperAdmin", main.shown(R.id.home_user_name))
    }

    @Test
    fun everyTileAndBottomItemOpensItsScreenAndEveryTab() {
        val main = logIn()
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
        assertEquals(View.GONE, card.visibility)
        bottomNav.selectedItemId = R.id.menu_nav_bottom_ac
        assertEquals(View.VISIBLE, card.visibility)
        for ((tile, screen) in tiles) {
            main.click(tile)
            openEveryTab(follow(screen))
        }
        main.click(R.id.cardHfAccControlCloseTxt)
        assertEquals(View.GONE, card.visibility)

        bottomNav.selectedItemId = R.id.menu_nav_bottom_analytic
        openEveryTab(follow(StatisticsActivity::class.java))
        bottomNav.selectedItemId = R.id.menu_nav_bottom_profile
        follow(ProfileActivity::class.java)
    }

    /** Selects each tab of each TabLayout on the screen, the nested ones too, and lets each page load. */
    private fun openEveryTab(activity: Activity) {
        val done = mutableSetOf<TabLayout>()
        while (true) {
            val tabs = mutableListOf<TabLayout>()
            fun walk(view: View) {
                if (view is TabLayout && view.isShown) tabs += view
                if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
            walk(activity.window.decorView)
            val next = tabs.firstOrNull { it !in done } ?: return
            done += next
            for (i in 0 until next.tabCount) {
                next.getTabAt(i)!!.select()
                pause()
            }
            next.getTabAt(0)!!.select()
        }
    }
}
