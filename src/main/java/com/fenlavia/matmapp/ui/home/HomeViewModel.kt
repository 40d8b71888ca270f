/*
 * Holds one fixed home-screen string in a ViewModel, exposing it only as read-only LiveData so
 * observers cannot change it.
 */
package com.fenlavia.matmapp.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
