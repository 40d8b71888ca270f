/*
 * Checks the way into the app: the splash screen's routing, the intro slides, login with an OTP
 * sent by text, the login form's refusals, a resent OTP and a direct ApiClient call. Routing
 * depends on state kept between steps: the intro counts as seen once skipped or finished, and
 * logIn leaves a signed-in user that the next splash sends to the main screen.
 */
package com.fenlavia.matmapp

import android.content.Intent
import android.view.View
import com.fenlavia.matmapp.activities.IntroActivity
import com.fenlavia.matmapp.activities.LoginActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.SplashScreenActivity
import com.fenlavia.matmapp.activities.AuthOTPVerifcationActivity
import com.fenlavia.matmapp.configs.URLs
import com.fenlavia.matmapp.networks.ApiClient
import com.fenlavia.matmapp.utils.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

class StartTest : AppTest() {

    @Test
    fun launcherRoutesToIntroThenLoginThenMain() {
        // First launch shows the intro; once it is skipped, the second launch goes straight to
        // login, and once logged in, the third goes to the main screen.
        start(SplashScreenActivity::class.java)
        follow(IntroActivity::class.java).click(R.id.tvSkip)
        follow(LoginActivity::class.java)

        start(SplashScreenActivity::class.java)
        follow(LoginActivity::class.java)

        logIn()
        start(SplashScreenActivity::class.java)
        follow(MainActivity::class.java)
    }

    @Test
    fun introNextWalksTheSlidesAndGetStartedOpensLogin() {
        val intro = start(IntroActivity::class.java)
        assertEquals("Next", intro.shown(R.id.intro_next))
        intro.click(R.id.intro_next)
        intro.click(R.id.intro_next)
        // Two Next taps reach the last slide, where the button reads "Get Started" and skip is
        // hidden.
        waitUntil { intro.shown(R.id.intro_next) == "Get Started" }
        assertEquals(View.GONE, intro.findViewById<View>(R.id.tvSkip).visibility)
        intro.click(R.id.intro_next)
        follow(LoginActivity::class.java)
        // Finishing the intro sets the flag that lets the splash screen skip it later.
        assertTrue(SharedPrefManager.getInstance(intro).introInfoAval)
    }

    @Test
    fun loginTakesTheTextedOtpAndOpensMain() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.userid, ADMIN_MOBILE)
        login.type(R.id.password, ADMIN_PASSWORD)
        login.click(R.id.login)
        // The OTP field starts empty; the code sent by text is not filled in for the user.
        assertEquals("", follow(AuthOTPVerifcationActivity::class.java).shown(R.id.otp))
        val main = logIn()
        assertEquals("SuperAdmin", SharedPrefManager.getInstance(main).user.userName)
    }

    @Test
    fun loginRefusesWrongPasswordAndEmptyFields() {
        val login = start(LoginActivity::class.java)
        login.click(R.id.login)
        assertEquals("User Id is empty", login.findViewById<android.widget.EditText>(R.id.userid).error)
        login.type(R.id.userid, ADMIN_MOBILE)
        login.click(R.id.login)
        assertEquals("Password is empty", login.findViewById<android.widget.EditText>(R.id.password).error)
        login.type(R.id.password, "wrong")
        login.click(R.id.login)
        waitUntil { toast() == "Invalid mobile or password" }
    }

    @Test
    fun resentOtpReplacesTheOldOneAndVerifies() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.userid, ADMIN_MOBILE)
        login.type(R.id.password, ADMIN_PASSWORD)
        login.click(R.id.login)
        val otp = follow(AuthOTPVerifcationActivity::class.java)
        // The first OTP sent is kept so the resend can be checked against it.
        val first = server.sms(ADMIN_MOBILE)!!
        otp.click(R.id.auth_otp_resend_otp)
        // The resend is done once its latest dialog stops showing; only then does the new OTP
        // exist.
        waitUntil("the resent OTP") { !ShadowDialog.getLatestDialog().isShowing }
        assertNotEquals(first, server.sms(ADMIN_MOBILE))
        assertEquals("", otp.shown(R.id.otp))
        otp.type(R.id.otp, first)
        otp.click(R.id.auth_otp_submit)
        // After a resend the first OTP no longer verifies; only the newest one opens the main
        // screen.
        waitUntil { toast() == "Invalid OTP" }
        otp.type(R.id.otp, server.sms(ADMIN_MOBILE)!!)
        otp.click(R.id.auth_otp_submit)
        follow(MainActivity::class.java)
    }

    @Test
    fun apiClientReturnsTheServersAnswer() {
        val body = JSONObject().put("mobile", ADMIN_MOBILE).put("password", ADMIN_PASSWORD)
        var reply: JSONObject? = null
        // postApi runs on a worker thread; the test waits for that thread to end before reading
        // reply.
        val call = thread { reply = ApiClient(RuntimeEnvironment.getApplication()).postApi(URLs.LOGIN, body) }
        waitUntil("the reply") { !call.isAlive }
        // "2000" is the status code the login answer carries on success.
        assertEquals("2000", reply?.getString("statusCode"))
    }
}
