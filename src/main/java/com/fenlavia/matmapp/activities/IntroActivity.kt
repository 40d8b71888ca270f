/*
 * Runs a three-page onboarding slider whose pages, dot indicator and Skip/Next controls stay in
 * step through one page-change callback. onCreate binds the views, fills the shared fragmentList,
 * hands it to the pager adapter and sizes the indicator from the adapter's item count.
 * registerListeners then wires the callback and the two clicks. Both ways out, Skip or Next on the
 * last page, mark the intro as seen through SharedPrefManager, open LoginActivity and finish this
 * activity, so Back does not return here.
 */
package com.fenlavia.matmapp.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.adapters.IntroSliderAdapter
import com.fenlavia.matmapp.fragments.intro.IntroOneFragment
import com.fenlavia.matmapp.fragments.intro.IntroThreeFragment
import com.fenlavia.matmapp.fragments.intro.IntroTwoFragment
import com.fenlavia.matmapp.utils.SharedPrefManager

class IntroActivity : AppCompatActivity() {
    /**
     * This one list instance is given to the adapter and also read by the listeners through
     * lastIndex, so it has to hold exactly the pages the pager shows.
     */
    private val fragmentList = ArrayList<Fragment>()

    lateinit var vpIntroSlider: ViewPager2
    lateinit var tvSkip: TextView
    lateinit var tvNext: AppCompatButton

    lateinit var indicatorLayout: IndicatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // On API 21 and up the layout is drawn behind the status bar; older versions keep the
        // default window layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        indicatorLayout = findViewById(R.id.indicatorLayout)

        vpIntroSlider = findViewById(R.id.vpIntroSlider)
        tvSkip = findViewById(R.id.tvSkip)
        tvNext = findViewById(R.id.intro_next)

        val adapter: IntroSliderAdapter = IntroSliderAdapter(this).apply {
            vpIntroSlider.adapter = this
            fragmentList.addAll(
                listOf(
                    IntroOneFragment(),
                    IntroTwoFragment(),
                    IntroThreeFragment()
                )
            )
            this.setFragmentList(fragmentList)

        }

        // The dot count comes from the adapter, so it follows the pages it was given, and it is
        // set before the first dot is selected.
        indicatorLayout.setIndicatorCount(adapter.itemCount)
        indicatorLayout.selectCurrentPosition(0)

        registerListeners()
    }

    private fun registerListeners() {
        vpIntroSlider.registerOnPageChangeCallback(object :OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                indicatorLayout.selectCurrentPosition(position)
                // With three pages lastIndex is 2, so positions 0 and 1 show Skip with Next, and
                // position 2 hides Skip and shows Get Started.
                if (position < fragmentList.lastIndex){
                    tvSkip.visibility = View.VISIBLE
                    tvNext.text = "Next"
                }else{
                    tvSkip.visibility = View.GONE
                    tvNext.text = "Get Started"
                }
            }
        })

        tvSkip.setOnClickListener {
            SharedPrefManager.getInstance(this@IntroActivity).introInfo(true)
            startActivity(Intent(this@IntroActivity,LoginActivity::class.java))

            finish()
        }

        tvNext.setOnClickListener {
            // Next moves ahead one page until the last; for example from position 1 it sets 2, and
            // onPageSelected then relabels the button.
            var position = vpIntroSlider.currentItem

            if (position < fragmentList.lastIndex){
                position++
                vpIntroSlider.currentItem = position
            }else{
                SharedPrefManager.getInstance(this@IntroActivity).introInfo(true)
                startActivity(Intent(this@IntroActivity,LoginActivity::class.java))
                finish()
            }

        }
    }
}
