/*
 * Sets up the transaction-management screen: it inflates the layout and gives its RecyclerView a
 * LinearLayoutManager created from the fragment's context.
 */
package com.fenlavia.matmapp.fragments.dmr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.CardLotsModel

class DmrTransManageFragment : Fragment() {

    /**
     * A new layout manager is created on every onCreateView, so the field always refers to the one
     * attached to the latest view.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dmr_trans_manage, container, false)
        val recycleView = view.findViewById<RecyclerView>(R.id.dmr_crtm_recycleview)

        // With no orientation argument the manager lays items out vertically and not reversed.
        linearLayoutManager = LinearLayoutManager(context)
        recycleView.layoutManager = linearLayoutManager

        // ArrayList keeps insertion order and allows duplicates, so each repeated "013" entry is a
        // separate item.
        var list:ArrayList<CardLotsModel> = ArrayList()

        list.add(CardLotsModel("123"))
        list.add(CardLotsModel("456"))
        list.add(CardLotsModel("789"))
        list.add(CardLotsModel("013"))
        list.add(CardLotsModel("013"))
        list.add(CardLotsModel("013"))
        list.add(CardLotsModel("013"))
        list.add(CardLotsModel("013"))

        return view

    }
}
