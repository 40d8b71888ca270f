/*
 * Presents a two-tab role screen (Add Role, Manage Roles) in which a TabLayout and a ViewPager
 * stay in step. Pager swipes select the matching tab through TabLayoutOnPageChangeListener, and
 * tab taps set the pager's current item. MyAdapter supplies the fragment for each position. The
 * back layout finishes the activity.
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
import com.fenlavia.matmapp.fragments.accscontrol.rm.AddRoleFragment
import com.fenlavia.matmapp.fragments.accscontrol.rm.ManageRolesFragment
import com.google.android.material.tabs.TabLayout

class RoleManagementActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_management)

        viewPager = findViewById(R.id.accs_ntr_rm_view_pager)
        tabLayout = findViewById(R.id.accs_ntr_rm_tab_layout)
        tabLayout.addTab(tabLayout.newTab().setText("Add Role"))
        tabLayout.addTab(tabLayout.newTab().setText("Manage Roles"))

        // Both tabs already exist here, so tabCount is 2 and the pager shows exactly two pages.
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

        findViewById<LinearLayout>(R.id.accs_ntr_rm_back).setOnClickListener(this)
    }

    /**
     * Only the back layout is registered with this listener, so no other view id reaches it.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.accs_ntr_rm_back -> finish()
        }
    }


    /**
     * Position 0 gives AddRoleFragment and position 1 gives ManageRolesFragment, matching the
     * order of the tab titles.
     */
    class MyAdapter(
        var context: Context?, fm: FragmentManager, var totalTabs: Int
    ) : FragmentPagerAdapter(fm) {
        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {

            return when (position) {
                0 -> {
                    AddRoleFragment()
                }

                1 -> {
                    ManageRolesFragment()
                }

                else -> getItem(position)
            }

        }
        // this counts total number of tabs
        override fun getCount(): Int {
            // This value was taken from tabCount when the adapter was built and does not change
            // afterwards.
            return totalTabs
        }
    }
}
