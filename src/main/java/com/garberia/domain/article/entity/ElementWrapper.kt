/*
 * Pairs a nullable string tag with a nullable payload. Each nested wrapper fixes the payload type,
 * and the out variance lets any of them be read as an ElementWrapper of a supertype.
 */
package com.garberia.domain.article.entity

import com.garberia.domain.video.entity.Video

interface ElementWrapper<out T> {

    val type: String?

    val data: T?

    interface StringWrapper : ElementWrapper<String>

    interface LongWrapper : ElementWrapper<Long>

    interface EncadreWrapper : ElementWrapper<Encadre>

    interface ImageDetailWrapper : ElementWrapper<ImageDetail>

    interface VideoWrapper : ElementWrapper<Video>

    /**
     * These tags are strings, while the row codes in ArticleRecyclerItem are integers; nothing in
     * this code maps one to the other.
     */
    companion object {
        const val TYPE_LIVE = "live"
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
        const val TYPE_ENCADRE = "encadre"
        const val TYPE_CHAPO = "chapo"
        const val TYPE_POLL = "poll"
        const val TYPE_PARAGRAPHE = "paragraphe"
        const val TYPE_INTERTITRE = "intertitre"
        const val TYPE_SMALL_INTERTITRE = "petit_intertitre"
        const val TYPE_EXTERNAL_VIDEO = "external_video"
        const val TYPE_EMBED = "embed"
        const val TYPE_BLOCKQUOTE = "blockquote"
    }
}
