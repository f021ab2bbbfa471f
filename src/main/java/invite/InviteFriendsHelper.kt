/*
 * Builds an invite link through ShareLinkGenerator and shares it at once.
 */
package invite

import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.share.ShareLinkGenerator

/**
 * Shares the user's invite link with the given subject and text; a feature id ties the link to
 * what it was shared from.
 */
class InviteFriendsHelper(private val activity: ScreenBase,
                          private val feature: String,
                          private val title: String,
                          private val shareText: String) {

    fun shareInviteLink(featureId: String?) {
        val params = HashMap<String, String>()
        // A null or empty id adds no feature_id parameter.
        if (!featureId.isNullOrEmpty()) {
            params["feature_id"] = featureId
        }
        // An empty feature falls back to "credit". The generator takes the share text before the
        // title.
        ShareLinkGenerator(activity, if (feature.isEmpty()) "credit" else feature, shareText, title, params).share(null)
    }
}
