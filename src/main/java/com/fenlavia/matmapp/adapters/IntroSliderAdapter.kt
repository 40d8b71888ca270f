/*
 * Feeds a ViewPager2 with fragments supplied through setFragmentList, which replaces the whole
 * list and redraws every page.
 */
package com.fenlavia.matmapp.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class IntroSliderAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun getItemCount(): Int = fragmentList.size

    /**
     * Returns the stored fragment instance itself rather than building a new one.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]


    fun setFragmentList(list: List<Fragment>) {

        this.fragmentList.clear()
        this.fragmentList.addAll(list)
        notifyDataSetChanged()
    }
}
