/*
 * Shows a list of roles, one row per GetAllRolesRespPayloadModel, with its id and name. Rows have
 * no click handling.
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

class RolesAdapter(
    private var context: Context,
    private var dataList:List<CoreRespModel.GetAllRolesRespPayloadModel>
):RecyclerView.Adapter<RolesAdapter.MyHolder>() {
    inner class MyHolder(v:View) : RecyclerView.ViewHolder(v) {
        val id : TextView = v.findViewById(R.id.acc_cntrl_role_id)
        val name : TextView = v.findViewById(R.id.acc_cntrl_role_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.acc_cntrl_content_role,parent,false)
        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        // The id is shown through toString, so the label follows whatever type the model declares
        // for it.
        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.name
    }

    /**
     * dataList is never reassigned in this class, so the count stays fixed. Showing another role
     * list needs a new adapter.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

}
