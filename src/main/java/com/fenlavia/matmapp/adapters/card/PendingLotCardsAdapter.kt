/*
 * Turns a list of card records into RecyclerView rows. onCreateViewHolder inflates
 * content_pending_lot_cards, MyHolder finds that row's five TextViews once, and onBindViewHolder
 * copies one record's fields into them for each position shown.
 */
package com.fenlavia.matmapp.adapters.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.CardLotCardsRespPayloadModel

class PendingLotCardsAdapter(private var context: Context,
                             private val dataList:List<CardLotCardsRespPayloadModel>)
    : RecyclerView.Adapter<PendingLotCardsAdapter.MyHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_pending_lot_cards, parent, false))

    override fun getItemCount() = dataList.size


    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val data = dataList[position]
        holder.id.text = data.id.toString()
        // The first and last names are joined with one space, and a null part shows as the text
        // null, so a missing first name and "Rao" displays "null Rao".
        holder.name.text = data.firstName+" "+data.lastName
        holder.email.text = data.email
        // mobile and createdOn are shown through toString() exactly as stored, without formatting,
        // and a null value shows as null.
        holder.mobile.text = data.mobile.toString()
        holder.createOn.text = data.createdOn.toString()
    }

    /**
     * Keeps the row's TextViews so findViewById runs once per inflated row and not on every bind.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val id: TextView = v.findViewById(R.id.card_plc_txt_i)
        val name: TextView = v.findViewById(R.id.card_plc_txt_ii)
        val email: TextView= v.findViewById(R.id.card_plc_txt_iii)
        val mobile: TextView= v.findViewById(R.id.card_plc_txt_iv)
        val createOn: TextView = v.findViewById(R.id.card_plc_txt_created_on)
    }
}
