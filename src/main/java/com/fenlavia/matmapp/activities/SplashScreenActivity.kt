/*
 * Shows a splash layout, then after a 3000 ms delay on the main thread picks the next screen from
 * stored preferences. A logged-in user goes to MainActivity; otherwise the user goes to
 * LoginActivity if introInfoAval is set, or to IntroActivity if it is not. The splash finishes
 * itself after starting the next screen, so Back does not return to it.
 */
package com.fenlavia.matmapp.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.User
import com.fenlavia.matmapp.utils.SharedPrefManager

class SplashScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        screenThread()
    }

    private fun screenThread() {
        Handler(Looper.getMainLooper()).postDelayed({
            // Call the next activity from here
            val user: User =
                SharedPrefManager.getInstance(this@SplashScreenActivity).user
            // loginStatus takes priority, and introInfoAval is read only when the user is not
            // logged in.
            if (user.loginStatus) {
                // Move to the main screen
                val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                startActivity(intent)
            } else {
                // Go to the next activity
                if (SharedPrefManager.getInstance(this@SplashScreenActivity).introInfoAval) {
                    startActivity(Intent(this@SplashScreenActivity, LoginActivity::class.java))
                } else {
                    // Move to the intro screen
                    startActivity(Intent(this@SplashScreenActivity, IntroActivity::class.java))
                    finish()
                }
            }
            finish()
        }, 3000)
    }
}
