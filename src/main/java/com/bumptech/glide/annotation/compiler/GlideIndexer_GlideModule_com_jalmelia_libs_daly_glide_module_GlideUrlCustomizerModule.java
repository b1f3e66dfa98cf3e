/*
 * Records one Glide module class name through the @Index annotation for module discovery.
 */
package com.bumptech.glide.annotation.compiler;

@Index(
    modules = "com.jalmelia.libs.daly.glide.module.GlideUrlCustomizerModule"
)
public class GlideIndexer_GlideModule_com_jalmelia_libs_daly_glide_module_GlideUrlCustomizerModule {
}
