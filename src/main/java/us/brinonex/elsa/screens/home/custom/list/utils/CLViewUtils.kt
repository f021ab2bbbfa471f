package us.brinonex.elsa.screens.home.custom.list.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.reflect.TypeToken

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.MapUtility
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.user.Language

class CLViewUtils {
    companion object {

        fun showPhraseInfoPopup(
            activity: Activity?,
            soundPlayer: SoundPlayer?,
            clPhrase: CLPhrase?
        ) {
            //Open Info dialog.
            activity?.let {
                val dialog = Dialog(it)
                dialog.setContentView(R.layout.custom_list_phrase_info_popup_layout)
                val closeIcon = dialog.findViewById<ImageView>(R.id.close_button)
                val phraseText = dialog.findViewById<TextView>(R.id.phrase_text)
                val soundIcon = dialog.findViewById<ImageView>(R.id.audio_icon)
                val transcriptionText = dialog.findViewById<TextView>(R.id.transcription_text)
                val flagIcon = dialog.findViewById<ImageView>(R.id.flag_icon)
                val translationText = dialog.findViewById<TextView>(R.id.translation_text)
                val definitionText = dialog.findViewById<TextView>(R.id.definition_text)
                val translationLayout = dialog.findViewById<LinearLayout>(R.id.translation_layout)
                val definitionLayout = dialog.findViewById<LinearLayout>(R.id.definitions_layout)
                val oxfordDicImage = dialog.findViewById<ImageView>(R.id.oxford_dic_text)
                phraseText.text = clPhrase?.phrase

                // Transcript is converted only when present, otherwise the layout's default text
                // stays.
                if (!clPhrase?.transcript.isNullOrEmpty()) {
                    transcriptionText.text = DicitionaryUtils.getTranscriptIpa(clPhrase?.transcript)
                }

                val prefs = GlobalContext.get(GlobalContext.PREFS) as Preference
                val userLanguage = Language.getCodeByName(prefs.userProfile.nativeLanguage)

                // Hidden by default so it only appears when a non-empty translation resolves for a
                // non-English native language.
                translationLayout.visibility = View.GONE
                if (userLanguage != Language.ENGLISH.languageCode
                    && !clPhrase?.translation.isNullOrEmpty()
                ) {
                    flagIcon.setImageResource(Language.getFlagByCode(userLanguage))
                    // Translation is stored as a JSON object keyed by language code, e.g. {"vi":
                    // "..."}.
                    val typeToken = object : TypeToken<Map<String, String>>() {}.type
                    val translationMap =
                        GsonFactory.get().fromJson<Map<String, String>>(clPhrase?.translation, typeToken)
                    val translateString =
                        MapUtility.loadValueFromLang(userLanguage, translationMap, null, false)
                    translationText.text = translateString

                    // The lookup can return empty for languages missing from the map, so the
                    // layout stays hidden then.
                    translationLayout.visibility =
                        if (translateString.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                // Definition text and the dictionary image are shown or hidden together.
                if (!clPhrase?.definition.isNullOrEmpty()) {
                    //show definition and dic image
                    definitionLayout.visibility = View.VISIBLE
                    definitionText.text = clPhrase?.definition
                    oxfordDicImage.visibility = View.VISIBLE
                }else {
                    definitionLayout.visibility = View.GONE
                    oxfordDicImage.visibility = View.GONE
                }

                // Both listeners share the same player so closing can stop audio started from this
                // popup.
                soundIcon.setOnClickListener(PhraseSoundClickListener(it, clPhrase, soundPlayer))
                closeIcon.setOnClickListener(DialogCancelClickListener(dialog, it, clPhrase, soundPlayer))

                dialog.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                dialog.window?.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            it,
                            R.color.custom_list_popup_dim_transparent
                        )
                    )
                )
                // Touches outside are ignored; the close icon is the intended way out so audio is
                // stopped too.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }
    }
}
