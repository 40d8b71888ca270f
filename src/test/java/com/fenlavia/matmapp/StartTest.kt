package com.fenlavia.matmapp

import android.content.Intent
import android.view.View
import com.fenlavia.matmapp.activities.IntroActivity
import com.fenlavia.matmapp.activities.LoginActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.SplashScreenActivity
import com.fenlavia.matmapp.activities.AuthOTPVerifcationActivity
import com.fenlavia.matmapp.utils.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun launcherRoutesToIntroThenLoginThenMain() {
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
        waitUntil { intro.shown(R.id.intro_next) == "Get Started" }
        assertEquals(View.GONE, intro.findViewById<View>(R.id.tvSkip).visibility)
        intro.click(R.id.intro_next)
        follow(LoginActivity::class.java)
        assertTrue(SharedPrefManager.getInstance(intro).introInfoAval)
    }

    @Test
    fun loginShowsTheServersOtpAndOpensMain() {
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
        val first = otp.shown(R.id.otp)
        otp.click(R.id.auth_otp_resend_otp)
        waitUntil { otp.shown(R.id.otp) != first }
        otp.click(R.id.auth_otp_submit)
        follow(MainActivity::class.java)
    }
}
