package com.jalmelia.libs.itineris.model

/**
 * Marker interface for injected items
 */
interface InjectedItem {
}
