package us.brinonex.elsa.screens.utils;

import android.view.View;
import android.widget.ImageView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameType;

/**
 * Maps game types to lesson icons and ratings to star views.
 */
public class LevelViewUtils {

    /**
     * A null or unlisted game type falls back to the pronunciation icon. Conversation, video
     * conversation and IELTS share one icon, and both listening types share another.
     */
    public static int getLessonIcon(GameType gameType) {
        if (gameType == null) {
            return R.drawable.lesson_word_sound;
        }

        switch (gameType) {
            case PRONUNCIATION:
                return R.drawable.lesson_word_sound;
            case WORD_STRESS:
                return R.drawable.lesson_intro_word_stress_icon;
            case SENTENCE_STRESS:
                return R.drawable.lesson_sentence_stress;
            case CONVERSATION:
                return R.drawable.lesson_conversation;
            case VIDEO_CONVERSATION:
                return R.drawable.lesson_conversation;
            case LISTEN_AUDIO2TEXT:
                return R.drawable.lesson_listening;
            case LISTEN_TEXT2AUDIO:
                return R.drawable.lesson_listening;
            case IELTS:
                return R.drawable.lesson_conversation;
            default:
                return R.drawable.lesson_word_sound;
        }
    }

    /**
     * Same mapping as getLessonIcon, with a separate inactive icon per type. A null or unlisted
     * type always gets the active pronunciation icon, whatever isActive is.
     */
    public static int getLessonIconV2(GameType gameType, boolean isActive) {
        if (gameType == null) {
            return R.drawable.sound_game_icon_v2;
        }

        switch (gameType) {
            case PRONUNCIATION:
                return isActive ? R.drawable.sound_game_icon_v2 : R.drawable.sound_game_inactive_icon_v2;
            case WORD_STRESS:
                return isActive ? R.drawable.stress_game_icon_v2 : R.drawable.stress_game_inactive_icon_v2;
            case SENTENCE_STRESS:
                return isActive ? R.drawable.intonation_game_icon_v2 : R.drawable.intonation_game_inactive_icon_v2;
            case CONVERSATION:
                return isActive ? R.drawable.convo_game_icon_v2 : R.drawable.convo_game_inactive_icon_v2;
            case VIDEO_CONVERSATION:
                return isActive ? R.drawable.convo_game_icon_v2 : R.drawable.convo_game_inactive_icon_v2;
            case LISTEN_AUDIO2TEXT:
                return isActive ? R.drawable.listening_game_icon_v2 : R.drawable.listening_game_inactive_icon_v2;
            case LISTEN_TEXT2AUDIO:
                return isActive ? R.drawable.listening_game_icon_v2 : R.drawable.listening_game_inactive_icon_v2;
            case IELTS:
                return isActive ? R.drawable.convo_game_icon_v2 : R.drawable.convo_game_inactive_icon_v2;
            default:
                return R.drawable.sound_game_icon_v2;
        }
    }

    /**
     * Only sets the filled star on the first one, two or three views. It never resets the others,
     * so views reused for a lower rating keep the stars they had. A rating of 0 still fills one
     * star, and anything above 2, including negatives, fills all three.
     */
    public static void setPLRating(int rating, ImageView ivStar1, ImageView ivStar2, ImageView ivStar3) {
        switch (rating) {
            case 0:
            case 1:
                ivStar1.setImageResource(R.drawable.pl_session_star);
                break;
            case 2:
                ivStar1.setImageResource(R.drawable.pl_session_star);
                ivStar2.setImageResource(R.drawable.pl_session_star);
                break;
            default:
                ivStar1.setImageResource(R.drawable.pl_session_star);
                ivStar2.setImageResource(R.drawable.pl_session_star);
                ivStar3.setImageResource(R.drawable.pl_session_star);
                break;
        }
    }

    /**
     * Shows at least one star; a rating of 0 looks the same as 1. Any value other than 0, 1 or 2,
     * including negatives, shows all three.
     */
    public static void setRating(int rating, ImageView ivStar1, ImageView ivStar2, ImageView ivStar3) {
        switch (rating) {
            case 0:
            case 1:
                ivStar1.setVisibility(View.VISIBLE);
                ivStar2.setVisibility(View.INVISIBLE);
                ivStar3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ivStar1.setVisibility(View.VISIBLE);
                ivStar2.setVisibility(View.VISIBLE);
                ivStar3.setVisibility(View.INVISIBLE);
                break;
            default:
                ivStar1.setVisibility(View.VISIBLE);
                ivStar2.setVisibility(View.VISIBLE);
                ivStar3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same range rule as setRating: 0 and 1 give the one-star image, and any value other than 0, 1
     * or 2 gives three stars.
     */
    public static int getStarRatingImageId(int ratingStar) {
        switch (ratingStar) {
            case 0:
            case 1:
                return R.drawable.one_star_v2;
            case 2:
                return R.drawable.two_stars_v2;
            default:
                return R.drawable.three_stars_v2;
        }
    }
}
