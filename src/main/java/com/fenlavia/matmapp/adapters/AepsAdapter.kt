/*
 * Shows a list of transactions in a RecyclerView. onCreateViewHolder inflates one
 * aeps_content_transaction row per holder. onBindViewHolder fills that row's five text fields from
 * the item at its position, turning the numeric status into a label.
 */
package com.fenlavia.matmapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.AepsApiRespModel

class AepsAdapter(
    private var context: Context,
    private var dataList: List<AepsApiRespModel.FetchAllTransactionsPayloadModel>
) : RecyclerView.Adapter<AepsAdapter.MyHolder>() {

    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val transId: TextView = v.findViewById(R.id.aeps_rp_trans_id)
        val aadhaarNo: TextView = v.findViewById(R.id.aeps_rp_trans_aadhaar_no)
        val bank: TextView = v.findViewById(R.id.aeps_rp_trans_bank)
        val status: TextView = v.findViewById(R.id.aeps_rp_trans_status)
        val createdOn: TextView = v.findViewById(R.id.aeps_rp_trans_created_on)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.aeps_content_transaction, parent, false)
        return MyHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.transId.text = viewModel.id.toString()
        // Concatenating with an empty string turns the Aadhaar number into text. If the value is
        // null, the row shows "null".
        holder.aadhaarNo.text = "" + viewModel.aadhaarNo

        holder.bank.text = viewModel.bank
        holder.createdOn.text = viewModel.createdOn.toString()

        // Status is matched by its text form: 0 becomes Pending, 1 Processing, 2 Success and 3
        // Fail. Any other value sets no text, so the view keeps whatever it showed before.
        when (viewModel.status.toString()) {
            "0" -> {
                holder.status.text = "Pending"
            }
            "1" -> {
                holder.status.text = "Processing"
            }
            "2" -> {
                holder.status.text = "Success"
            }
            "3" -> {
                holder.status.text = "Fail"
            }
        }

    }

    override fun getItemCount(): Int {
        // The row count follows the list given at construction, and this adapter has no method to
        // replace that list.
        return dataList.size
    }


}
