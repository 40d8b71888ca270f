/*
 * Shows a two-tab screen, Customers and Reports, backed by a ViewPager. Both tabs are added before
 * the adapter is built, so the tab count sizes the pager. Two listeners keep tabs and pages in
 * step: swiping a page selects its tab, and tapping a tab moves the pager to it. The back view
 * finishes the activity.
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
import com.fenlavia.matmapp.fragments.dmr.DmrCustomersFragment
import com.fenlavia.matmapp.fragments.dmr.DmrReportsFragment
import com.google.android.material.tabs.TabLayout

class DmrActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmr)

        viewPager = findViewById(R.id.dmr_viewPager)
        tabLayout = findViewById(R.id.dmr_tabLayout)

        tabLayout.addTab(tabLayout.newTab().setText("Customers"))
        tabLayout.addTab(tabLayout.newTab().setText("Reports"))

        // The adapter reads tabCount (2) once, here. Tabs added later would not add pages.
        val adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Only selection matters. Unselect and reselect need no action.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        val backEvent=findViewById<LinearLayout>(R.id.dmr_back)
        backEvent.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when(v?.id) {
            R.id.dmr_back->{
                finish()
            }
        }
    }


    /**
     * Maps pager positions to new fragment instances. FragmentPagerAdapter calls getItem only when
     * it has no fragment for that position yet.
     */
    class MyAdapter : FragmentPagerAdapter{

        var totalTabs:Int = 0
        var context: Context? = null

        constructor(context: Context?, fm: FragmentManager, totalTabs: Int):super(fm) {
            this.context = context
            this.totalTabs = totalTabs
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    DmrCustomersFragment()
                }
                1 -> {
                    DmrReportsFragment()
                }
                else ->{
                    // The pager only asks for positions below getCount, so with two tabs this
                    // branch is not reached.
                    getItem(position)
                }
            }
        }

        /**
         * The value is fixed at construction and matches the tabs added in onCreate.
         */
        override fun getCount(): Int {
            return totalTabs
        }
    }

}
