/*
 * Binds the same transaction payload type to rows of the transaction_list layout, showing id,
 * status, type, amount, card number, card holder name and creation date. Each inflated row looks
 * up its views once in TransactionViewHolder. onBindViewHolder copies the entry at the given
 * position into those views. It also sets a click listener that toasts the id and opens
 * TransactionDetailsActivity, passing the id under "id". The row count is the size of the given
 * list, which the adapter does not modify.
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

class MAtmTransactionAdapter(
        private var context: Context,
        private val transList: List<EmeraldMAtmResponse.TransDtlsPayloadModel>
) : RecyclerView.Adapter<MAtmTransactionAdapter.TransactionViewHolder>() {
    /**
     * Keeps the row's seven TextViews so that rebinding a recycled row does not repeat the
     * findViewById lookups.
     */
    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txnId: TextView
        var txnStatus: TextView
        var txnAmt: TextView
        var txnCardNo: TextView
        var txnCardHolderName: TextView
        var txnCreatedOn: TextView
        var txnType: TextView

        init {
            txnId = view.findViewById(R.id.tl_txn_id)
            txnStatus = view.findViewById(R.id.tl_txn_status)
            txnAmt = view.findViewById(R.id.tl_txn_amt)
            txnCardNo = view.findViewById(R.id.tl_card_no)
            txnCardHolderName = view.findViewById(R.id.tl_card_holder_name)
            txnCreatedOn = view.findViewById(R.id.tl_created_on)
            txnType = view.findViewById(R.id.tl_txn_type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.transaction_list, parent, false)
        return TransactionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val txn = transList[position]
        // Concatenating with an empty string turns the id into its text form; the amount and date
        // below are converted to text the same way.
        holder.txnId.text = "" + txn.txnId
        // The status is compared as a number here: 1 shows "Success" and 2 shows "Processing"; a
        // value outside 0 to 3 sets no status text.
        when {
            txn.txnStatus == 0 -> holder.txnStatus.text = "Pending"
            txn.txnStatus == 1 -> holder.txnStatus.text = "Success"
            txn.txnStatus == 2 -> holder.txnStatus.text = "Processing"
            txn.txnStatus == 3 -> holder.txnStatus.text = "Fail"
        }
        holder.txnType.text = txn.transType
        holder.txnAmt.text = "" + txn.reqAmount
        holder.txnCardNo.text = txn.cardNumber
        holder.txnCardHolderName.text = txn.cardHolderName
        holder.txnCreatedOn.text = "" + txn.txnDate
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Toast.makeText(context, "" + txn.txnId, Toast.LENGTH_SHORT).show()
                val intent = Intent(context, TransactionDetailsActivity::class.java)
                // The details screen receives only the transaction id, under the key "id"; the
                // intent is started from the clicked view's context.
                intent.putExtra("id", txn.txnId)
                view.context.startActivity(intent)
            }
        })
    }

    override fun getItemCount(): Int {
        return transList.size
    }
}
