/*
 * Lists TransDtlsPayloadModel transactions in a RecyclerView and makes each row open
 * TransactionDetailsActivity. onBindViewHolder fills in the id, mobile number, type, date and a
 * status label. It then sets a click listener that toasts the transaction id and starts the
 * details screen with that id as the "id" extra.
 */
package com.fenlavia.matmapp.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.TransactionDetailsActivity
import com.fenlavia.matmapp.models.EmeraldMAtmResponse

/**
 * context is used for the toast and for building the details intent. The activity itself is
 * started from the clicked view's context.
 */
class MAtmReportAdapter(private var context: Context, private var transList: List<EmeraldMAtmResponse.TransDtlsPayloadModel>) :
    RecyclerView.Adapter<MAtmReportAdapter.TransactionViewHolder>() {

    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var reqId: TextView = view.findViewById(R.id.matm_trans_rp_txt_req_id)
        var mobile: TextView = view.findViewById(R.id.matm_trans_rp_txt_mobile)
        var transType: TextView = view.findViewById(R.id.matm_trans_rp_txt_trans_type)
        var status: TextView = view.findViewById(R.id.matm_trans_rp_txt_status)
        var createdOn: TextView = view.findViewById(R.id.matm_trans_rp_txt_created_on)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.matm_content_rp_trans, parent, false)
        return TransactionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val txn = transList[position]
        holder.reqId.text = txn.txnId.toString()
        holder.mobile.text = txn.mobile.toString()
        holder.transType.text = txn.transType
        holder.createdOn.text = txn.txnDate.toString()

        // Here 1 means Success and 2 means Processing, the reverse of AepsAdapter and
        // AoReportAdapters. 0 is Pending and 3 is Fail, and any other code leaves the text
        // unchanged.
        when (txn.txnStatus.toString()) {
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
                holder.status.text = "Fail"
            }
        }

        // The listener is set again on every bind, so a recycled row always opens the transaction
        // it currently shows.
        holder.itemView.setOnClickListener {
            Toast.makeText(context, "" + txn.txnId, Toast.LENGTH_SHORT).show()
            val intent = Intent(context, TransactionDetailsActivity::class.java)
            // txnId is passed under the key "id", and its declared type decides which putExtra
            // overload is used.
            intent.putExtra("id", txn.txnId)
            it.context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return transList.size
    }

}
