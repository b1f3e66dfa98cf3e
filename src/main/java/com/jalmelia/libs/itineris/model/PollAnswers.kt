package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class that represents a poll data object (question of the poll and list of answers)
 */
class PollAnswers : Serializable {

    /**
     * The results key is named "resultat" in the payload; renaming the property is safe, but
     * changing the annotation is not.
     */
    @SerializedName("question_id")
    var questionId: Long = 0
        private set

    @SerializedName("question_string")
    var question: String? = null
        private set

    /**
     * Null when the payload has no results, as distinct from an empty list.
     */
    @SerializedName("resultat")
    var results: List<PollAnswer>? = null
        private set

}
