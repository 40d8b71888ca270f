/*
 * Gives a module screen a title, a back control and a tab strip over a ViewPager. Subclasses pass
 * the title and tab labels and supply page(position). onCreate adds one tab per label and builds a
 * pager adapter whose count is the label count and whose items come from page. It then wires
 * selection both ways, so a swipe moves the tab and a tab tap moves the pager.
 */
package com.fenlavia.matmapp.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenlavia.matmapp.R
import com.google.android.material.tabs.TabLayout

/**
 * A module's host in the pattern of DmrActivity and BbpsActivity: a title, a back control and
 * one tab a page, with the tabs and the pager kept in step.
 */
abstract class TabsActivity(private val title: String, private val tabs: List<String>) : AppCompatActivity() {

    abstract fun page(position: Int): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        findViewById<TextView>(R.id.tabs_title).text = title

        val viewPager = findViewById<ViewPager>(R.id.tabs_view_pager)
        val tabLayout = findViewById<TabLayout>(R.id.tabs_tab_layout)
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page reaches RESUMED; kept
        // neighbours stop at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = page(position)
            override fun getCount(): Int = tabs.size
        }
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        findViewById<LinearLayout>(R.id.tabs_back).setOnClickListener { finish() }
    }
}
