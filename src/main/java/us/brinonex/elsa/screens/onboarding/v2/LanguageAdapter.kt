/*
 * ArrayAdapter that binds each language to a row of the given layout and reuses recycled rows. The
 * language text goes into tv_language. Only when showFlag is set, the newDrawableId image goes
 * into iv_flag.
 */
package us.brinonex.elsa.screens.onboarding.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.user.Language

/**
 * Rows of languages in the given layout: the name, and the flag when showFlag is set.
 */
class LanguageAdapter(context: Context, private val resource: Int, private val languages: List<Language>,
                      private val showFlag: Boolean) : ArrayAdapter<Language>(context, resource, languages) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row comes back with the values of its earlier language, so each field is set
        // again below.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val language = languages[position]
        view.findViewById<TextView>(R.id.tv_language)?.text = language.language
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        if (showFlag) {
            flagView?.setImageResource(language.newDrawableId)
        }
        // Visibility is set on every bind because a recycled row may arrive with the flag in
        // either state. The null-safe calls let a layout without these ids still work.
        flagView?.visibility = if (showFlag) View.VISIBLE else View.GONE
        return view
    }
}
