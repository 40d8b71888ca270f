/*
 * Shows a two-tab pager for customer screens. When the view is created it adds two tabs, builds a
 * pager adapter sized from the tab count, and links the pager and the tab strip both ways, so
 * swiping changes the selected tab and tapping a tab turns the page. The nested adapter maps page
 * 0 to the create-customer fragment and page 1 to the manage-customer fragment. The tabs must be
 * added before the adapter is built, because its page count is read from tabLayout.tabCount at
 * that moment.
 */
package com.fenlavia.matmapp.fragments.dmr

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

class DmrCustomersFragment : Fragment() {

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
        val view = inflater.inflate(R.layout.fragment_dmr_customers, container, false)
        tabLayout = view.findViewById(R.id.dmr_manage_tabLayout)
        viewPager = view.findViewById(R.id.dmr_manage_viewPager)

        // Tab order must match the positions in MyAdapter.getItem: "Add Customer" is position 0
        // and "Manage Customer" is position 1.
        tabLayout.addTab(tabLayout.newTab().setText("Add Customer"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage Customer"))

        // childFragmentManager nests the page fragments under this fragment, and tabCount is 2
        // here, which gives a two-page pager.
        val adapter = MyAdapter(
            childFragmentManager,
            tabLayout.tabCount
        )
        viewPager.adapter = adapter

        // Swiping the pager moves the tab selection to match.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Tapping a tab turns the pager to the same position. Unselecting or reselecting a tab
        // needs no action.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    class MyAdapter(fm: FragmentManager, var totalTabs: Int) :
        FragmentPagerAdapter(fm) {
        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    DmrCreateCustomerFragment()
                }
                1 -> {
                    DmrManageCustomerFragment()
                }
                else -> getItem(position)
            }
        }

        // this counts total number of tabs
        override fun getCount(): Int {
            // Fixed when the adapter is built; with the two tabs above this returns 2, so the
            // pager asks only for positions 0 and 1.
            return totalTabs
        }
    }


}
