/*
 * Hosts a tabbed statistics screen whose single Wallet Trans tab is backed by a ViewPager. The tab
 * layout and the pager are linked both ways: page swipes update the selected tab through
 * TabLayoutOnPageChangeListener, and selecting a tab sets the pager's current item. The adapter is
 * sized from the tab count, so every tab must be added before the adapter is created.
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
import com.fenlavia.matmapp.fragments.statistics.StatisticsWalletHistoryFragment
import com.google.android.material.tabs.TabLayout

class StatisticsActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        viewPager = findViewById(R.id.statistics_view_pager)
        tabLayout = findViewById(R.id.statistics_tab_layout)
        tabLayout.addTab(tabLayout.newTab().setText("Wallet Trans"))

        // tabCount is read here, after the tab has been added, so the adapter reports one page.
        val pagerAdapter = MyAdapter(this@StatisticsActivity, supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val backEvent: LinearLayout = findViewById(R.id.statistics_back)
        backEvent.setOnClickListener(this@StatisticsActivity)

        walletHstBarChart()
    }

    /**
     * Only the back control is registered with this listener, so any other view id falls through
     * without action.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.statistics_back -> {
                finish()
            }
        }
    }

    fun walletHstBarChart() {
    }

    /**
     * Maps pager positions to fragments; FragmentPagerAdapter requests only positions below
     * getCount, which returns totalTabs.
     */
    class MyAdapter(var context: Context?, fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Position 0 is the only page requested while totalTabs is 1.
                0 -> {
                    StatisticsWalletHistoryFragment()
                }
                else -> {
                    getItem(position)
                }
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
