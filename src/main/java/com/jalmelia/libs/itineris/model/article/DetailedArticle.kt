/*
 * Extends Article with body contents and an author, both filled by Gson. A factory object builds
 * the same kind of instance directly from values, without parsing JSON.
 */
package com.jalmelia.libs.itineris.model.article

import com.google.gson.annotations.SerializedName

open class DetailedArticle : Article() {

    @SerializedName("contents")
    var contents: List<ElementWrapper<*>>? = null

    @SerializedName("author")
    var author: String? = null

    var linksArticles: List<LinkArticle>? = null
        private set

    /**
     * Exposed to the JVM as getAuthorAlias so it does not clash with the getter generated for the
     * author property.
     */
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getAuthorAlias") open fun getAuthor(): String? {
        return author
    }

    object NonJsonDetailedArticleFactory {
        fun createDetailedArticle(title: String?, author: String?, section: String?, imageUrl: String?, image: ImageDetail?,
                                  date: Int, editDate: Int, contents: List<ElementWrapper<*>>?)
                : DetailedArticle {
            // Sets the fields a JSON parse would otherwise fill; anything not passed in, such as
            // the id or type, keeps its default.
            val article = DetailedArticle()
            article.title = title
            article.author = author
            article.mSection = section
            article.imageUrl = imageUrl
            article.image = image
            article.mDate = date
            article.mEditDate = editDate
            article.contents = contents

            return article
        }
    }
}
