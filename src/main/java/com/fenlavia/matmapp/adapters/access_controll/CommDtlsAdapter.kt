/*
 * Shows one row per ProductCommissionDetailsModel, with its product name, assigned rule name and
 * assigned commission type. The list is fixed at construction, and rows have no click handling.
 */
package com.fenlavia.matmapp.adapters.access_controll

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.ProductCommissionDetailsModel

class CommDtlsAdapter (
    private var context: Context,
    private val dataList:List<ProductCommissionDetailsModel>
    ): RecyclerView.Adapter<CommDtlsAdapter.MyHolder>() {
    /**
     * Declared nested rather than inner because it uses nothing from the adapter. Each inflated
     * row looks up its three views once.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val prodName : TextView = v.findViewById(R.id.acc_ntrl_prod_name)
        val ruleName : TextView = v.findViewById(R.id.acc_ntrl_rule_name)
        val commType : TextView = v.findViewById(R.id.acc_ntrl_comm_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.access_cntrl_content_comm_dtls,parent,false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
      return dataList.size
    }

    /**
     * Sets all three fields on every bind, so a recycled row never keeps values from its previous
     * item.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.prodName.text = viewModel.productName
        holder.ruleName.text = viewModel.assignedRuleName
        holder.commType.text = viewModel.assignedcommType
    }

}
