/*
 * Shows the bill-fetch screen and answers every tap on its fetch button with a short "Service
 * currently unavailable!" toast, so no bill is ever fetched here.
 */
package com.fenlavia.matmapp.fragments.bbps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fenlavia.matmapp.R

class BbpsTxnFragment : Fragment(), View.OnClickListener {
    lateinit var fetchBtn: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =inflater.inflate(R.layout.fragment_bbps_txn,container,false)
        fetchBtn=view.findViewById(R.id.bbps_fetch_bill_btn)
        // The fragment itself is the listener, so taps on this button go to onClick below.
        fetchBtn.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {


        // The tapped view is ignored, so any view wired to this listener shows the same toast.
        Toast.makeText(context,"Service currently unavailable!",Toast.LENGTH_SHORT).show()
    }

}
