package com.jalmelia.libs.appy.helper

import java.util.Locale

/**
 * Helpers are stateless; the accent map is read-only after initialization, so calls need no
 * ordering.
 */
object StringHelper {

    /** Map which contains accents and characters to replace them with */
    private val UNACCENTUATED_CHARACTERS = hashMapOf(
        'à' to 'a',
        'â' to 'a',
        'é' to 'e',
        'è' to 'e',
        'ê' to 'e',
        'ï' to 'i',
        'î' to 'i',
        'ô' to 'o',
        'ù' to 'u',
        'ç' to 'c',
        'À' to 'A',
        'Â' to 'A',
        'É' to 'E',
        'È' to 'E',
        'Ȇ' to 'E',
        'Ï' to 'I',
        'Î' to 'I',
        'Ô' to 'O',
        'Ù' to 'U',
        'Ç' to 'C')

    fun isEmpty(string: String?): Boolean {
        return string == null || string.isEmpty()
    }

    fun isEmpty(string: CharSequence?): Boolean {
        return string == null || string.isEmpty()
    }

    /**
     * Make sure *text* only has its first letter capitalized when it is written in all caps.
     *
     * @param text The string we want to capitalize if it is all caps.
     * @return "null" for a null *text*, otherwise *text* unchanged, or with only the first letter
     * capitalized if it was all caps. (ex: "THIS IS ALL CAPS STRING" should be "This is all caps string")
     */
    fun capitalizeIfAllCaps(text: String?): String {
        // Null yields the literal "null" via string interpolation, as the doc above promises,
        // rather than an empty string.
        text ?: return "$text"

        // Despite its name this holds the upper-cased text; equality with the input means the text
        // was already all caps.
        val testStringLower = text.uppercase(Locale.getDefault())
        var testStringCaps = text
        if (testStringLower == text) {
            // Lower-case everything, then title-case only the first character: "HELLO WORLD"
            // becomes "Hello world".
            testStringCaps = capitalize(text.lowercase(Locale.getDefault()))
        }
        return testStringCaps
    }


    /**
     * Remove accents (for eg è, é, à, ô, ê...) from given string
     */
    fun removeAccents(string: String): String {
        val intermediateResult = StringBuilder(string)

        // Replace each accentuated character
        for (i in 0 until string.length) {
            // Characters are replaced one for one, so the length never changes and index i stays
            // valid in both strings.
            val unaccentuated = UNACCENTUATED_CHARACTERS[intermediateResult[i]]
            if (unaccentuated != null) {
                intermediateResult.setCharAt(i, unaccentuated)
            }
        }

        return intermediateResult.toString()
    }

    /**
     * Small function to compare null values
     */
    fun compare(str1: String?, str2: String?): Boolean {
        return when (str1) {
            null -> str2 == null
            else -> str1 == str2
        }
    }

    /**
     * An empty string is returned as is, since it has no first character to title-case.
     */
    private fun capitalize(str: String): String {
        return when {
            str.isEmpty() -> str
            else -> StringBuffer(str.length).also {
                it.append(Character.toTitleCase(str[0]))
                it.append(str.substring(1))
            }.toString()
        }
    }
}
