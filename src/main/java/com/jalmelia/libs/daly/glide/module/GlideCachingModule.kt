/*
 * Configures Glide for the whole app with a 100 MB disk cache in the app's internal cache
 * directory and a 20 MB in-memory LRU cache for decoded resources.
 */
package com.jalmelia.libs.daly.glide.module

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

@GlideModule
internal class GlideCachingModule : AppGlideModule() {

    /**
     * Returning false stops Glide from scanning the AndroidManifest for extra modules, so only
     * annotated modules such as this one apply.
     */
    override fun isManifestParsingEnabled() = false

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, GLIDE_DISK_CACHE_SIZE_BYTE.toLong()))
        builder.setMemoryCache(LruResourceCache(GLIDE_MEMORY_CACHE_SIZE_BYTE.toLong()))
    }

    companion object {
        private const val GLIDE_DISK_CACHE_SIZE_BYTE = 100 * 1024 * 1024 // 100 Mb
        private const val GLIDE_MEMORY_CACHE_SIZE_BYTE = 20 * 1024 * 1024 // 20 Mb
    }
}
