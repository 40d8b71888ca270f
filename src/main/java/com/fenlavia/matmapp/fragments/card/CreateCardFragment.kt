/*
 * Shows four buttons that each open CardCreateRequestActivity with two integer extras telling it
 * which card to request. onCreateView binds the buttons and registers this fragment as their
 * shared click listener, and onClick picks the extras from the clicked view's id.
 */
package com.fenlavia.matmapp.fragments.card

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.CardCreateRequestActivity

/**
 * Implementing OnClickListener lets one onClick serve all four buttons.
 */
class CreateCardFragment : Fragment(), View.OnClickListener  {

    lateinit var physicalGcBtn : Button
    lateinit var virtualGcBtn : Button
    lateinit var physicalGprBtn : Button
    lateinit var virtualGprBtn : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =  inflater.inflate(R.layout.fragment_create_card, container, false)
        physicalGcBtn = root.findViewById(R.id.cc_pgc)
        virtualGcBtn = root.findViewById(R.id.cc_vgc)
        physicalGprBtn = root.findViewById(R.id.cc_pgpr)
        virtualGprBtn = root.findViewById(R.id.cc_vgpr)

        physicalGcBtn.setOnClickListener(this)
        virtualGcBtn.setOnClickListener(this)
        physicalGprBtn.setOnClickListener(this)
        virtualGprBtn.setOnClickListener(this)
        return root
    }

    /**
     * The extras encode the button pressed: cardType is 1 for the physical buttons and 2 for the
     * virtual ones, and cardCat is 1 for the Gc buttons and 2 for the Gpr ones. For example,
     * cc_vgpr sends cardType 2 and cardCat 2. A null view or any other id starts nothing.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.cc_pgc) {
            val intent = Intent(context, CardCreateRequestActivity::class.java)
            intent.putExtra("cardType", 1)
            intent.putExtra("cardCat", 1)
            // The safe call skips the launch when the fragment has no activity.
            activity?.startActivity(intent)
        } else if (view?.id == R.id.cc_vgc) {
            val intent = Intent(context, CardCreateRequestActivity::class.java)
            intent.putExtra("cardType", 2)
            intent.putExtra("cardCat", 1)
            activity?.startActivity(intent)
        } else if (view?.id == R.id.cc_pgpr) {
            val intent = Intent(context, CardCreateRequestActivity::class.java)
            intent.putExtra("cardType", 1)
            intent.putExtra("cardCat", 2)
            activity?.startActivity(intent)
        } else if (view?.id == R.id.cc_vgpr) {
            val intent = Intent(context, CardCreateRequestActivity::class.java)
            intent.putExtra("cardType", 2)
            intent.putExtra("cardCat", 2)
            activity?.startActivity(intent)
        }
    }
}
