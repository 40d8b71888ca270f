/*
 * Shows four report lists (balance enquiry, cash withdrawal, sale, all) as swipeable pages under a
 * scrollable tab strip. onCreateView adds the tabs first and then sizes the pager adapter from the
 * tab count, so the tab order and the adapter's position mapping must stay aligned. Two listeners
 * keep the widgets in step: swiping a page selects its tab, and tapping a tab moves the pager.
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
import com.fenlavia.matmapp.fragments.matm.report.MatmReportAllTransFragment
import com.fenlavia.matmapp.fragments.matm.report.MatmReportBalanceInquiryFragment
import com.fenlavia.matmapp.fragments.matm.report.MatmReportCashWithdrawalsTransFragment
import com.fenlavia.matmapp.fragments.matm.report.MatmReportSaleTransFragment
import com.google.android.material.tabs.TabLayout

class MatmReportsFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_matm_reports, container, false)

        tabLayout = view.findViewById(R.id.matm_report_tabLayout)
        viewPager = view.findViewById(R.id.matm_report_viewPager)

        tabLayout.addTab(tabLayout.newTab().setText("Balance Enquiry"))
        tabLayout.addTab(tabLayout.newTab().setText("Cash Withdrawal"))
        tabLayout.addTab(tabLayout.newTab().setText("Sale"))
        tabLayout.addTab(tabLayout.newTab().setText("All"))

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        // tabCount is read after the four addTab calls, so the adapter reports 4 pages, one per
        // when branch in getItem.
        val adapter = MyAdapter(
            childFragmentManager,
            tabLayout.tabCount
        )

        viewPager.adapter = adapter
        // Swiping the pager selects the tab at the same index.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions are 0-based in insertion order, so tapping "Sale" shows page 2.
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        return view
    }

    /**
     * Uses the child fragment manager, so the report pages belong to this fragment rather than to
     * the host activity.
     */
    class MyAdapter(
        fm: FragmentManager,
        var totalTabs: Int
    ) :
        FragmentPagerAdapter(fm) {
        /**
         * Each call builds a new report fragment whose index matches the tab order; for example,
         * position 1 gives the cash withdrawal report.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    return MatmReportBalanceInquiryFragment()
                }
                1 -> {
                    return MatmReportCashWithdrawalsTransFragment()
                }
                2 -> {
                    return MatmReportSaleTransFragment()
                }
                3 -> {
                    return MatmReportAllTransFragment()
                }
                else -> getItem(position)
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
