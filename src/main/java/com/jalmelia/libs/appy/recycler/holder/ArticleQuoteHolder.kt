/*
 * Binds a quote article: after the image binding, the author view shows chapoAlt and the title
 * shows titleCitation.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.page.Item

class ArticleQuoteHolder(view: View, ratio: Float, recyclerEventListener: RecyclerEventListener?) : ArticleImageHolder(view, ratio, recyclerEventListener) {

    private val author: TextView?

    init {
        this.author = view.findViewById(R.id.author)
    }

    override fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        super.customUpdate(activity, businessObject)

        if (author != null) {
            // The cast assumes the item is an Item. Any other NimApiItem throws a
            // ClassCastException when the author or title view exists.
            author.text = (businessObject as Item).chapoAlt
        }

        if (title != null) {
            title?.text = (businessObject as Item).titleCitation
        }
    }
}
