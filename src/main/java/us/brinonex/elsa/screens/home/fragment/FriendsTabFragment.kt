package us.brinonex.elsa.screens.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.home.InviteAFriendScreen
import us.brinonex.elsa.screens.iap.SubscriptionUtils

/**
 * Friends tab whose header image and texts differ for pro and free users, with a button that opens
 * the invite screen.
 */
class FriendsTabFragment : Fragment() {
    private var headerImage: ImageView? = null
    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var inviteButton: TextView? = null
    private var proUser: Boolean = false

    /**
     * Reads the subscription state again on each call, so calling it after a purchase updates the
     * texts. Before onCreateView the views are null and only proUser is updated.
     */
    fun fetchData() {
        proUser = SubscriptionUtils.isElsaPro()

        if (proUser) {
            headerImage?.setImageResource(R.drawable.pro_user_friend_invite)
            titleText?.setText(R.string.friends_tab_pro_title)
            descText?.setText(R.string.friends_tab_pro_desc)
        } else {
            headerImage?.setImageResource(R.drawable.free_user_friend_invite)
            titleText?.setText(R.string.friends_tab_free_title)
            descText?.setText(R.string.friends_tab_free_desc)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.friends_tab_fragment_screen, container, false)

        headerImage = view.findViewById(R.id.iv_invite_friend_header)
        titleText = view.findViewById(R.id.tv_invite_friend_title)
        descText = view.findViewById(R.id.tv_invite_friend_desc)
        inviteButton = view.findViewById(R.id.tv_invite_friend)

        inviteButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(activity, InviteAFriendScreen::class.java)
                // Uses proUser as stored by the last fetchData, not a fresh check, so the invite
                // text matches what the tab shows.
                val inviteText = if (proUser) getString(R.string.invite_to_get_more_lessons_pro) else getString(R.string.invite_to_get_more_lessons)
                // The invite screen reads this text under the same extra key.
                intent.putExtra("invite.friend.description", inviteText)
                startActivity(intent)
            }
        })

        fetchData()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
