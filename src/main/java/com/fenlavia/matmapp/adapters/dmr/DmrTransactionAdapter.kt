/*
 * Lists DMR transactions in a RecyclerView, one row for each list entry. Each row shows the id,
 * the requested and gross amounts, a status label and the creation time. Rows are display only: no
 * click handling is attached. The holder's views are found once and refilled on each bind.
 */
package com.fenlavia.matmapp.adapters.dmr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.DmrModel.TransactionsRespPayloadModel

class DmrTransactionAdapter(
    private var context: Context,
    private val dataList: List<TransactionsRespPayloadModel>
) : RecyclerView.Adapter<DmrTransactionAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.dmr_content_transaction, parent, false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.id.text = viewModel.id.toString()
        // Both amounts are shown with toString, with no currency sign or rounding applied.
        holder.reqAmt.text = viewModel.requestedAmount.toString()
        holder.grossAmt.text = viewModel.grossAmount.toString()
        // Status codes are matched by their string form: 0 is Pending, 1 Success, 2 Processing and
        // 3 Failed, so a status of 2 shows "Processing". Other codes leave the text as it is.
        when(viewModel.status.toString()){
            "0" -> {
                holder.status.text = "Pending"
            }
            "1" -> {
                holder.status.text = "Success"
            }
            "2" -> {
                holder.status.text = "Processing"
            }
            "3" -> {
                holder.status.text = "Failed"
            }

        }
        holder.createOn.text = viewModel.createdOn.toString()

    }

    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val id: TextView
        val reqAmt: TextView
        val grossAmt: TextView
        val status: TextView
        val createOn: TextView
        init {

            id = v.findViewById(R.id.dmr_txn_id)
            reqAmt = v.findViewById(R.id.dmr_txn_req_amt)
            grossAmt = v.findViewById(R.id.dmr_txn_gross_amt)
            status = v.findViewById(R.id.dmr_txn_status)
            createOn = v.findViewById(R.id.dmr_txn_created_on)

        }
    }

}
