/*
 * Hosts five account-control screens as swipeable pages under a matching row of tabs. onCreate
 * adds the tabs first and then builds MyAdapter with the tab count, so the pager has as many pages
 * as there are tabs. Two listeners keep the views in step: swiping moves the tab indicator, and
 * tapping a tab sets the pager's current page. The back row closes the activity.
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
import androidx.viewpager.widget.ViewPager
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.fragments.accscontrol.um.AccsCntrlUmAddEntityFragment
import com.fenlavia.matmapp.fragments.accscontrol.um.AccsCntrlUmAddUserFragment
import com.fenlavia.matmapp.fragments.accscontrol.um.AccsCntrlUmEntityDtlsFragment
import com.fenlavia.matmapp.fragments.accscontrol.um.AccsCntrlUmManageEntitiesFragment
import com.fenlavia.matmapp.fragments.accscontrol.um.AccsCntrlUmManageUsersFragment
import com.google.android.material.tabs.TabLayout

class UserManagementActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var viewPager : ViewPager
    lateinit var tabLayout: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_management)

        //view pager
        viewPager = findViewById<ViewPager>(R.id.accs_ntr_um_view_pager)
        tabLayout = findViewById<TabLayout>(R.id.accs_ntr_um_tab_layout)
        // Tab order must match the positions in MyAdapter.getItem (the tab at index 1 shows
        // AccsCntrlUmEntityDtlsFragment, and so on), so reordering or adding a tab needs the same
        // change there.
        tabLayout.addTab(tabLayout.newTab().setText("Create entity"))
        tabLayout.addTab(tabLayout.newTab().setText("Pending entities"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage entities"))
        tabLayout.addTab(tabLayout.newTab().setText("Create user"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage users"))


        // tabCount is read after all five addTab calls, so totalTabs is 5 and the pager asks
        // getItem only for positions 0 to 4.
        val adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab's position equals its page index because both follow the same order.
                viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val backEvent = findViewById<LinearLayout>(R.id.accs_ntr_um_back)
        backEvent.setOnClickListener(this)
     }

    /**
     * context is stored but neither getItem nor getCount reads it.
     */
    class MyAdapter(var context: Context?, fm: FragmentManager, var totalTabs: Int) : FragmentPagerAdapter(fm) {
        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {
            // Each call builds a new fragment for that position; FragmentPagerAdapter calls this
            // only when the fragment manager does not already hold a fragment for the page.
            return when (position) {
                0 -> {
                    AccsCntrlUmAddEntityFragment()
                }
                1 -> {
                    AccsCntrlUmEntityDtlsFragment()
                }
                2 -> {
                    AccsCntrlUmManageEntitiesFragment()
                }
                3 -> {
                    AccsCntrlUmAddUserFragment()
                }
                4 -> {
                    AccsCntrlUmManageUsersFragment()
                }
                else -> getItem(position)
            }
        }
        // this counts total number of tabs
        override fun getCount(): Int {
            return totalTabs
        }
    }

    override fun onClick(v: View?) {
        // Only the back row registers this listener, so any other id falls through without action.
        when (v?.id) {
            R.id.accs_ntr_um_back -> {
                finish()
            }
        }
    }
}
