/*
 * Holds one user direct message as a serializable data class whose equality, hash and text are
 * written by hand.
 */
package com.jalmelia.libs.itineris.model

import java.io.Serializable

/**
 * Data class that represents a user direct message
 */
data class DirectStudioMessage(
    val uuid: String,
    val pseudo: String,
    val email: String,
    val phone: String,
    val message: String
) : Serializable {

    /**
     * Two messages are equal only when their texts match, which includes uuid, and their hashes
     * match.
     */
    override fun equals(other: Any?): Boolean {
        return other != null &&
                other is DirectStudioMessage &&
                toString() == other.toString() &&
                hashCode() == other.hashCode()
    }

    /**
     * Multiplies the four field hashes, each offset by 42, with Int overflow wrapping; uuid is
     * left out.
     */
    override fun hashCode(): Int {
        return (42 + pseudo.hashCode()) *
                (42 + email.hashCode()) *
                (42 + phone.hashCode()) *
                (42 + message.hashCode())
    }

    override fun toString(): String {
        return "uuid: $uuid - " +
                "pseudo: $pseudo - " +
                "email: $email - " +
                "phone: $phone - " +
                "message: $message"
    }
}
