/*
 * Main screen with a toolbar, a side drawer and a navigation host fragment, wired together by the
 * Navigation component. nav_home is the only top-level destination, so the drawer icon shows there
 * and an up arrow shows elsewhere. The drawer's own item listener replaces the one set up by
 * navigation. Drawer choices therefore start other activities or a share chooser instead of moving
 * between fragments. The header's power button goes through onClick to a confirmation dialog,
 * which clears the stored session and finishes the activity.
 */
package com.fenlavia.matmapp.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity(),View.OnClickListener {

    /**
     * Holds the top-level destination set and the drawer. It is used both for the action bar setup
     * and in onSupportNavigateUp.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var powerBtn: ImageView
    lateinit var closeSideBar: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        powerBtn = findViewById(R.id.nav_head_power_btn)
        setSupportActionBar(toolbar)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home
            ), drawerLayout
        )
        // The toolbar title and the drawer or up icon now follow the current destination.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)


        // side menu holder
        val headerView: View = navView.getHeaderView(0)
        // The close label in the drawer header closes any open drawer.
        closeSideBar = headerView.findViewById(R.id.sidebar_close)
        closeSideBar.setOnClickListener {
            drawerLayout.closeDrawers()
        }

        // This is set after setupWithNavController, so it replaces the listener that call
        // installed. Drawer items no longer navigate through navController, and nothing here
        // closes the drawer after a choice.
        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

                // The choice is made on groupId, not itemId, so each listed group id maps to one
                // action. An item whose group is not listed reaches the else branch and shows a
                // toast.
                when(menuItem.groupId){
                    R.id.nav_sidebar_faqs -> {
                        startActivity(Intent(this@MainActivity,FaqsActivity::class.java))
                    }
                    R.id.nav_sidebar_policies -> {
                        startActivity(Intent(this@MainActivity,PoliciesActivity::class.java))
                    }
                    R.id.nav_sidebar_setting -> {
                        startActivity(Intent(this@MainActivity,SettingsActivity::class.java))
                    }
                    R.id.nav_sidebar_contact_us -> {
                        startActivity(Intent(this@MainActivity,ContactUsActivity::class.java))
                    }
                    R.id.nav_sidebar_share -> {
                        try {
                            // Builds a plain-text send intent and wraps it in a chooser. Any
                            // exception, such as having no app to handle it, is shown as a toast.
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Omniserv App")
                            var shareMessage = "Omniserv App \n\nLet me recommend you this application\n\n"
                            shareMessage = shareMessage + "https://downloads.example/apk/"
                            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                            startActivity(Intent.createChooser(intent, "Share by"))
                        } catch (e: Exception) {
                            Toast.makeText(this@MainActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.nav_sidebar_feedback -> {
                        startActivity(Intent(this@MainActivity,FeedbackActivity::class.java))
                    }
                    R.id.nav_sidebar_my_acc -> {
                        startActivity(Intent(this@MainActivity,ProfileActivity::class.java))
                    }
                    R.id.nav_sidebar_wallet -> {
                        startActivity(Intent(this@MainActivity,WalletManagementActivity::class.java))
                    }
                    else -> {
                        Toast.makeText(this@MainActivity,"Something went wrong",Toast.LENGTH_SHORT).show()
                    }
                }

                // Returning true marks the item as selected in every case, the else branch
                // included.
                return true
            }
        })

        powerBtn.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // With this configuration, navigateUp opens the drawer at nav_home and goes back
        // elsewhere. It falls back to the default only when the controller cannot handle it.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Only the power button is registered with this listener. Other ids and a null view do
     * nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.nav_head_power_btn -> {
                logoutDialog()
            }
        }
    }

    /**
     * Offers "Yes" and "Cancel" as list items, and the tapped index is matched by label text.
     * "Yes" clears the stored session through SharedPrefManager.logout and finishes this activity
     * without starting another screen. "Cancel" dismisses the dialog.
     */
    private fun logoutDialog(){
        val options = arrayOf<CharSequence>("Yes", "Cancel")
        val builder = AlertDialog.Builder(this@MainActivity)
        builder.setTitle("Do you want to logout")
        builder.setItems(options, DialogInterface.OnClickListener { dialog: DialogInterface, item: Int ->
            if (options[item] == "Yes") {
                SharedPrefManager.getInstance(this@MainActivity).logout()
                finish()

            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

}
