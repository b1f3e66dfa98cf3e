/*
 * Wraps a nullable list of podcast items as one Serializable object.
 */
package com.jalmelia.libs.itineris.model.local

import java.io.Serializable

class PodcastItemsContainer(val podcastItems : ArrayList<PodcastItem>?)
    : Serializable
