/*
 * Builds a four-tab report screen in which a TabLayout and a ViewPager stay on the same index.
 * Swiping the pager moves the tab indicator through TabLayoutOnPageChangeListener, and tapping a
 * tab sets the pager's current item. The nested adapter builds the pages and takes its page count
 * from the tab count, so tab order and adapter positions must match.
 */
package com.fenlavia.matmapp.fragments.aeps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.fragments.aeps.report.AepsReportAllTransactionsFragment
import com.fenlavia.matmapp.fragments.aeps.report.AepsReportBalanceEnquiryFragment
import com.fenlavia.matmapp.fragments.aeps.report.AepsReportMiniTransFragment
import com.fenlavia.matmapp.fragments.aeps.report.AepsReportWithdrawalsFragment
import com.google.android.material.tabs.TabLayout

class AepsReportFragment : Fragment() {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_aeps_report, container, false)
        tabLayout = root.findViewById(R.id.aeps_report_tabLayout)
        viewPager = root.findViewById(R.id.aeps_report_viewPager)

        // Tab order must match the positions in MyAdapter.getItem: 0 is all transactions, 1 is
        // balance enquiries, 2 is withdrawals and 3 is mini statements.
        tabLayout.addTab(tabLayout.newTab().setText("All Transactions"))
        tabLayout.addTab(tabLayout.newTab().setText("Balance Enquiries"))
        tabLayout.addTab(tabLayout.newTab().setText("Cash Withdrawals"))
        tabLayout.addTab(tabLayout.newTab().setText("Mini Statements"))

        // childFragmentManager makes the page fragments children of this fragment. tabCount is
        // read after the four addTab calls, so the pager gets 4 pages.
        val adapter = MyAdapter(childFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Tab taps drive the pager, and the page-change listener above drives the tabs, so the two
        // views stay in step in either direction.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        return root
    }

    /**
     * The page count comes from the caller, so each position below totalTabs needs its own branch
     * in getItem.
     */
    class MyAdapter(fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return totalTabs
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
         * each branch creates a new instance.
         */
        override fun getItem(position: Int): Fragment {
            return when(position) {
                0 -> AepsReportAllTransactionsFragment()
                1 -> AepsReportBalanceEnquiryFragment()
                2 -> AepsReportWithdrawalsFragment()
                3 -> AepsReportMiniTransFragment()
                else -> getItem(position)
            }
        }
    }
}
