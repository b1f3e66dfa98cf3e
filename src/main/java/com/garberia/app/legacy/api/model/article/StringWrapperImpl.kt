/*
 * Element wrapper with nullable type and text; both null marks a failed parse.
 */
package com.garberia.app.legacy.api.model.article

import com.garberia.domain.article.entity.ElementWrapper

class StringWrapperImpl(
    override val type: String?,
    override val data: String?
) : ElementWrapper.StringWrapper
