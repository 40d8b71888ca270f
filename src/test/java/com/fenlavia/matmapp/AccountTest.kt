/*
 * Drives the account screens end to end: sign-up, password reset by OTP, profile, contact and
 * feedback forms, the drawer menu and logout. Screens are opened with start, and follow takes the
 * activity a click opened. A toast checked with assertEquals right after a click appears at once;
 * one waited for with waitUntil arrives later.
 */
package com.fenlavia.matmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.ContactUsActivity
import com.fenlavia.matmapp.activities.FaqsActivity
import com.fenlavia.matmapp.activities.FeedbackActivity
import com.fenlavia.matmapp.activities.ForgetPassOtpVerifcationActivity
import com.fenlavia.matmapp.activities.ForgetPasswordActivity
import com.fenlavia.matmapp.activities.IntroActivity
import com.fenlavia.matmapp.activities.LoginActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.PoliciesActivity
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.SettingsActivity
import com.fenlavia.matmapp.activities.SignupActivity
import com.fenlavia.matmapp.activities.SplashScreenActivity
import com.fenlavia.matmapp.activities.accscontrol.AccsCntrolReportActivity
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class AccountTest : AppTest() {

    @Test
    fun signupFromLoginIsStoredAndClearsTheForm() {
        // The login screen's sign-up link opens SignupActivity.
        start(LoginActivity::class.java).click(R.id.auth_signup)
        val signup = follow(SignupActivity::class.java)
        signup.type(R.id.signup_first_name, "Asha")
        signup.click(R.id.action_signup)
        // With only the first name typed, the next empty field is reported at once.
        assertEquals("Last name is empty", toast())
        fillSignup(signup)
        signup.click(R.id.action_signup)
        // Success clears the form, the PAN included.
        waitUntil { signup.shown(R.id.signup_first_name).isEmpty() }
        assertEquals("", signup.shown(R.id.signup_pan_no))

        // The same details again are refused while the first request is still pending.
        fillSignup(signup)
        signup.click(R.id.action_signup)
        waitUntil { toast() == "A sign-up request for this mobile is already pending" }

        logIn()
        val reports = start(AccsCntrolReportActivity::class.java)
        // Tab 2 of the report lists the one request, with the name and mobile fillSignup typed.
        reports.findViewById<TabLayout>(R.id.accs_ntr_rp_tab_layout).getTabAt(2)!!.select()
        val list = reports.findViewById<RecyclerView>(R.id.accs_ntr_sr_recycle)
        waitUntil { list.childCount == 1 }
        assertEquals("Asha Rao", list.getChildAt(0).shown(R.id.acc_cntrl_sr_name))
        assertEquals("9876543210", list.getChildAt(0).shown(R.id.acc_cntrl_sr_mob))
    }

    @Test
    fun forgottenPasswordIsResetByOtpAndTheNewOneLogsIn() {
        start(LoginActivity::class.java).click(R.id.auth_forget_pass)
        val forgot = follow(ForgetPasswordActivity::class.java)
        forgot.type(R.id.fp_mobile_no, ADMIN_MOBILE)
        forgot.click(R.id.fp_submit)
        // The OTP screen shows the mobile and an empty OTP field; server.sms gives the OTP that
        // was sent to it.
        val verify = follow(ForgetPassOtpVerifcationActivity::class.java)
        assertEquals(ADMIN_MOBILE, verify.shown(R.id.fp_vo_mobile))
        assertEquals("", verify.shown(R.id.fp_vo_otp))
        val firstOtp = server.sms(ADMIN_MOBILE)!!
        verify.type(R.id.fp_vo_otp, firstOtp)

        verify.type(R.id.fp_vo_pass, "New@456")
        // A confirmation that does not match is refused at once.
        verify.type(R.id.fp_vo_conf_pass, "Other@456")
        verify.click(R.id.fp_vo_submit)
        assertEquals("Confirm password does not match", toast())

        // Resend shows a dialog until its answer. The field keeps the first OTP, so the new one
        // from server.sms must be typed over it.
        verify.click(R.id.fp_otp_resend_otp)
        waitUntil("the resent OTP") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(firstOtp, verify.shown(R.id.fp_vo_otp))
        verify.type(R.id.fp_vo_otp, server.sms(ADMIN_MOBILE)!!)
        verify.type(R.id.fp_vo_conf_pass, "New@456")
        verify.click(R.id.fp_vo_submit)
        // Success returns to login with a toast.
        follow(LoginActivity::class.java)
        assertEquals("Password successfully changed", toast())

        val login = start(LoginActivity::class.java)
        login.type(R.id.userid, ADMIN_MOBILE)
        login.type(R.id.password, ADMIN_PASSWORD)
        login.click(R.id.login)
        // The old ADMIN_PASSWORD is now refused, and the new one logs in.
        waitUntil { toast() == "Invalid mobile or password" }
        logIn(password = "New@456")
    }

    @Test
    fun forgottenPasswordOfAnUnknownMobileShowsTheServersMessage() {
        val forgot = start(ForgetPasswordActivity::class.java)
        forgot.type(R.id.fp_mobile_no, "9000000000")
        forgot.click(R.id.fp_submit)
        // The server's own refusal text is shown as the toast.
        waitUntil { toast() == "No account found for this mobile" }
    }

    @Test
    fun profileShowsEntityAndUsersAndThePrefundRowForASuperAdmin() {
        logIn()
        val profile = start(ProfileActivity::class.java)
        // Waits for the entity name, then reads the fields loaded with it; 100000.0 is the balance
        // after logIn.
        waitUntil { profile.shown(R.id.profile_entity_name) == "Fenlavia Super Admin" }
        assertEquals("100000.0", profile.shown(R.id.profile_wallet_balance))
        assertEquals("Super Admin", profile.shown(R.id.entity_type))
        assertEquals("Super Admin", profile.shown(R.id.profile_lu_name))
        assertEquals(ADMIN_MOBILE, profile.shown(R.id.profile_lu_mobile))
        assertEquals("admin@example.com", profile.shown(R.id.profile_cu_email))
        assertEquals(ADMIN_MOBILE, profile.shown(R.id.profile_cu_mobile))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.profile_ll_sa_prefund_wallet).visibility)
    }

    @Test
    fun profileHidesThePrefundRowForOtherEntityTypes() {
        // Stores a user through SharedPrefManager instead of logIn; for that user the prefund row
        // must be GONE.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
            .userLogin(User(true, 7, "9123456780", "r@example.com", "token", "Ravi", 7, 5))
        val profile = start(ProfileActivity::class.java)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.profile_ll_sa_prefund_wallet).visibility)
    }

    @Test
    fun contactUsReachesTheServer() {
        logIn()
        val contact = start(ContactUsActivity::class.java)
        contact.click(R.id.contact_submit)
        assertEquals("Name is empty", toast())
        contact.type(R.id.contact_name, "Asha Rao")
        contact.type(R.id.contact_email, "asha@example.com")
        // A two-digit mobile is refused; a valid one is sent, and the message field is cleared.
        contact.type(R.id.contact_mobile, "12")
        contact.type(R.id.contact_msg, "Please call me")
        contact.click(R.id.contact_submit)
        waitUntil { toast() == "Mobile must be 10 digits" }
        contact.type(R.id.contact_mobile, "9876543210")
        contact.click(R.id.contact_submit)
        waitUntil { toast() == "Thank you for contacting with us. We will connect you very soon." }
        assertEquals("", contact.shown(R.id.contact_msg))
    }

    @Test
    fun feedbackWithItsRatingReachesTheServer() {
        logIn()
        val feedback = start(FeedbackActivity::class.java)
        feedback.type(R.id.feedback_name, "Asha Rao")
        feedback.type(R.id.feedback_email, "not-an-email")
        feedback.type(R.id.feedback_msg, "Works well")
        // The rating is set directly. The invalid email is refused, and a send with a valid one
        // clears the message.
        feedback.findViewById<RatingBar>(R.id.feedback_rating_bar).rating = 4f
        feedback.click(R.id.feedback_submit)
        waitUntil { toast() == "Invalid email" }
        feedback.type(R.id.feedback_email, "asha@example.com")
        feedback.click(R.id.feedback_submit)
        waitUntil { feedback.shown(R.id.feedback_msg).isEmpty() }
    }

    @Test
    fun drawerOpensEachScreenSharesAndCloses() {
        val main = logIn()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        val screens = mapOf(
            R.id.nav_sidebar_item_faqs to FaqsActivity::class.java,
            R.id.nav_sidebar_item_policies to PoliciesActivity::class.java,
            R.id.nav_sidebar_item_setting to SettingsActivity::class.java,
            R.id.nav_sidebar_item_contact_us to ContactUsActivity::class.java,
            R.id.nav_sidebar_item_feedback to FeedbackActivity::class.java,
            R.id.nav_sidebar_item_my_acc to ProfileActivity::class.java,
            R.id.nav_sidebar_item_wallet to WalletManagementActivity::class.java)
        // Each menu item must open its screen, and follow expects that screen to be the one
        // started.
        for ((item, screen) in screens) {
            nav.menu.performIdentifierAction(item, 0)
            follow(screen)
        }
        // Share starts a chooser titled "Share by" around a text intent with the recommendation.
        nav.menu.performIdentifierAction(R.id.nav_sidebar_item_share, 0)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share by", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Let me recommend you this application"))

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides as frames are drawn: Robolectric draws none, so the test runs them.
        fun frames() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); drawer.computeScroll() }
        drawer.openDrawer(GravityCompat.START)
        frames()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The close button in the drawer header closes the drawer.
        nav.getHeaderView(0).findViewById<View>(R.id.sidebar_close).performClick()
        frames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun logoutAsksAndYesClearsTheUserWhileCancelKeepsIt() {
        // Skipping the intro first makes the later splash go straight to login.
        start(SplashScreenActivity::class.java)
        follow(IntroActivity::class.java).click(R.id.tvSkip)
        val main = logIn()
        main.click(R.id.nav_head_power_btn)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 cancels, so the user stays logged in.
        dialog.listView.performItemClick(null, 1, 1)
        assertTrue(SharedPrefManager.getInstance(main).user.loginStatus)

        main.click(R.id.nav_head_power_btn)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 confirms: loginStatus is cleared, main finishes and login opens.
        dialog.listView.performItemClick(null, 0, 0)
        assertFalse(SharedPrefManager.getInstance(main).user.loginStatus)
        assertTrue(main.isFinishing)
        follow(LoginActivity::class.java)
        // A new splash goes to login, not the intro, once the intro has been skipped.
        start(SplashScreenActivity::class.java)
        follow(LoginActivity::class.java)
    }
}
