package us.brinonex.elsa.screens.community

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import us.brinonex.elsa.R
import us.brinonex.elsa.api.clubserver.server.model.community.Community
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.global.GlobalContext
import xf.CommunityRepository
import us.brinonex.elsa.utils.AlertUtils

/**
 * Screen for naming and creating a community; on success it opens the new community's detail
 * screen and closes itself.
 */
class CreateCommunityActivity : ScreenBase() {

    private var repository: CommunityRepository? = null
    private lateinit var edtCommunityName: EditText
    private lateinit var tvContinue: TextView
    private lateinit var tvMessage: TextView
    private lateinit var imgMessage: ImageView
    private lateinit var instructionBg: View

    override fun getScreenName() = "Create Community Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_community)
        repository = CommunityRepository.getInstance()
        edtCommunityName = findViewById(R.id.community_name)
        tvContinue = findViewById(R.id.tv_continue)
        tvMessage = findViewById(R.id.message)
        imgMessage = findViewById(R.id.img_msg)
        instructionBg = findViewById(R.id.instruction_bg)
        // Taps are ignored while the name is too short, so no request is sent for a name of two or
        // fewer non-blank characters.
        tvContinue.setOnClickListener { if (isNameValid()) submitCommunity() }
        edtCommunityName.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Any edit clears a shown error, because setInstructionState(true) restores the
            // instruction text and removes the error background.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //When user types set the default info state.
                setInstructionState(true)
                // The button look follows validity on every keystroke, e.g. "ab" keeps the
                // inactive background and "abc" switches to the active selector.
                tvContinue.background = ContextCompat.getDrawable(
                    this@CreateCommunityActivity,
                    if (isNameValid()) R.drawable.custom_list_continue_button_selector else R.drawable.community_create_continue_btn_bg
                )
            }
        })
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun submitCommunity() {
        // An earlier error state is cleared before each attempt, including retries from the
        // no-network dialog.
        setInstructionState(true)
        tvMessage.setTextColor(ContextCompat.getColor(this, R.color.black))
        repository?.createCommunity(
            this,
            edtCommunityName.text.toString(),
            "",
            true,
            object : CommunityRepository.CommunityCallback {
                // The screen closes even when the server returns no community; the detail screen
                // opens only when a community is returned.
                override fun onSuccess(community: Community?) {
                    if (community != null) {
                        val intent = Intent(
                            this@CreateCommunityActivity,
                            CommunityDetailActivity::class.java
                        )
                        // The detail screen reads the community from AppState, so it is stored
                        // before that screen starts.
                        GlobalContext.bind(GlobalContext.COMMUNITY, community)
                        startActivity(intent)
                    }
                    finish()
                }

                override fun onError(errorMsg: String?) {
                    // A null or empty error message falls back to the generic "something went
                    // wrong" text.
                    tvMessage.text = if (errorMsg.isNullOrEmpty())
                        getString(R.string.something_went_wrong) else errorMsg
                    setInstructionState(false)
                }

                override fun onNoResponse() {
                    showNoNetworkDialog()
                }
            })
    }

    /**
     * Positive retries the same submit with the current name; negative closes the screen.
     */
    private fun showNoNetworkDialog() {
        AlertUtils.showRetryDialog(
            this,
            getString(R.string.app_name),
            getString(R.string.no_network_check_internet_connection),
            object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    submitCommunity()
                }

                override fun onNegativeClick() {
                    finish()
                }
            }
        )
    }

    /**
     * True shows the plain instruction state, false shows the error state with white text on the
     * error background.
     */
    private fun setInstructionState(isInitial: Boolean) {
        val textColor: Int =
            ContextCompat.getColor(this, if (isInitial) R.color.black else R.color.white)
        tvMessage.setTextColor(textColor)
        imgMessage.setColorFilter(textColor)
        if (isInitial) {
            tvMessage.text = getString(R.string.create_community_instruction)
            //Reset the bg
            instructionBg.background = null
            //Reset the padding
            instructionBg.setPadding(0, 0, 0, 0)
        } else {
            instructionBg.background =
                ContextCompat.getDrawable(this, R.drawable.error_msg_bg)
            instructionBg.setPadding(50, 40, 50, 40)
            // The continue button keeps the "try again" text after an error, because the true
            // branch never resets it.
            tvContinue.text = getString(R.string.sound_game_v3_try_again)
        }
    }

    /**
     * Leading and trailing spaces do not count, so "  ab  " is invalid and "abc" is valid.
     */
    private fun isNameValid() = edtCommunityName.text.trim().length > 2
}
