package com.jalmelia.libs.appy.activity.common

/**
 * Implemented by article screens: the article activity forwards its toolbar's zoom and share
 * actions to the fragment it shows.
 */
interface ArticleToolbarListener {

    /**
     * The text zoom ratio index has changed (PreferencesHelper): the text is to be laid out again.
     */
    fun onZoomButtonClick()

    /**
     * Forwarded from the activity's toolbar, like the zoom action.
     */
    fun onShareButtonClick()
}
