/*
 * Gson-mapped link to another article: its numeric id from the "article" key and its title, both
 * read-only outside the class.
 */
package com.jalmelia.libs.itineris.model.article

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LinkArticle : Serializable {

    @SerializedName("article")
    var articleId: Int = 0
        private set
    @SerializedName("title")
    var title: String? = null
        private set
}
