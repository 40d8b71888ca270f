/*
 * Lists the cards of a card lot in a RecyclerView. onCreateViewHolder inflates one row per call,
 * and MyHolder looks up its TextViews once. onBindViewHolder then fills them from the item at the
 * given position, turns the numeric status into a word and reformats the creation date.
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
import com.fenlavia.matmapp.utils.CustomMethods

class CardLotCardsAdapter(
        private var context: Context,
        private val dataList: List<CardLotCardsRespPayloadModel>
) : RecyclerView.Adapter<CardLotCardsAdapter.MyHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.card_content_cards, parent, false)

        return MyHolder(v)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val viewModel = dataList[position]

        holder.reqId.text = viewModel.id.toString()
        holder.cardRefNo.text = viewModel.cardRefNo
        holder.name.text = viewModel.nameOnCard
        // Status is matched as text, so a status of 2 becomes "2" and shows Success. The codes map
        // as 0 Pending, 1 Processing, 2 Success and 3 Fail. Any other value leaves the TextView
        // untouched.
        when(viewModel.status.toString()) {
            "0" -> holder.status.text = "Pending"
            "1" -> holder.status.text = "Processing"
            "2" -> holder.status.text = "Success"
            "3" -> holder.status.text = "Fail"
        }
        holder.createOn.text  = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString())

    }


    /**
     * Declared as a nested class rather than an inner one, so each holder keeps no reference to
     * the adapter and only reaches its row's views.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val reqId: TextView = v.findViewById(R.id.card_rp_txt_req_id)
        val cardRefNo: TextView = v.findViewById(R.id.card_rp_txt_card_ref_no)
        val name: TextView = v.findViewById(R.id.card_rp_txt_name)
        val status: TextView = v.findViewById(R.id.card_rp_txt_status)
        val createOn: TextView = v.findViewById(R.id.card_rp_txt_created_on)

    }
}
