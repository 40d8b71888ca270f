/*
 * Lists back-end users in a RecyclerView, one row per list entry. onCreateViewHolder inflates each
 * row, MyHolder caches its TextViews, and onBindViewHolder fills them by position. Id, name and
 * mobile are shown as text, and the status code is turned into a label.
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

class UsersAdapter(
    private var context: Context,
    private var dataList: List<CoreRespModel.AllBEUsersResponsePayloadModel>
) : RecyclerView.Adapter<UsersAdapter.MyHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.acc_cntrl_content_user, parent, false)

        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val viewModel = dataList[position]

        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.firstName + " " + viewModel.lastName
        holder.mobile.text = viewModel.mobile.toString()
        // Status is compared as text, so a numeric 0 and a string "0" both match. "0" shows
        // In-Active and "1" shows Active. Any other value leaves the status TextView holding
        // whatever text it had.
        when(viewModel.status.toString()){

            "0"-> holder.status.text = "In-Active"
            "1"-> holder.status.text = "Active"

        }

    }

    override fun getItemCount() = dataList.size


    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val id: TextView = v.findViewById(R.id.acc_cntrl_user_id)
        val name: TextView = v.findViewById(R.id.acc_cntrl_user_name)
        val mobile: TextView = v.findViewById(R.id.acc_cntrl_user_mob)
        val status: TextView = v.findViewById(R.id.acc_cntrl_user_status)

    }
}
