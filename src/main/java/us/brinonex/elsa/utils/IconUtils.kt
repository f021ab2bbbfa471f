package us.brinonex.elsa.utils

import us.brinonex.elsa.R
import us.brinonex.elsa.game.GameType

class IconUtils {

    fun getIconByGameType(gameType: String?): Int {
        // A null or unrecognized game type falls through to the pronunciation icon, so callers
        // always get a drawable.
        return when (gameType) {
            GameType.PRONUNCIATION.gameType -> R.drawable.sound_game_icon_v2
            // Both conversation variants share one icon.
            GameType.CONVERSATION.gameType,
            GameType.CONVERSATION_LINKAGE.gameType -> R.drawable.convo_game_icon_v2
            GameType.VIDEO_CONVERSATION.gameType -> R.drawable.video_convo_ic_v2
            GameType.WORD_STRESS.gameType -> R.drawable.stress_game_icon_v2
            GameType.SENTENCE_STRESS.gameType -> R.drawable.intonation_game_icon_v2
            GameType.PRONUNCIATION_LINKAGE.gameType -> R.drawable.linkage_game_icon_v1
            else -> R.drawable.sound_game_icon_v2
        }
    }
}
