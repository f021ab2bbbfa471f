package us.brinonex.elsa.screens.home.fragment.progress

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.global.GlobalContext

class WordBankReviewCountGenerator {

    companion object {
        @JvmStatic
        fun getReviewCount(): Int {
            val remoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // Falls back to 10 when remote config is missing or the key is 0. The Long is cut to
            // Int without a range check.
            return if (remoteConfig == null || remoteConfig.getLong("word_bank_review_count") == 0L) 10 else remoteConfig.getLong("word_bank_review_count").toInt()

        }
    }
}
