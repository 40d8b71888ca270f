/*
 * Shows a tabbed reports screen in which a TabLayout and a ViewPager stay in step both ways.
 * Swiping a page moves the selected tab through TabLayoutOnPageChangeListener, and tapping a tab
 * sets the pager's current item through the selection listener. The nested adapter creates one
 * page per tab, so the tab count read when the adapter is built sets how many pages exist. Pages
 * come from the child fragment manager, so their lifecycle follows this fragment.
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
import com.fenlavia.matmapp.fragments.dmr.reports.DmrReportCustomersFragment
import com.google.android.material.tabs.TabLayout

class DmrReportsFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dmr_reports,container,false)

        tabLayout = view.findViewById(R.id.dmr_report_tabLayout)
        viewPager = view.findViewById(R.id.dmr_report_viewPager)

        // Only one tab is added before the adapter is created, so tabCount is 1 and the pager has
        // a single page, at position 0.
        tabLayout.addTab(tabLayout.newTab().setText("Customers"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        val adapter = MyAdapter(childFragmentManager,tabLayout.tabCount)
        viewPager.adapter = adapter
        // Both listeners are needed: this one only follows swipes, and the tab listener below only
        // follows taps.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{

            override fun onTabSelected(tab: TabLayout.Tab) {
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
     * The page count is fixed by the totalTabs value passed to the constructor, and position 0
     * gives the customers report page.
     */
    class MyAdapter : FragmentPagerAdapter {
        var totalTabs : Int = 0
        constructor(fm: FragmentManager, totalTabs:Int) :super(fm){
            this.totalTabs=totalTabs
        }
        override fun getItem(position: Int): Fragment {
            return when(position){
                0-> DmrReportCustomersFragment()
                else->getItem(position)
            }

        }

        override fun getCount(): Int {
            return totalTabs
        }

    }

}
