package us.brinonex.elsa.screens.home.custom.list

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.util.regex.Pattern

import us.brinonex.elsa.R
import us.brinonex.elsa.fonts.FontUtils

class CreateNameFragment : Fragment() {

    private var warningBox: View? = null
    private var warningText: TextView? = null
    private var listNameEditText: EditText? = null
    private var mainActivity: CreateListScreenActivity? = null

    private fun showWarning(message: String) {
        warningBox?.visibility = View.VISIBLE
        warningText?.text = message
        listNameEditText?.setBackgroundResource(
            R.drawable.custom_list_create_name_edit_text_warning_bg
        )
    }

    private fun hideWarning() {
        warningBox?.visibility = View.GONE
        listNameEditText?.setBackgroundResource(R.drawable.custom_list_edit_text_bg)
    }

    /**
     * Checks run in order and the first failure sets the warning. Callers pass trimmed text, so "
     * ab " fails the length rule and "a.b" fails the character rule.
     */
    private fun validateName(name: String, showError: Boolean): Boolean {
        // Any single listed character rejects the name, including a backslash. Spaces, newlines,
        // hyphens and underscores are not in the set.
        val pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!]")
        // A whitespace-only name counts as empty here.
        if (name.isEmpty() || name.isBlank()) {
            if (showError) showWarning("Enter a name for the list.")
            return false
        } else if (name.length < 3) {
            if (showError)
                showWarning("Please choose a name that is at least 3 characters long.")
            return false
        } else if (pattern.matcher(name).find()) {
            if (showError) showWarning("Please remove special characters.")
            return false
        } else {
            return true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = activity as? CreateListScreenActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.custom_list_create_name_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        warningBox = view.findViewById<View>(R.id.warning_box)
        warningText = view.findViewById<TextView>(R.id.warning_text)
        val continueButton = view.findViewById<TextView>(R.id.continue_button)
        listNameEditText = view.findViewById<EditText>(R.id.list_name_edittext)
        // activity!! relies on the fragment being attached, which holds during onViewCreated.
        listNameEditText?.typeface =
            FontUtils.getSFPRODISPLAYTextBoldTypeFace(activity!!)
        listNameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Typing only enables or disables Continue and clears a warning. It never shows one,
            // so warnings appear only on Done or Continue.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val listName: String = listNameEditText?.text.toString()
                if (validateName(listName.trim(), showError = false)) {
                    continueButton.isEnabled = true
                    hideWarning()
                } else {
                    continueButton.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        listNameEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val listName: String = listNameEditText?.text.toString()
                    validateName(listName.trim(), showError = true)
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs.
                return false
            }
        })
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val listName: String = listNameEditText?.text.toString()
                if (validateName(listName.trim(), showError = true)) {
                    val newListName = listNameEditText?.text.toString()
                    // Newlines become spaces, so "ab\ncd" is stored as "ab cd". Validation ran on
                    // the text before this replacement.
                    val newListNameWithEnter = newListName.replace("[\n]".toRegex(), " ").trim()
                    // The name is handed over before the page changes. If the host is not a
                    // CreateListScreenActivity, Continue does nothing.
                    mainActivity?.let { activity -> activity.setListName(newListNameWithEnter) }
                    mainActivity?.let { activity -> activity.nextPage() }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
