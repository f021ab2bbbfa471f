package us.brinonex.elsa.screens.game.custom.list

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel

/**
 * Studies a custom list: shows its phrases one at a time, from the first unplayed one, and
 * returns to the list when the last phrase is done.
 */
class PracticeCutomListScreen : ScreenBase() {

    private var phrases: List<UserCLModel> = emptyList()
    private var index = 0
    private var phraseText: TextView? = null
    private var progressText: TextView? = null

    override fun getScreenName(): String = "Practice Custom List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_custom_list_screen)

        phrases = (GlobalContext.get<List<UserCLModel>>(GlobalContext.USER_CREATED_CUSTOM_LIST) ?: emptyList())
                .filter { it.clPhrase != null }
        index = intent.getIntExtra("custom.list.unplayed.phrase.index", 0).coerceIn(0, maxOf(phrases.size - 1, 0))

        phraseText = findViewById(R.id.tv_practice_phrase)
        progressText = findViewById(R.id.tv_practice_progress)
        findViewById<TextView>(R.id.tv_practice_next).setOnClickListener { showNext() }
        findViewById<TextView>(R.id.tv_practice_close).setOnClickListener { finish() }

        if (phrases.isEmpty()) {
            finish()
            return
        }
        showPhrase()
    }

    private fun showPhrase() {
        phraseText?.text = phrases[index].clPhrase?.phrase
        progressText?.text = getString(R.string.practice_custom_list_progress, index + 1, phrases.size)
    }

    private fun showNext() {
        if (index < phrases.size - 1) {
            index++
            showPhrase()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
