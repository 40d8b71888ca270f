/*
 * Lists the recipients of a DMR customer in a RecyclerView, one row for each list entry. Each row
 * shows the recipient's id, name, account number, status and creation time. Tapping a row opens
 * DmrTransactionActivity for that recipient. Views are looked up once per holder and filled on
 * each bind from the list entry at that position.
 */
package com.fenlavia.matmapp.adapters.dmr

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.DmrTransactionActivity
import com.fenlavia.matmapp.models.DmrModel.CustomerReceipantsRespPayloadModel

class DmrRecipientAdapter(
    private var context: Context,
    private val dataList: List<CustomerReceipantsRespPayloadModel>
) : RecyclerView.Adapter<DmrRecipientAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.dmr_content_recipients, parent, false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.name
        holder.accNo.text = viewModel.accNo.toString()
        // The status is matched on its string form, so 0 shows "In-Active", 1 "Active" and 3
        // "Blocked"; any other code sets no status text.
        when(viewModel.status.toString()){
            "0" -> {
                holder.status.text = "In-Active"
            }
            "1" -> {
                holder.status.text = "Active"
            }
            "3" -> {
                holder.status.text = "Blocked"
            }
        }
        // The creation time is shown in its toString form, with no formatting applied.
        holder.createOn.text = viewModel.createdOn.toString()

        // The listener is replaced on every bind and captures this row's entry, so a reused row
        // opens the recipient it currently shows.
        holder.mngRecpLl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(context,DmrTransactionActivity::class.java)
                // The recipient id goes to the next screen as a string extra under "id".
                intent.putExtra("id",viewModel.id.toString())
                context.startActivity(intent)
            }
        })

    }

    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val id: TextView
        val name: TextView
        val accNo: TextView
        val status: TextView
        val createOn: TextView
        val mngRecpLl : LinearLayout

        init {

            id = v.findViewById(R.id.dmr_recp_id)
            name = v.findViewById(R.id.dmr_recp_name)
            accNo = v.findViewById(R.id.dmr_recp_acc_no)
            status = v.findViewById(R.id.dmr_recp_status)
            createOn = v.findViewById(R.id.dmr_recp_created_on)
            mngRecpLl = v.findViewById(R.id.dmr_recp_ll)

        }
    }

}
