/*
 * Presents a three-tab report screen (Entities, Users, Signup Requests) in which a TabLayout and a
 * ViewPager drive each other. Swiping the pager selects the matching tab through
 * TabLayoutOnPageChangeListener, and tapping a tab sets the pager's current item. MyAdapter builds
 * the fragment for each page position. The back layout finishes the activity through onClick.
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
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.fragments.accscontrol.report.BusinessEntitiesFragment
import com.fenlavia.matmapp.fragments.accscontrol.report.SignupRequestsFragment
import com.fenlavia.matmapp.fragments.accscontrol.report.UsersFragment
import com.google.android.material.tabs.TabLayout

class AccsCntrolReportActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accs_cntrol_report)

        viewPager = findViewById(R.id.accs_ntr_rp_view_pager)
        tabLayout = findViewById(R.id.accs_ntr_rp_tab_layout)
        tabLayout.addTab(tabLayout.newTab().setText("Entities"))
        tabLayout.addTab(tabLayout.newTab().setText("Users"))
        tabLayout.addTab(tabLayout.newTab().setText("Signup Requests"))

        // The tabs are added before this line, so tabCount is already 3 and the adapter reports
        // three pages; creating the adapter before the tabs would give a count of 0.
        val adapter: PagerAdapter = MyAdapter(this,supportFragmentManager, tabLayout.tabCount)

        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val backEvent:LinearLayout = findViewById(R.id.accs_ntr_rp_back)
        backEvent.setOnClickListener(this)
    }

    /**
     * Only the back layout is registered with this listener; any other view id matches no branch
     * and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.accs_ntr_rp_back -> finish()
        }
    }

    /**
     * Maps a page position to a new fragment: 0 gives BusinessEntitiesFragment, 1 gives
     * UsersFragment and 2 gives SignupRequestsFragment, in the same order as the tab titles added
     * in onCreate.
     */
    class MyAdapter(
        var context: Context?, fm: FragmentManager, var totalTabs: Int
    ) : FragmentPagerAdapter(fm) {
        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {

            return when (position) {
                0 -> {
                    BusinessEntitiesFragment()
                }
                1 -> {
                    UsersFragment()
                }
                2 -> {
                    SignupRequestsFragment()
                }
                else -> getItem(position)
            }

        }
        // this counts total number of tabs
        override fun getCount(): Int {
            // The count is fixed when the adapter is built, so tabs added after that get no pages.
            return totalTabs
        }
    }
}
