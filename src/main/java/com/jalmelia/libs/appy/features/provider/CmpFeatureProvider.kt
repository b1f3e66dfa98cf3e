/*
 * Uses the FeatureProvider defaults, so it claims no feature.
 */
package com.jalmelia.libs.appy.features.provider

object CmpFeatureProvider : FeatureProvider
