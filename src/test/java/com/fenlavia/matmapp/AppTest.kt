package com.fenlavia.matmapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.volley.RequestQueue
import com.fenlavia.matmapp.activities.AuthOTPVerifcationActivity
import com.fenlavia.matmapp.activities.LoginActivity
import com.fenlavia.matmapp.activities.MainActivity
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.SuperAdminWalletManagementActivity
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URI
import java.time.Duration

/** Each test gets a fresh back-end stand-in and a fresh app, and drives the app's screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun freshAppAndServer() {
        System.setProperty("http.keepAlive", "false")
        // The app keeps these singletons in statics, which outlive one test's application.
        listOf(SharedPrefManager::class.java to "mInstance", SharedPrefManager::class.java to "ctx",
            VolleySingleton::class.java to "mInstance").forEach { (cls, name) ->
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        server = StubServer(URI(BuildConfig.SERVER_ROOT).port).apply { start() }
    }

    @After
    fun stopServer() {
        // Requests still under way must not answer into the next test's screens.
        VolleySingleton::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.get(null)?.let { volley ->
            val queue = volley.javaClass.getDeclaredField("requestQueue").apply { isAccessible = true }.get(volley) as RequestQueue
            queue.cancelAll(RequestQueue.RequestFilter { true })
            queue.stop()
        }
        server.stop()
    }

    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until [done] holds: Volley answers on its own threads. */
    fun waitUntil(what: String = "the screen to update", done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** Half a second of the app's time, as a person takes between two taps. */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Waits for the app to start [cls] and opens that screen as Android would. */
    fun <A : Activity> follow(cls: Class<A>): A {
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to start") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent?.component?.className == cls.name
        }
        return start(cls, intent)
    }

    /** Selects each tab of each TabLayout on the screen, the nested ones too, and lets each page load. */
    fun openEveryTab(activity: Activity) {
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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.shown(id: Int): String = findViewById<TextView>(id).text.toString()
    fun View.shown(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Fills the sign-up form with one person's details. */
    fun fillSignup(signup: Activity, firstName: String = "Asha") {
        signup.type(R.id.signup_first_name, firstName)
        signup.type(R.id.signup_last_name, "Rao")
        signup.type(R.id.signup_mobile, "9876543210")
        signup.type(R.id.signup_email, "asha@example.com")
        signup.type(R.id.signup_pan_no, "ABCDE1234F")
    }

    /** The super-admin adds [amount] to its own wallet from Profile. */
    fun prefund(amount: String): SuperAdminWalletManagementActivity {
        start(ProfileActivity::class.java).click(R.id.profile_ll_sa_prefund_wallet)
        val sa = follow(SuperAdminWalletManagementActivity::class.java)
        sa.type(R.id.sa_wallet_amount, amount)
        sa.click(R.id.sa_wallet_submit)
        return sa
    }

    /** Keeps the admin signed in on this device under a token the server no longer knows. */
    fun expireSession() = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
        .userLogin(User(true, 1, ADMIN_MOBILE, "admin@example.com", "expired-token", "SuperAdmin", 1, 1))

    /** Logs in through the login and OTP screens and returns the main screen. */
    fun logIn(mobile: String = ADMIN_MOBILE, password: String = ADMIN_PASSWORD): MainActivity {
        val login = start(LoginActivity::class.java)
        login.type(R.id.userid, mobile)
        login.type(R.id.password, password)
        login.click(R.id.login)
        val otp = follow(AuthOTPVerifcationActivity::class.java)
        otp.type(R.id.otp, server.sms(mobile)!!)
        otp.click(R.id.auth_otp_submit)
        return follow(MainActivity::class.java)
    }

    companion object {
        const val ADMIN_MOBILE = "9999999999"
        const val ADMIN_PASSWORD = "Admin@123"
    }
}
