package com.jalmelia.libs.itineris.repo

import android.util.Log
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.wrapper.ApiResponse
import com.jalmelia.libs.itineris.utils.Loggable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.reflect.KClass

/**
 * Receives one page of a paged list: unwraps the envelope, injects the non-API items (in-feeds
 * and ads) through [NonApiObjectsInjector.injectItems], then hands the list to [successLambda].
 * A failed call, a missing entity or an injection error goes to [failureLambda].
 */
internal abstract class AbsPageCallback<T : NimApiItem>(
    private val itemType: KClass<T>,
    private val enableRecommendations: Boolean,
    private val adTarget: String?,
    private val receivedItemCount: Int,
    private val successLambda: (List<T>) -> Unit,
    private val failureLambda: (Throwable) -> Unit
) : Callback<ApiResponse<List<T>>>, Loggable {

    override fun onResponse(call: Call<ApiResponse<List<T>>>, response: Response<ApiResponse<List<T>>>) {
        val list = try {
            // toMutableList gives a new list, so the injected items never touch the response's own
            // list.
            val items = ApiResponse.extractEntity(response).toMutableList()
            // The cast lets the injector insert in-feed and ad items that are not T, so the list
            // handed on may hold other NimApiItem types.
            @Suppress("UNCHECKED_CAST")
            NonApiObjectsInjector.injectItems(items as MutableList<NimApiItem>, itemType, enableRecommendations, adTarget, receivedItemCount)
            items
        } catch (exception: Exception) {
            Log.e(logTag(), "Page request failed", exception)
            failureLambda.invoke(exception)
            // Returning here keeps a failed page from reaching successLambda.
            return
        }
        // This stays outside the try, so an exception thrown by successLambda never reaches
        // failureLambda.
        successLambda.invoke(list)
    }

    override fun onFailure(call: Call<ApiResponse<List<T>>>, t: Throwable) {
        // Retrofit sends network and conversion errors here; HTTP error codes arrive in
        // onResponse.
        failureLambda.invoke(t)
    }
}
