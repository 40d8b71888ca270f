/*
 * Lists DMR customers in a RecyclerView, one row for each list entry. Each row shows the
 * customer's id, name, mobile, status and creation time. Tapping a row opens
 * DmrCustomerRecipientActivity for that customer. MyHolder looks up the row's views once when it
 * is created, and onBindViewHolder fills them from the list entry at the bound position.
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
import com.fenlavia.matmapp.activities.DmrCustomerRecipientActivity
import com.fenlavia.matmapp.models.DmrModel.GetCustomerResponsePayloadModel

class DmrAdapter(
    private var context: Context,
    private val dataList: List<GetCustomerResponsePayloadModel>
) : RecyclerView.Adapter<DmrAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.dmr_content_customers, parent, false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.name
        holder.mobile.text = viewModel.mobile.toString()
        // Status is matched on its string form, so a status of 1 becomes "1" and shows "Active";
        // codes other than 0, 1 and 3 set no text here.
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
        holder.createOn.text = viewModel.createdOn.toString()

        // A new listener is set on each bind, so a recycled row opens the customer now bound to it
        // rather than the one it showed before.
        holder.mngCustLl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(context,DmrCustomerRecipientActivity::class.java)
                // The customer id is passed to the next screen as a string under the key "id".
                intent.putExtra("id",viewModel.id.toString())
                context.startActivity(intent)
            }
        })

    }

    class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val mngCustLl : LinearLayout
        val id: TextView
        val name: TextView
        val mobile: TextView
        val status: TextView
        val createOn: TextView

        init {
            mngCustLl = v.findViewById(R.id.dmr_mg_cust_ll)
            id = v.findViewById(R.id.dmr_mg_txt_id)
            name = v.findViewById(R.id.dmr_mg_txt_name)
            mobile = v.findViewById(R.id.dmr_mg_txt_mobile)
            status = v.findViewById(R.id.dmr_mg_txt_status)
            createOn = v.findViewById(R.id.dmr_mg_txt_created_on)

        }
    }

}
