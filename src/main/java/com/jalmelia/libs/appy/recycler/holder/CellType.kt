package com.jalmelia.libs.appy.recycler.holder

/**
 * Marks an Int that is an article cell type (the ArticleRecyclerItem types, such as 108 for an
 * image with its caption).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class CellType

/**
 * Marks an Int that is the page type of the article screen a cell is shown in.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PageType
