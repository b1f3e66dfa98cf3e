package com.jalmelia.libs.appy.vo

import androidx.paging.PagedList

/**
 * A paged list with the state of its network load; either may be null while the other changes.
 */
class NetworkPagedList<T>(val pagedList: PagedList<T>?, networkState: Status?) {

    /**
     * Copied from the constructor argument; null is kept, not defaulted.
     */
    val networkStatus: Status? = networkState
}
