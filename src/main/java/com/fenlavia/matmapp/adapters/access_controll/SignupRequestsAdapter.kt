/*
 * Shows signup requests in a RecyclerView, one row per item of the constructor's list.
 * onCreateViewHolder inflates the row layout, and MyHolder looks up its four TextViews once.
 * onBindViewHolder then fills those views from the item at the bound position. The adapter only
 * reads the list, so its count and positions stay in step only if the caller notifies the adapter
 * whenever it changes the list.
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

class SignupRequestsAdapter(
    private var context: Context,
    private var dataList: List<CoreRespModel.FetchSignupUserReqsPayloadModel>
) : RecyclerView.Adapter<SignupRequestsAdapter.MyHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.acc_cntrl_content_signup_requests, parent, false)

        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val viewModel = dataList[position]

        holder.id.text = viewModel.id.toString()
        holder.name.text = viewModel.firstName + " " + viewModel.lastName
        holder.mobile.text = viewModel.mobile.toString()
        // The creation time is passed through toString before the shared date formatter, so the
        // formatter always receives text, whatever type the model field has.
        holder.createdOn.text = CustomMethods.convertServerDateToAppFormat(viewModel.createdOn.toString())

    }

    override fun getItemCount() = dataList.size


    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {

        val id: TextView = v.findViewById(R.id.acc_cntrl_sr_id)
        val name: TextView = v.findViewById(R.id.acc_cntrl_sr_name)
        val mobile: TextView = v.findViewById(R.id.acc_cntrl_sr_mob)
        val createdOn: TextView = v.findViewById(R.id.acc_cntrl_sr_created_on)

    }

}
