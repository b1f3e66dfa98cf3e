/*
 * Binds each category to a row whose switch reads and writes CMPManager.userChoices, keyed by the
 * category itself. The constructor fills in a choice for every category before any row is bound,
 * so the shared map holds a value even for rows never scrolled into view. Binding then reads that
 * map, and the switch listener writes back to it. Text styles come from the customize page's
 * element titled "categories", and a tap on a row is handed to the activity.
 */
package com.torlalia.io.libs.cmp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.helpers.UIHelper
import com.torlalia.io.libs.cmp.objects.Category

/**
 * The categories of the customize page: title, subtext and a switch holding the user's choice in
 * [CMPManager.userChoices]. A tap on the row opens the category's details.
 */
internal class CategoryAdapter(
    private val activity: PrivacyActivity,
    private val categories: ArrayList<Category>
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * For example, non_iab_purpose 3 reads consent key PRIVACY_CAT_3, and only the string "1"
     * gives true. getOrPut leaves any choice already in the map untouched.
     */
    init {
        // Validation saves what the switches show, scrolled into view or not: the current choice,
        // else the stored consent, else refused.
        categories.forEach { category ->
            CMPManager.userChoices.getOrPut(category) { CMPManager.consent["PRIVACY_CAT_${category.non_iab_purpose}"] == "1" }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_cmp_category_title)
        val subtext: TextView = view.findViewById(R.id.tv_cmp_category_subtext)
        val choice: CompoundButton = view.findViewById(R.id.sw_cmp_category_choice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cmp_item_category, parent, false))

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.category_title
        holder.subtext.text = category.category_subtext
        // Without a customize page, that element or a named style, the layout's own text style
        // stays.
        CMPManager.getCustomizePage()?.elements?.firstOrNull { it.title == "categories" }?.let { element ->
            CMPManager.getStyleForName(element.titleStyle)?.let { UIHelper.setTextViewStyle(it, holder.title) }
            CMPManager.getStyleForName(element.subTitleStyle)?.let { UIHelper.setTextViewStyle(it, holder.subtext) }
        }

        // The listener is detached first because rows are recycled: setting isChecked with the old
        // listener still attached would write this category's value into the previous category's
        // choice.
        holder.choice.setOnCheckedChangeListener(null)
        holder.choice.isChecked = CMPManager.userChoices[category] == true
        holder.choice.isEnabled = category.editable
        holder.choice.setOnCheckedChangeListener { _, isChecked -> CMPManager.userChoices[category] = isChecked }

        holder.itemView.setOnClickListener { activity.onDisplayCategoryDetailsPage(category) }
    }
}
