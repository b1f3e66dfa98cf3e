package com.jalmelia.libs.itineris.http.webservice.cache

/**
 * Cache parameters used for webservice caching
 */
object CacheParams {

    /**
     * The max-age for a request to never go to cache: 0
     */
    const val NO_CACHE_MAX_AGE = 0L

    /**
     * The max-stale for a value to never be considered expired: Integer.MAX_VALUE seconds
     */
    const val CACHE_MAX_STALE = Integer.MAX_VALUE.toLong()

    /**
     * The default max-age of the content if it is not specified: 300s = 5 minutes
     */
    const val CACHE_DEFAULT_MAX_AGE = 300L

    /**
     * The Header Cache-Control used for no cache requests: 0
     */
    const val HEADER_NO_CACHE = "Cache-Control: max-age=$NO_CACHE_MAX_AGE"

    /**
     * The default Header Cache-Control to be specified if the webservice doesn't include any max-age
     */
    const val HEADER_DEFAULT_CACHE_MAX_AGE = "Cache-Control: max-age=$CACHE_DEFAULT_MAX_AGE"

    /**
     * The default Header Cache-Control to be specified for the frequencies service
     */
    const val HEADER_FREQUENCIES_CACHE_MAX_AGE = "Cache-Control: max-age=600000"
}
