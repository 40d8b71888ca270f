/*
 * Shows the settings layout and closes itself when its back view is tapped; onClick finishes on
 * any click, since only that view registers this listener.
 */
package com.fenlavia.matmapp.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.fenlavia.matmapp.R

class SettingsActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var back: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        back = findViewById(R.id.setting_back)
        back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        finish()
    }
}
