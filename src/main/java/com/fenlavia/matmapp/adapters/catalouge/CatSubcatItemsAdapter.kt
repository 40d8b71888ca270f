/*
 * Shows a list of catalogue items in a RecyclerView, with one row for each entry of the given
 * list. Each row inflates cat_content_items and fills in the item's name and offer price. The row
 * count comes from the list's size, so the list passed in decides what is shown.
 */
package com.fenlavia.matmapp.adapters.catalouge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.models.CatModels.CatItemsRespPayloadModel

class CatSubcatItemsAdapter(
    private var context: Context,
    private val dataList: List<CatItemsRespPayloadModel>
) : RecyclerView.Adapter<CatSubcatItemsAdapter.MyHolder>() {
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val viewModel = dataList[position]
        holder.name.text = viewModel.name
        // The offer price is turned into text with toString, so a value of 250.0 shows as "250.0".
        holder.offprice.text = "" + viewModel.offerPrice.toString()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image: ImageView
        val name: TextView
        val offprice: TextView

        init {
            image = v.findViewById(R.id.sci_image)
            name = v.findViewById(R.id.sci_name)
            offprice = v.findViewById(R.id.sci_offered_price)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.cat_content_items, parent, false)
        return MyHolder(v)
    }

}
