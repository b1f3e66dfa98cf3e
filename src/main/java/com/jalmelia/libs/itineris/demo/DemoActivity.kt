package com.jalmelia.libs.itineris.demo

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalmelia.libs.itineris.R
import com.jalmelia.libs.itineris.utils.Loggable

/**
 * The screen the API client's demo calls report to (the classes and extensions of this package take
 * it as their activity): it shows the outcome of the last call in its text view. The app has no menu
 * item or route to it.
 */
class DemoActivity : AppCompatActivity(), Loggable {

    private lateinit var resultView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demo_activity)
        // This must run before showSuccess or showFailure, since reading the lateinit view earlier
        // throws.
        resultView = findViewById(R.id.demo_result)
    }

    /**
     * Shows a success, followed by [text] when given, e.g. "Success (3 videos)".
     */
    fun showSuccess(text: String = "") {
        val success = getString(R.string.demo_success)
        // An empty text shows the success string alone, with no trailing space.
        resultView.text = if (text.isEmpty()) success else "$success $text"
    }

    fun showFailure() {
        resultView.text = getString(R.string.demo_failure)
    }
}
