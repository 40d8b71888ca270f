/*
 * Hosts four report tabs in a ViewPager and keeps the TabLayout and the pager in step.
 * onCreateView inflates the layout, adds four tabs, then builds MyAdapter with tabLayout.tabCount
 * so the page count matches the tabs. Swiping updates the selected tab through
 * TabLayoutOnPageChangeListener, and tapping a tab moves the pager through the
 * OnTabSelectedListener, so each side drives the other.
 */
package com.fenlavia.matmapp.fragments.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.fragments.card.report.ReportAllCardsFragment
import com.fenlavia.matmapp.fragments.card.report.ReportGcCardsFragment
import com.fenlavia.matmapp.fragments.card.report.ReportGprCardsFragment
import com.google.android.material.tabs.TabLayout

class CardReportsFragment : Fragment() {

    lateinit var tabLayout : TabLayout
    lateinit var viewPager : ViewPager

    /**
     * Pages are created through the FragmentManager passed in, which here is childFragmentManager,
     * so they belong to this fragment; totalTabs fixes how many positions the pager asks getItem
     * for.
     */
    class MyAdapter(fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {

        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {
            // Positions follow the order the tabs are added in onCreateView: 0 Card Lots, 1 All
            // Cards, 2 Gift Cards, 3 GPR Cards. Reordering the tabs needs the same reorder here.
            return when (position) {
                0 -> { ManageCardLotsFragment() }
                1 -> { ReportAllCardsFragment() }
                2 -> { ReportGcCardsFragment() }
                3 -> { ReportGprCardsFragment() }
                else -> { getItem(position) }
            }
        }
        // this counts total number of tabs
        override fun getCount(): Int {
            return totalTabs
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =  inflater.inflate(R.layout.fragment_card_reports, container, false)
        tabLayout = root.findViewById(R.id.card_report_tabLayout)
        viewPager = root.findViewById(R.id.card_report_viewPager)

        tabLayout.addTab(tabLayout.newTab().setText("Card Lots"))
        tabLayout.addTab(tabLayout.newTab().setText("All Cards"))
        tabLayout.addTab(tabLayout.newTab().setText("Gift Cards"))
        tabLayout.addTab(tabLayout.newTab().setText("GPR Cards"))

        // set a default adapter
        val mAdapter = MyAdapter(childFragmentManager, tabLayout.tabCount)
        // The adapter is built after the four addTab calls, so tabCount is 4; building it before
        // them would give the pager no pages.
        viewPager.adapter = mAdapter

        // add tab change listener
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // add tab select listener
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions and pager indices share the same 0-based order, so the position is
                // used directly.
                viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        return root
    }
}
