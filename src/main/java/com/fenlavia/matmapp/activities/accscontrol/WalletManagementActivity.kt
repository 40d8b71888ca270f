/*
 * Shows a two-tab screen whose pages are ManageWalletsFragment and WalletTransactionsFragment,
 * paged by a ViewPager and kept in step with a TabLayout. onCreate must add both tabs before
 * building MyAdapter, because the adapter's page count is read from tabLayout.tabCount at that
 * moment. Swipes update the selected tab through TabLayoutOnPageChangeListener, and tab taps move
 * the pager through the OnTabSelectedListener, so either control drives the other. The back row
 * sends its click to onClick, which closes the activity.
 */
package com.fenlavia.matmapp.activities.accscontrol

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
import com.fenlavia.matmapp.fragments.accscontrol.wm.ManageWalletsFragment
import com.fenlavia.matmapp.fragments.accscontrol.wm.WalletTransactionsFragment
import com.google.android.material.tabs.TabLayout

class WalletManagementActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_management)
        viewPager = findViewById(R.id.accs_ntr_wm_view_pager)
        tabLayout = findViewById(R.id.accs_ntr_wm_tab_layout)
        tabLayout.addTab(tabLayout.newTab().setText("Manage Wallets"))
        tabLayout.addTab(tabLayout.newTab().setText("Transactions"))
        // tabCount is 2 here because both tabs were added just above; totalTabs is fixed at
        // construction, so a tab added after this line would not add a page.
        var adapter = MyAdapter(
            this, supportFragmentManager,
            tabLayout.tabCount
        )
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Tab position maps straight to page index, so tab 0 "Manage Wallets" shows page 0 and tab
        // 1 "Transactions" shows page 1.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        var backEvent:LinearLayout =findViewById(R.id.accs_ntr_wm_back)
        backEvent.setOnClickListener(this)

    }
    class MyAdapter(var context: Context?, fm: FragmentManager, var totalTabs: Int) :
        FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already held
         * by the manager, building position 0 as ManageWalletsFragment and 1 as
         * WalletTransactionsFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    ManageWalletsFragment()
                }
                1 -> {
                    WalletTransactionsFragment()
                }
                else -> getItem(position)
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }

    /**
     * A null view gives a null id through the safe call, which matches no branch, so nothing
     * happens.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.accs_ntr_wm_back->{
                finish()
            }
        }
    }
}
