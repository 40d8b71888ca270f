/*
 * Shows customer requests in a RecyclerView, one ao_content_customer_request row each. Each row
 * gets the request id, full name, mobile number, creation time and a status label from the list
 * passed in.
 */
package com.fenlavia.matmapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.RespModel

class AoReportAdapters(private val dataList: List<RespModel.AoFetchCustomersRespPayloadModel>) :
    RecyclerView.Adapter<AoReportAdapters.MyHolder>() {

    /**
     * Declared nested rather than inner, so holders keep no reference to the adapter. Each holder
     * looks up its views once, when it is created.
     */
    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val reqId: TextView = v.findViewById(R.id.ao_rp_txt_req_id)
        val name: TextView = v.findViewById(R.id.ao_rp_txt_name)
        val mobile: TextView = v.findViewById(R.id.ao_rp_txt_mob)
        val status: TextView = v.findViewById(R.id.ao_rp_txt_status)
        val createdOn: TextView = v.findViewById(R.id.ao_rp_txt_created_on)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.ao_content_customer_request, parent, false)
        return MyHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.reqId.text = viewModel.id.toString()
        // The name is the first and last name joined by a space, and a null part prints as "null".
        holder.name.text = "${viewModel.firstName} ${viewModel.lastName}"
        holder.mobile.text = viewModel.mobile
        holder.createdOn.text = viewModel.createdOn.toString()

        // Codes 0 to 3 map to Pending, Processing, Success and Fail. Other codes leave the status
        // text unchanged.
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
        // The row count is the size of the fixed list passed to the constructor.
        return dataList.size
    }


}
