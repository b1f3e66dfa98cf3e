package com.jalmelia.libs.appy.recycler.wrapper

import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * Base article wrapper used on lists.
 */
abstract class ArticleWrapper(businessObject: NimApiItem, type: Int, layoutResourceId: Int) : AbsWrapper<NimApiItem>(businessObject, type, layoutResourceId)
