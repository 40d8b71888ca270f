/*
 * Shows wallet transactions as RecyclerView rows, one per list entry. onCreateViewHolder inflates
 * each row, and MyHolder keeps its five TextViews. onBindViewHolder copies the id, service type,
 * amount and formatted creation time, and maps the transaction type to a short label.
 */
package com.fenlavia.matmapp.adapters.access_controll

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.utils.CustomMethods

class WalletTransactionsAdapter(
    private var context: Context,
    private var dataList: List<CoreRespModel.FetchWalletTransPayloadModel>
) : RecyclerView.Adapter<WalletTransactionsAdapter.MyHolder>() {




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.acc_cntrl_wallet_tran, parent, false)

        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val viewModel = dataList[position]

        holder.id.text = viewModel.id.toString()
        holder.serviceType.text = viewModel.transServiceType
        holder.amt.text = viewModel.amount.toString()
        // The creation time is converted to a string and reformatted by the shared helper, the
        // same way the signup requests list handles it.
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString())
        // Matching is exact and case-sensitive on the raw field: "cr" becomes Cr and "dr" becomes
        // Dr. "CR" or any other value sets nothing, so the TextView keeps its earlier text.
        when(viewModel.transType) {

            "cr"  -> holder.transType.text = "Cr"
            "dr"  -> holder.transType.text = "Dr"


        }

    }

    override fun getItemCount() = dataList.size


    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val id: TextView = v.findViewById(R.id.acc_cntrl_wt_id)
        val serviceType: TextView = v.findViewById(R.id.acc_cntrl_wt_serv_type)
        val amt: TextView = v.findViewById(R.id.acc_cntrl_wt_amt)
        val transType: TextView = v.findViewById(R.id.acc_cntrl_wt_trans_type)
        val createdOn: TextView = v.findViewById(R.id.acc_cntrl_wt_created_on)

    }
}
