package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class that represents a (remote server) Direct Studio response
 */
class DirectStudioResponse : Serializable {

    /**
     * Error codes the server returns in the error field; callers compare that field against these
     * constants.
     */
    companion object {
        /**
         * The code obtained when a missing parameter is found
         */
        const val MISSING_PARAMETER_CODE = "DM01"

        /**
         * The code obtained when an authorization error happens
         */
        const val AUTH_ERROR_CODE = "DM02"

        /**
         * The code obtained when an incorrect ID is found
         */
        const val INCORRECT_ID_CODE = "DM03"

        /**
         * The code obtained when the message is too long
         */
        const val MESSAGE_TOO_LONG_CODE = "DM04"

        /**
         * The code obtained when an unauthorized character is found
         */
        const val UNAUTHORIZED_CHARACTERS_CODE = "DM05"

        /**
         * The code obtained when an unreadable character is found
         */
        const val UNREADABLE_CHARACTERS_CODE = "DM06"

        /**
         * The code obtained when spam is detected
         */
        const val MESSAGE_SPAM_CODE = "DM07"
    }

    /**
     * Null when the response carries no error; the setter is private, so only Gson fills it.
     */
    @SerializedName("error")
    var error: String? = null
        private set

}
