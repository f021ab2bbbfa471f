package us.brinonex.elsa.screens.home.custom.list.utils

import com.google.gson.reflect.TypeToken

import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.gson.GsonFactory

class DicitionaryUtils {
    companion object {
        /**
         * Builds an IPA string from a JSON list of phones, e.g. ["h ɛ", "l oʊ"] gives "/hɛ  loʊ/".
         */
        fun getTranscriptIpa(transcripts: String?) : String {
            if (!transcripts.isNullOrEmpty()) {
                val typeToken = object : TypeToken<List<TranscriptArpabet>>() {}.type
                val listTranscripts =
                    GsonFactory.fromJson(transcripts, typeToken) as? List<TranscriptArpabet>

                val stringBuilder = StringBuilder()
                for (phone in listTranscripts.orEmpty()) {
                    val transcriptIpa = phone.ipa
                    if (transcriptIpa != null) {
                        // Inner spaces are removed per phone; two spaces separate phones, and the
                        // trailing pair is trimmed below.
                        stringBuilder.append(transcriptIpa.replace(" ", ""))
                        stringBuilder.append("  ")
                    }
                }

                val stringText = stringBuilder.toString()
                // Returns empty when no phone had IPA, so no bare slashes are shown.
                return if (stringText.isNotEmpty()) {
                    "/${stringBuilder.toString().trim()}/"
                } else ""
            }

            return ""
        }
    }
}
