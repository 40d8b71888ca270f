/*
 * Hosts a three-page swipeable screen whose tabs are Balance Enquiry, Cash Withdrawal and Mini
 * Statement, and each page is a nested fragment. onCreateView adds the tabs first, then creates a
 * pager adapter sized from the tab count. It then links the pager and the tabs both ways, so
 * swiping a page moves the tab indicator and tapping a tab moves the pager.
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
import com.google.android.material.tabs.TabLayout

class AepsTransactionFragment : Fragment() {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_aeps_transaction, container, false)
        tabLayout = view.findViewById(R.id.aeps_trans_tabLayout)
        viewPager = view.findViewById(R.id.aeps_trans_viewPager)

        tabLayout.addTab(tabLayout.newTab().setText("Balance Enquiry"))
        tabLayout.addTab(tabLayout.newTab().setText("Cash Withdrawal"))
        tabLayout.addTab(tabLayout.newTab().setText("Mini Statement"))

        // The adapter reads the page count from tabCount once, here, so the tabs must be added
        // before this line; with the three tabs above, getCount returns 3. Passing the child
        // fragment manager makes the pages belong to this fragment.
        val adapter = MyAdapter(this.childFragmentManager, tabLayout.tabCount)
        viewPager.setAdapter(adapter)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }


    /**
     * Maps pager positions 0, 1 and 2 to new page fragments, and the pager asks getItem for a page
     * only when it has no fragment for that position yet.
     */
    class MyAdapter(fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm){
        override fun getItem(position: Int): Fragment {
            return when(position) {
                0 -> { AepsTransBalanceEnquiryFragment() }
                1 -> { AepsTransCashWithdrawalFragment() }
                2 -> { AepsTransMiniStatementFragment() }
                else -> getItem(position)
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
