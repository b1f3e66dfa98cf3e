/*
 * Shows a list of tools, one row per tool holding only its name, with no click handling and no
 * state beyond the list it is given.
 */
package com.torlalia.io.libs.cmp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.objects.Tool

/**
 * The tools (vendors) of a category, by name.
 */
class ToolAdapter(private val tools: List<Tool>) : RecyclerView.Adapter<ToolAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_cmp_tool_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cmp_item_tool, parent, false))

    override fun getItemCount() = tools.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row count comes from the same list, so the position stays in range as long as the
        // list is unchanged.
        holder.name.text = tools[position].tool_name
    }
}
