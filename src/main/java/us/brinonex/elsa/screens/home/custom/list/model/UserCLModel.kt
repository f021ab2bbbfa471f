package us.brinonex.elsa.screens.home.custom.list.model

import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.firestore.model.CLUserPhrase
import us.brinonex.elsa.firestore.model.CLUserPhraseResult

/**
 * A list phrase with the user's own entry and results for it; the user parts stay null until read.
 */
data class UserCLModel(var clPhrase: CLPhrase? = null,
                       var clUserPhrase: CLUserPhrase? = null,
                       var phraseResults: List<CLUserPhraseResult>? = null)
