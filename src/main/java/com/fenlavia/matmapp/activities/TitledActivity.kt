/*
 * Lays out activity_titled, writes the constructor's title into its title view and makes the back
 * control finish the screen. Subclasses need to add nothing else.
 */
package com.fenlavia.matmapp.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenlavia.matmapp.R

/** A titled screen with a back control, as SettingsActivity is. */
abstract class TitledActivity(private val title: String) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled)
        findViewById<TextView>(R.id.titled_title).text = title
        findViewById<LinearLayout>(R.id.titled_back).setOnClickListener { finish() }
    }
}
