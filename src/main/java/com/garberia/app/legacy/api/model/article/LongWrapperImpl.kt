/*
 * Element wrapper holding a type and a non-null Long, such as a video id.
 */
package com.garberia.app.legacy.api.model.article

import com.garberia.domain.article.entity.ElementWrapper

class LongWrapperImpl(
    override val type: String,
    override val data: Long
) : ElementWrapper.LongWrapper
