/*
 * Lists business entities, one row per payload model, showing the id, name, panNo, formatted
 * creation date and a status label. The list is fixed at construction: getItemCount reports its
 * size and onBindViewHolder reads from it by position. Tapping a row opens
 * BusinessEntityAccMangActivity for that row's entity.
 */
package com.fenlavia.matmapp.adapters.access_controll

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.activities.accscontrol.BusinessEntityAccMangActivity
import com.fenlavia.matmapp.models.CoreRespModel
import com.fenlavia.matmapp.utils.CustomMethods

class BusinessEntitiesAdapter(
    private var context: Context,
    private var dataList:List<CoreRespModel.GetAllBusinessEntitisPayloadModel>
): RecyclerView.Adapter<BusinessEntitiesAdapter.MyHolder>() {
    /**
     * Looks up the row's views once per inflated row, so binding only has to set text and
     * listeners.
     */
    inner class MyHolder(v:View) : RecyclerView.ViewHolder(v) {
        val parentLl : LinearLayout = v.findViewById(R.id.acc_cntrl_be_ll)
        val id : TextView = v.findViewById(R.id.acc_cntrl_be_id)
        val name : TextView = v.findViewById(R.id.acc_cntrl_be_name)
        val pan : TextView = v.findViewById(R.id.acc_cntrl_be_pan)
        val status : TextView = v.findViewById(R.id.acc_cntrl_be_status)
        val createdOn : TextView = v.findViewById(R.id.acc_cntrl_be_created_on)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.acc_cntrl_content_business_entity,parent,false)
        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.name
        holder.pan.text = viewModel.panNo
        // createdOn is passed to CustomMethods.convertServerDateToAppFormat in its string form,
        // and the result is the displayed date.
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString())
        // The listener is set again on every bind, so a recycled row opens the entity it now
        // shows, not the one it showed before.
        holder.parentLl.setOnClickListener {
            //open new activity here
            val intent = Intent(context, BusinessEntityAccMangActivity::class.java)
            // The id is sent as a String under the "beId" key, so the receiving activity must read
            // it with that key and type.
            intent.putExtra("beId",viewModel.id.toString())
            context.startActivity(intent)
        }

        // Status is compared as text, so a numeric 3 and a string "3" both give "Active". Values
        // outside 0 to 5 set no text here.
        when(viewModel.status.toString()){
            "0"->{
                holder.status.text = "Pending"
            }
            "1"->{
                holder.status.text="Processing"
            }
            "2"->{
                holder.status.text="Rejected"
            }
            "3"->{
                holder.status.text="Active"
            }
            "4"->{
                holder.status.text= "In-Active"
            }
            "5"->{
                holder.status.text="Block"
            }
        }
    }

    override fun getItemCount(): Int {
       return dataList.size
    }

}
