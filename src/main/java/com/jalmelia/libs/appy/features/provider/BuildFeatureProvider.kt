package com.jalmelia.libs.appy.features.provider

/**
 * Provides features known at compilation time. In other words, this can only disable features, but never enable
 * a feature disabled at compile time. In a sense it acts as a filter for the other providers.
 */
object BuildFeatureProvider : FeatureProvider
