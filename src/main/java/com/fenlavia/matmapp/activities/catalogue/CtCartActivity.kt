/*
 * Shows the cart screen by inflating activity_ct_cart; no data, views or listeners are wired here.
 */
package com.fenlavia.matmapp.activities.catalogue

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.fenlavia.matmapp.R

class CtCartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ct_cart)
    }
}
