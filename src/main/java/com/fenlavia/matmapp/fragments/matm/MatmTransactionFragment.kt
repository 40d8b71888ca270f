/*
 * Shows three mATM transaction screens (sale, balance enquiry and cash withdrawal) as swipeable
 * pages under a matching row of tabs. onCreateView inflates the layout, adds the tabs first and
 * then builds the pager adapter from the tab count, so the number of pages equals the number of
 * tabs. Two listeners keep both widgets in step in each direction: swiping a page selects its tab,
 * and tapping a tab moves the pager to that page.
 */
package com.fenlavia.matmapp.fragments.matm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenlavia.matmapp.R
import com.google.android.material.tabs.TabLayout

class MatmTransactionFragment : Fragment() {
    lateinit var viewPager : ViewPager
    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view=inflater.inflate(R.layout.fragment_matm_transaction, container, false)

        tabLayout = view.findViewById(R.id.matm_trans_tabLayout)
        viewPager = view.findViewById(R.id.matm_trans_viewPager)

        // The order of these tabs must match the positions in MyAdapter.getItem: 0 is sale, 1 is
        // balance enquiry and 2 is cash withdrawal.
        tabLayout.addTab(tabLayout.newTab().setText("Sale"))
        tabLayout.addTab(tabLayout.newTab().setText("Balance Enquiry"))
        tabLayout.addTab(tabLayout.newTab().setText("Cash Withdrawal"))

        // tabCount is read after the three addTab calls, so totalTabs is 3. The child fragment
        // manager is used because the pages are nested inside this fragment.
        val adapter = MyAdapter(childFragmentManager, tabLayout.tabCount)

        viewPager.adapter = adapter
        // Keeps the tab selection in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Keeps the pager in step when a tab is tapped, because the tab position is the
                // page index.
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        return view
    }

    /**
     * Builds a fresh page fragment for each position the pager asks for, and reports totalTabs as
     * the page count.
     */
    class MyAdapter(fm: FragmentManager, var totalTabs: Int) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    MAtmTransSaleFragment()
                }
                1 -> {
                    MatmTransBalEnquiryFragment()
                }
                2 -> {
                    MatmTransCashWithdrawalFragment()
                }
                else ->
                    getItem(position)
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
