package us.brinonex.elsa.screens.home.custom.list

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils

/**
 * One custom list, named by "custom.list.id" or by the study set a community page selected, with its phrases.
 */
class UserListScreenActivity : ScreenBase() {

    override fun getScreenName(): String = "User List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list_screen)
        findViewById<View>(R.id.back_button)?.setOnClickListener { finish() }

        val listId = intent.getStringExtra("custom.list.id") ?: GlobalContext.get(GlobalContext.SELECTED_STUDY_SET)?.id
        val phrasesLayout = findViewById<LinearLayout>(R.id.ll_phrases)
        CustomListFirestoreHelper.getFireStoreHelper().getPhraseFromList(this, listId,
            object : CustomListFirestoreHelper.PhraseCallback {
                override fun onSuccess(listPhrase: List<CLPhrase>?) {
                    if (isActivityClosed) {
                        return
                    }
                    phrasesLayout.removeAllViews()
                    listPhrase?.forEach { phrase ->
                        val phraseText = layoutInflater.inflate(R.layout.user_list_phrase_item, phrasesLayout, false) as TextView
                        phraseText.text = phrase.phrase
                        phrasesLayout.addView(phraseText)
                    }
                }

                override fun onFailure() {
                    if (!isActivityClosed) {
                        AlertUtils.showToast(getString(R.string.something_went_wrong))
                    }
                }
            }, true)
    }
}
