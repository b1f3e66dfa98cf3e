/*
 * Presents a contact form whose entries are packed into a DirectStudioMessage, handed to the
 * resource view model and answered through updateUiFromData. setupViews binds the views once the
 * layout is inflated and attaches the shared listeners, which update the phone hint, the character
 * counter and the scroll position as the user types and moves focus. Pressing send runs isValid,
 * opens the loading dialog and passes a bundle to observeData. The reply then either switches that
 * dialog to its success view and finishes the activity, or dismisses it and shows an error toast.
 * The uuid read in onCreate goes into every message.
 */
package com.jalmelia.libs.appy.fragment

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.DirectStudioViewModel
import com.jalmelia.libs.itineris.model.DirectStudioMessage
import com.jalmelia.libs.itineris.model.DirectStudioResponse
import com.jalmelia.libs.wavy.controller.NoMiniPlayerScreen
import kotlin.math.roundToInt

class DirectStudioFragment : AbsResourceFragment<DirectStudioResponse>(),
    NoMiniPlayerScreen,
    Loggable,
    View.OnClickListener {

    companion object {
        /**
         * Key under which sendMessage stores the serialized message; hasMandatoryArguments checks
         * for a value under this same key.
         */
        const val BUNDLE_EXTRA = "msg"
        const val SMOOTH_SCROLL_DURATION_MS = 300L
        /**
         * Enter is refused once the message box already holds more than this many lines, so the
         * text can grow to 26 lines but no further.
         */
        const val MAX_LINES_MESSAGE_TEXT = 25

        /**
         * When title is null no "title" entry is stored, so getTitle returns null for such an
         * instance.
         */
        fun newInstance(title: String? = null): DirectStudioFragment {
            return DirectStudioFragment().apply {
                arguments = Bundle().apply {
                    title?.run { putString("title", this) }
                }
            }
        }

    }

    private lateinit var scrollView: ScrollView

    //--- form
    private lateinit var emailText: EditText

    private lateinit var phoneText: EditText
    private lateinit var phoneDescriptionText: TextView

    private lateinit var messageText: EditText
    private lateinit var characterLeftCounter: TextView

    private lateinit var pseudoText: EditText
    private lateinit var legalNotice: View

    private lateinit var sendButton: View

    /**
     * Created fresh on each send and kept here so the reply handler can switch it to success or
     * dismiss it.
     */
    private var dialogFragment: LoadingAndSuccessDialogFragment? = null

    /**
     * Filled in onCreate only when a context is available, and read by sendMessage.
     */
    private lateinit var uuid: String

    private val phoneTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // The description stays visible only while the phone field is empty and is hidden as soon
        // as one character is typed.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            phoneDescriptionText.visibility = when {
                s.isNotEmpty() -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }

    }

    private val messageTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            val messageSize = s.toString().length
            // Counts down from a fixed budget of 500 characters; for example, 120 typed characters
            // show "380". Nothing here stops the count from going below zero.
            characterLeftCounter.text = (500 - messageSize).toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private val focusChangeListener = object : View.OnFocusChangeListener {
        // Shared by all four form fields, so gaining or losing focus on any of them scrolls that
        // field's top into view; only the message field also toggles the counter.
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            smoothScrollToEditText(v)

            when (v) {
                messageText -> characterLeftCounter.visibility = when {
                    hasFocus -> View.VISIBLE
                    else -> View.INVISIBLE
                }
            }
        }
    }

    private val maxLinesListener = object : View.OnKeyListener {

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the key-down half of Enter is checked. Returning true consumes it, so no
                // newline is inserted, while every other key falls through to the default
                // handling.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val editText = v as EditText
                    if (editText.lineCount > MAX_LINES_MESSAGE_TEXT) return true
                }
            }

            return false
        }

    }

    override fun hasMandatoryArguments(bundle: Bundle): Boolean {
        // Only checks that the key is present, not what type of value it holds.
        return bundle[BUNDLE_EXTRA] != null
    }

    override fun getTitle(): String? {
        return arguments?.getString("title")
    }

    override fun getResourceViewModelImpl(): AbsResourceViewModel<DirectStudioResponse>? {
        return ViewModelProviders.of(this).get(DirectStudioViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let {
            uuid = PreferencesHelper.getUuid(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.direct_studio_layout, container, false).apply {
            requestActionBarUpdate(null, true)
            activity?.let {
                AppActionBarHelper.showCustomToolBarLogo(it as AppCompatActivity, R.drawable.ic_direct_studio)
            }

            setupViews(this)
        }
    }

    override fun updateUiFromData(data: DirectStudioResponse) {
        super.updateUiFromData(data)

        val error = data.error
        when {
            // A null error code counts as success too. The dialog is switched before the activity
            // finishes, so the success view is what stays on screen while the activity closes.
            error == null || error.equals("DM07") -> {
                // DM07  is for Success
                showSuccessDialog()
                activity?.finish()
            }

            else -> {
                // Dismissing comes before the toast so the non-cancelable dialog doesn't cover the
                // form the user must correct.
                hideDialog()
                displayUnknownErrorToast()
            }

        }
    }

    private fun setupViews(view: View) {
        scrollView = view.findViewById(R.id.scrollview)

        emailText = view.findViewById<EditText>(R.id.emailText)!!.apply {
            onFocusChangeListener = focusChangeListener
        }

        phoneDescriptionText = view.findViewById(R.id.phoneDescriptionText)

        phoneText = view.findViewById<EditText>(R.id.phoneText)!!.apply {
            addTextChangedListener(phoneTextWatcher)
            onFocusChangeListener = focusChangeListener
        }

        characterLeftCounter = view.findViewById(R.id.charactereLeft)

        messageText = view.findViewById<EditText>(R.id.messageText)!!.apply {
            addTextChangedListener(messageTextWatcher)
            onFocusChangeListener = focusChangeListener
            setOnKeyListener(maxLinesListener)
        }

        legalNotice = view.findViewById<View>(R.id.legalNotice)!!.apply {
            setOnClickListener(this@DirectStudioFragment)
        }

        // Unlike the other lookups this one has no !! check, and the result is assigned directly
        // to the non-null field.
        pseudoText = view.findViewById<EditText>(R.id.personPseudoText).apply {
            onFocusChangeListener = focusChangeListener
        }

        sendButton = view.findViewById<View>(R.id.sendButton)!!.apply {
            setOnClickListener(this@DirectStudioFragment)
        }
    }

    override fun onClick(v: View?) {
        // A null view is ignored; otherwise views are told apart by identity with the stored
        // fields.
        v ?: return

        when (v) {
            legalNotice -> UrlHelper.openUrlInCustomTabs(v.context, v.resources.getString(R.string.settings_mention_legal_url))
            // The loading dialog appears before the request is started, so the reply handler
            // always has a dialog to switch or dismiss, unless canShowDialog refused to create
            // one.
            sendButton -> if (isValid()) {
                showLoadingDialog()
                sendMessage()
            }
        }
    }

    private fun sendMessage() {
        val pseudo = grabText(pseudoText)
        val email = grabText(emailText)

        // The phone number is optional: isValid does not require it, and an empty field is sent as
        // an empty string.
        var phone = grabText(phoneText)
        if (phone.isEmpty()) {
            phone = ""
        }

        val message = grabText(messageText)
        val directMsg = DirectStudioMessage(uuid, pseudo, email, phone, message)

        val dataToSend = Bundle().apply {
            putSerializable(DirectStudioFragment.BUNDLE_EXTRA, directMsg)
        }

        // The bundle carries the serialized message under BUNDLE_EXTRA, and observeData takes it
        // from here.
        observeData(dataToSend)
    }

    private fun showLoadingDialog() {
        if (canShowDialog()) {
            dialogFragment = LoadingAndSuccessDialogFragment()
            fragmentManager?.let { dialogFragment?.show(it, "") }
        }
    }

    /**
     * Pseudo, email and message are required. Each empty one gets the accent hint color so the
     * user can see which are missing, then one toast explains the rule.
     */
    private fun isValid(): Boolean {
        val pseudo = grabText(pseudoText)
        val email = grabText(emailText)
        val message = grabText(messageText)

        context?.let {
            if (!pseudo.isEmpty() && !email.isEmpty() && !message.isEmpty())
                return true

            if (pseudo.isEmpty()) pseudoText.setHintTextColor(ContextCompat.getColor(it, R.color.accent))
            if (email.isEmpty()) emailText.setHintTextColor(ContextCompat.getColor(it, R.color.accent))
            if (message.isEmpty()) messageText.setHintTextColor(ContextCompat.getColor(it, R.color.accent))

            Toast.makeText(it, getString(R.string.direct_studio_mandatories_inputs), Toast.LENGTH_LONG).show()
            return false
        }


        // Reached only when there is no context, in which case validation is skipped and the form
        // counts as valid.
        return true
    }

    private fun hideDialog() {
        // Dismissing is skipped unless isInActiveState reports true.
        if (isInActiveState()) {
            dialogFragment?.dismiss()
        }
    }

    private fun showSuccessDialog() {
        dialogFragment?.switchToSuccessView()
    }

    private fun displayUnknownErrorToast() {
        Toast.makeText(context, getString(R.string.direct_studio_unknown_error), Toast.LENGTH_LONG).show()
    }

    private fun smoothScrollToEditText(editText: View) {

        activity?.let {

            // top is measured within the view's parent, so this is the scroll target only when the
            // field sits directly in the scrolled content.
            val coord = editText.top // Y Coordinate

            // ObjectAnimator drives the "scrollY" property through the ScrollView's setScrollY,
            // moving from the current offset to the target over 300 ms.
            val animator = ObjectAnimator.ofInt(scrollView, "scrollY", coord).setDuration(SMOOTH_SCROLL_DURATION_MS)

            it.runOnUiThread {
                animator.start()
            }
        }
    }

    private fun grabText(editText: EditText): String {
        return editText.text.toString()
    }

    /**
     * Holds two overlapping views inside one fixed-size, non-cancelable dialog: a loader shown
     * while the request runs, and a success view swapped in by switchToSuccessView. Because back
     * presses and outside touches can't close it, it ends only when the host dismisses it or the
     * activity finishes.
     */
    class LoadingAndSuccessDialogFragment : DialogFragment() {

        private var loadingView: View? = null
        private var successView: View? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.direct_studio_dialog_content_view, container).apply {
                loadingView = findViewById(R.id.loader)
                successView = findViewById(R.id.successView)
            }
        }

        /**
         * The dialog window is resized on every resume, so the fixed dimensions also apply again
         * after the dialog is recreated.
         */
        override fun onResume() {
            super.onResume()
            val dialogWindow: Window? = dialog?.window
            //Display dims
            val width = resources.getDimension(R.dimen.direct_studio_dialog_width).roundToInt()
            val height = resources.getDimension(R.dimen.direct_studio_dialog_height).roundToInt()

            dialogWindow?.setLayout(width, height)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return super.onCreateDialog(savedInstanceState).apply {
                // The title feature must be requested before the dialog's content is set, which is
                // why it happens here rather than in onCreateView.
                window?.requestFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
            }
        }

        override fun isCancelable(): Boolean {
            return false
        }

        fun switchToSuccessView() {
            // Both views are optional, so calling this before the layout is inflated does nothing.
            loadingView?.visibility = View.GONE
            successView?.visibility = View.VISIBLE
        }
    }
}
