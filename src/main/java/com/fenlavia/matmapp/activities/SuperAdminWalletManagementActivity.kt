/*
 * Hosts a two-tab super-admin wallet screen, with Add Balance on the first page and Transactions
 * on the second. A TabLayout and a ViewPager stay in step in both directions: swiping the pager
 * moves the tab indicator, and tapping a tab changes the page. The adapter takes its page count
 * from the tab count, so the tabs must be added before the adapter is built.
 */
package com.fenlavia.matmapp.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.fragments.accscontrol.wm.SuperAdminWalletAddBalanceFragment
import com.fenlavia.matmapp.fragments.accscontrol.wm.SuperAdminWalletTransFragment
import com.google.android.material.tabs.TabLayout

class SuperAdminWalletManagementActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var tabLayout: TabLayout
    lateinit var backLl: LinearLayout
    lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_admin_wallet_management)

        backLl=findViewById(R.id.own_wallet_back)
        tabLayout=findViewById(R.id.own_wallet_tab_layout)
        viewPager=findViewById(R.id.own_wallet_view_pager)

        // The order of the tabs must match the adapter's positions, with index 0 for Add Balance
        // and index 1 for Transactions.
        tabLayout.addTab(tabLayout.newTab().setText("Add Balance"))
        tabLayout.addTab(tabLayout.newTab().setText("Transactions"))

        backLl.setOnClickListener(this)
        // tabCount is read only after both tabs are added, so the pager gets two pages.
        val adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position can be used directly as the page index because tabs and pages
                // share the same 0-based order.
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * The back layout is the only view given this listener, so any click closes the activity.
     */
    override fun onClick(v: View?) {
        finish()
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates, so getItem runs only when the fragment
     * manager holds no fragment for that position.
     */
    class MyAdapter(var context: Context?, fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {

                0 -> {
                    SuperAdminWalletAddBalanceFragment()
                }
                1 -> {
                    SuperAdminWalletTransFragment()
                }
                else -> getItem(position)
            }
        }

        /**
         * This count must equal the number of positions that getItem handles.
         */
        override fun getCount(): Int {
            return totalTabs
        }
    }

}
