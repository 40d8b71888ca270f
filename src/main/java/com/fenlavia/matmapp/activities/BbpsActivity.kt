/*
 * Shows BBPS transaction and report screens as two swipeable tabs and keeps the TabLayout and
 * ViewPager in step in both directions. A back control closes the screen.
 */
package com.fenlavia.matmapp.activities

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
import com.fenlavia.matmapp.fragments.bbps.BbpsTxnFragment
import com.fenlavia.matmapp.fragments.bbps.BbpsTxnsReportFragment
import com.google.android.material.tabs.TabLayout

class BbpsActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var backBtn: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbps)

        tabLayout = findViewById(R.id.bbps_tabLayout)
        viewPager = findViewById(R.id.bbps_viewPager)
        backBtn = findViewById(R.id.bbps_back)

        tabLayout.addTab(tabLayout.newTab().setText("Transaction"))
        tabLayout.addTab(tabLayout.newTab().setText("Reports"))
        // The page count comes from the tabs added above, so it is 2, which matches the two
        // positions getItem handles.
        val adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        // Swiping the pager updates the selected tab, and the listener below moves the pager when
        // a tab is tapped, so each control follows the other.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })

        backBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bbps_back -> finish()
        }
    }

    /**
     * Supplies one fresh fragment per pager position. Because getCount returns totalTabs, the
     * pager only asks for positions below the tab count.
     */
    class MyAdapter(var context: Context?, fm: FragmentManager, var totalTabs: Int) :
        FragmentPagerAdapter(fm) {
        // this is for fragments tabs
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 ->
                    BbpsTxnFragment()
                1 ->
                    BbpsTxnsReportFragment()
                else -> getItem(position)
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
