/*
 * Lets Glide load UrlCustomizer models as InputStreams by reusing whatever loader Glide has for
 * GlideUrl to InputStream. Glide calls the factory's build with its MultiModelLoaderFactory to get
 * that GlideUrl loader, which then sits inside CustomGlideUrlLoader. For each request, the loader
 * asks the customizer for a GlideUrl that fits the target size, gets load data from the GlideUrl
 * loader, and puts in the customizer's alternative cache keys when it has any.
 */
package com.jalmelia.libs.daly.glide.module

import android.content.Context
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.LibraryGlideModule
import java.io.InputStream

@GlideModule
internal class GlideUrlCustomizerModule : LibraryGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace drops every loader already registered for UrlCustomizer to InputStream, so this
        // factory is the only one Glide uses for that pair.
        registry.replace(UrlCustomizer::class.java, InputStream::class.java, UrlLoaderFactory())
    }

    private class CustomGlideUrlLoader(
            private val concreteLoader: ModelLoader<GlideUrl, InputStream>) : ModelLoader<UrlCustomizer, InputStream> {

        override fun buildLoadData(urlCustomizer: UrlCustomizer, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
            // A null model from the customizer gives null load data, so Glide has nothing to fetch
            // for this size.
            val modelFromCustomizer = urlCustomizer.getModel(width, height) ?: return null

            val data = concreteLoader.buildLoadData(modelFromCustomizer, width, height, options)
            val customAlternativeKeys = urlCustomizer.alternativeKeys
            // With no alternative keys, the load data from the GlideUrl loader is passed through
            // unchanged, null included.
            if (customAlternativeKeys.isEmpty()) return data

            // The load data is rebuilt with the same source key and fetcher but the customizer's
            // alternative keys; if the GlideUrl loader gave no data, the result is null.
            return ModelLoader.LoadData(data?.sourceKey ?: return null,
                    customAlternativeKeys,
                    data.fetcher)
        }

        /**
         * Every UrlCustomizer is accepted here; a request can only be declined by returning null
         * from buildLoadData.
         */
        override fun handles(urlCustomizer: UrlCustomizer) = true
    }

    private class UrlLoaderFactory : ModelLoaderFactory<UrlCustomizer, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<UrlCustomizer, InputStream> {
            return CustomGlideUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))
        }

        /**
         * The factory holds no resources, so there is nothing to release.
         */
        override fun teardown() { }
    }
}
