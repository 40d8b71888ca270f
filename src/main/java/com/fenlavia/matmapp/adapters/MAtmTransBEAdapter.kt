/*
 * Binds a list of transaction payloads to rows of the matm_content_trans_be layout, showing
 * request id, mobile, email, status and creation date. onCreateViewHolder inflates a row and keeps
 * its TextViews in TransactionViewHolder. onBindViewHolder fills those views from the list entry
 * at the given position and adds a click handler. That handler toasts the transaction id and opens
 * TransactionDetailsActivity with the id under the key "id". The adapter only reads the list and
 * never changes it, so getItemCount simply returns the list's size.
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

class MAtmTransBEAdapter(
    private var context: Context,
    private val transList: List<EmeraldMAtmResponse.TransDtlsPayloadModel>
): RecyclerView.Adapter<MAtmTransBEAdapter.TransactionViewHolder>() {

    /**
     * Looks up the row's TextViews once, when the holder is created, so each bind only has to set
     * their text.
     */
    inner class TransactionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var reqId : TextView
        var mobile : TextView
        var  email : TextView
        var  status : TextView
        var  createdOn : TextView

        init {
            reqId = view.findViewById(R.id.matm_trans_be_txt_req_id)
            mobile = view.findViewById(R.id.matm_trans_be_txt_mobile)
            email = view.findViewById(R.id.matm_trans_be_email)
            status = view.findViewById(R.id.matm_trans_be_txt_status)
            createdOn = view.findViewById(R.id.matm_trans_be_txt_created_on)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the row layout's layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.matm_content_trans_be, parent, false)
        return TransactionViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val txn = transList[position]
        holder.reqId.text = txn.txnId.toString()
        holder.mobile.text = txn.mobile.toString()
        holder.email.text = txn.email
        holder.createdOn.text = txn.txnDate.toString()
        // The status is compared in its string form, so 0 shows "Pending" and 3 shows "Fail"; any
        // other value leaves the status text as it was.
        when (txn.txnStatus.toString()) {
            "0" -> holder.status.text = "Pending"
            "1" -> holder.status.text = "Success"
            "2" -> holder.status.text = "Processing"
            "3" -> holder.status.text = "Fail"
        }
        holder.itemView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                Toast.makeText(context, "" + txn.txnId,Toast.LENGTH_SHORT).show()
                val intent = Intent(context, TransactionDetailsActivity::class.java)
                intent.putExtra("id", txn.txnId)
                view.context.startActivity(intent)
            }

        })
    }

    override fun getItemCount(): Int {
        return transList.size
    }
}
