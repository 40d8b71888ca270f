/*
 * Builds a five-tab card issuance screen whose tab strip and swipeable pager stay in step in both
 * directions. onCreateView adds the tab labels first and only then sizes the pager adapter from
 * the tab count, so the number of pages matches the number of labels. Swiping a page selects the
 * matching tab, and tapping a tab moves the pager to that page. MyAdapter turns each tab position
 * into a new child fragment, created under this fragment's child fragment manager so the pages
 * belong to this screen.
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
import com.google.android.material.tabs.TabLayout

class CardIssuanceFragment : Fragment() {
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_card_issuance, container, false)
        tabLayout = v.findViewById(R.id.card_issue_tabLayout)
        viewPager = v.findViewById(R.id.card_issue_viewPager)


        tabLayout.addTab(tabLayout.newTab().setText("Create Card"))
        tabLayout.addTab(tabLayout.newTab().setText("Pending Lots - Maker"))
        tabLayout.addTab(tabLayout.newTab().setText("Pending Lots - Checker"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage GPR Cards"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage Card Lots"))
        // The count is read after the five addTab calls, so it is 5, and getItem handles every
        // position from 0 to 4.
        val adapter = MyAdapter(childFragmentManager, tabLayout.getTabCount())

        viewPager.adapter=adapter
        // This covers the swipe-to-tab direction; the selected-tab listener below covers
        // tab-to-page.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return v
    }

    /**
     * totalTabs sets how many pages the pager asks for, and getItem maps only positions 0 to 4, so
     * the count passed in must stay at 5 or below.
     */
    class MyAdapter(fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {
        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {
            // Each branch returns a fresh fragment; FragmentPagerAdapter calls getItem only when
            // it has no fragment kept for that position.
            return when (position) {
                0 ->{
                   return CreateCardFragment()
                }
                1 -> {
                    return PendingLotsMakerFragment()
                }
                2 -> {

                    return CardPendingLotsCheckerFragment()
                }
                3 -> {

                    return ManageGprCardFragment()
                }
                4 -> {
                    return ManageCardLotsFragment()
                }
                else -> getItem(position)
            }
        }


        // this counts total number of tabs
        override fun getCount(): Int {
            return totalTabs
        }
    }


}
