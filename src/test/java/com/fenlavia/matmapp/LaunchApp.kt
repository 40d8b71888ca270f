package com.fenlavia.matmapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenlavia.matmapp.activities.IntroActivity
import com.fenlavia.matmapp.activities.LoginActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): the back-end stand-in and the manifest's launcher activity under
 * Robolectric; it prints what each screen shows on the way to the dashboard of the seeded login.
 */
class LaunchApp : AppTest() {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        print(start(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher))
        print(follow(IntroActivity::class.java).also { it.click(R.id.tvSkip) })
        print(follow(LoginActivity::class.java))
        val main = logIn()
        waitUntil("the dashboard") { main.shown(R.id.fr_home_wallet_bal).any(Char::isDigit) }
        print(main)
    }

    private fun print(activity: Activity) {
        println("\n=== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace("\n", " "))
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
    }
}
