package us.brinonex.elsa.analytics

/**
 * These are const vals, so each value is copied into the code that uses it. After a value changes,
 * that code must be rebuilt to pick up the new string.
 */
object CustomUserProperties {
    const val FIRESTORE_USER_ID = "Firestore User ID"
    const val IS_REFERRAL = "Is Referral"
    const val REERRAL_USER_ID = "Referral User ID"
    const val REFERRED_FRIENDS = "Referred Friends"
    const val REFERRED_FRIENDS_CREDITS_EARNED = "Referred Friends Credits Earned"
    const val RAFFLE_TICKETS_EARNED = "Raffle Tickets Earned"
    const val APP_LANGUAGE = "App Language"

    const val REGISTRATION_DATE = "Registration Date"
    const val STORE_TYPE = "Store Type"
    const val ELSA_PRO = "Elsa Pro"
    const val PRO_DAYS_REMAINING = "Pro Days Remaining"
    const val DAYS_SINCE_REGISTERED = "Days Since Registered"
    const val NUMBER_OF_FAVORITES = "Number Of Favorites"
    const val NOTIFICATION_ENABLED = "Notification Enabled"
    /**
     * Keys are matched exactly, including case. This one and a few others use lowercase or
     * snake_case on purpose, so do not normalise them to the Title Case used elsewhere.
     */
    const val NOTIFICATION_TIME = "notification_time"
    const val LESSONS_FINISHED_COUNT = "Lessons Finished Count"
    const val NEXT_LESSON_BUTTON = "Next Lesson Button"
    /**
     * This key is separate from APP_LANGUAGE and from USER_LANGUAGE_FIREBASE ("user_language").
     * Each string is its own key.
     */
    const val USER_LANGUAGE = "User Language"
    const val CUSTOM_LIST_CREATED = "Custom Lists Created"
    const val CUSTOM_LIST_SAVED = "Custom Lists Saved"
    const val FINISHED_ASSESSMENT = "Finished Assessment"
    const val EMAIL = "Email"
    const val FACEBOOK_ID = "Facebook Id"
    const val ACCESS = "Access"
    const val USER_NAME = "User Name"
    const val USER_TYPE = "User Type"
    const val ENVIRONMENT = "environment"
    const val SELF_PROFICIENCY = "self proficiency"
    const val EPS = "EPS"

    // Appsflyer
    const val CAMPAIGN = "[AppsFlyer] campaign app"
    /**
     * Every AppsFlyer key has the "[AppsFlyer]" prefix and the " app" suffix. Dropping either one
     * gives a different key.
     */
    const val CAMPAIGN_MEDIA_SOURCE = "[AppsFlyer] media source app"
    const val CAMPAIGN_COST_CENTS_USD = "[AppsFlyer] cost cents USD app"
    const val CAMPAIGN_CLICK_TIME = "[AppsFlyer] click time app"
    const val CAMPAIGN_INSTALL_TIME = "[AppsFlyer] install time app"

    const val IS_IELTS_PLAYER = "isIELTSPlayer"
    const val IS_VIDEO_WATCHER = "isVideoWatcher"

    // assessment score
    const val ASSESSMENT_SCORE = "Assessment Score"

    const val DEVICE_DENSITY = "Device Density"

    //**AB Test Flags**//
    const val AB_TEST_FLAG_PRACTICE_LOOP = "abtest flag_practice_loop"
    /**
     * Every A/B key is "abtest " plus the flag name. Constant names do not always match the value:
     * WORD_LIST maps to flag_word_list_v2, and DISABLE_VIDEO_TUTORIAL maps to
     * flag_video_disabled_list. Go by the value.
     */
    const val AB_TEST_FLAG_FULL_FEEDBACK = "abtest flag_full_feedback"
    const val AB_TEST_FLAG_WORD_LIST = "abtest flag_word_list_v2"
    const val AB_TEST_FLAG_VIDEO_CONVERSATION = "abtest flag_video_conversation"
    const val AB_TEST_FLAG_ROTATE_FEEDBACK = "abtest flag_rotate_feedback"
    const val AB_TEST_FTUE_FREETRIAL_TO_USE = "abtest ftue_freetrial_to_use"
    const val AB_TEST_ONBOARDING_VERSION = "abtest onboarding_version"
    const val AB_TEST_NO_FREE_DAYS = "abtest no_free_days"
    const val AB_TEST_TODAY_LESSON_ONBOARDING = "abtest today_lesson_onboarding"
    const val AB_TEST_FREE_TRIAL_DURATION = "abtest free_trial_duration"
    const val AB_TEST_ASSESSMENT_TEXT = "abtest assessment_text"
    const val AB_TEST_HOMESCREEN = "abtest homescreen"
    const val AB_TEST_VIDEO_TUTORIAL = "abtest video_tutorial"
    const val AB_TEST_FLAG_SNR_NOTICE = "abtest flag_snr_notice"
    const val AB_TEST_FLAG_FTUE_D0 = "abtest flag_ftue_d0_new_users"
    const val AB_TEST_FLAG_STORE_RATING_POPUP = "abtest flag_store_rating_popup"
    const val AB_TEST_FLAG_LESSON_TRANSITION = "abtest flag_lesson_transition"
    const val AB_TEST_FLAG_FTUX_FIRST_THEME = "abtest flag_ftux_first_theme"
    const val AB_TEST_FLAG_PENTAGON = "abtest flag_pentagon"
    const val AB_TEST_FLAG_SURVEY = "abtest flag_survey"
    const val AB_TEST_FLAG_ASSESSMENT_ID = "abtest flag_assessment_id"
    const val AB_TEST_FLAG_COACH = "abtest flag_coach"
    const val AB_TEST_FLAG_DISABLE_VIDEO_TUTORIAL = "abtest flag_video_disabled_list"
    const val AB_TEST_FLAG_LIMIT_RED = "abtest flag_limit_red"
    const val AB_TEST_FLAG_CUSTOM_LIST = "abtest flag_custom_list"
    const val AB_TEST_FLAG_CLEANUP_LABEL = "abtest flag_cleanup_label"
    const val AB_TEST_FLAG_EVENTHUD = "abtest flag_eventhud"
    const val AB_TEST_FLAG_HANDPOINTER = "abtest flag_handpointer"
    const val AB_TEST_FLAG_INTONATION = "abtest flag_intonation"
    const val AB_TEST_FLAG_MEDALS = "abtest flag_medals"
    const val AB_TEST_FLAG_HIDE_LEVEL_INTRO = "abtest flag_hide_level_intro"
    const val AB_TEST_FLAG_POPULAR_BANNER = "abtest flag_popular_banner"
    const val AB_TEST_FLAG_TIMEOUT_TO_YELLOW = "abtest flag_timeout_to_yellow"
    const val AB_TEST_FLAG_ASSESSMENT_V2 = "abtest flag_assessment_v2"
    const val AB_TEST_FLAG_PAID_REFERRAL = "abtest flag_paid_referral"
    const val AB_TEST_FLAG_LAZY_LOADING = "abtest flag_lazyloading"
    const val AB_TEST_FLAG_VIDEO_PLANET = "abtest flag_video_planet"
    const val AB_TEST_FLAG_VISUALCHANGE1 = "abtest flag_visualchange1"
    const val AB_TEST_FLAG_INVITEFRIEND_LESSONLIST = "abtest flag_invitefriend_lessonlist_v1"
    const val AB_TEST_FLAG_ROCKET = "abtest flag_rocket"
    const val AB_TEST_FLAG_INFLUENCER_TOPICS = "abtest flag_influencer_topics"
    const val AB_TEST_FLAG_TOPICS_TAB = "abtest flag_topics_tab"
    const val AB_TEST_FLAG_PROGRESS_TODAY = "abtest flag_progress_today"
    /**
     * The suffixed and unsuffixed flags are distinct keys, and SOUNDGAMEV2 and SOUNDGAME_V3 differ
     * even in their underscore.
     */
    const val AB_TEST_FLAG_PROGRESS_TODAY_V3 = "abtest flag_progress_today_v3"
    const val AB_TEST_FLAG_DICTIONARY_VOICEINPUT = "abtest flag_dictionary_voiceinput"
    const val AB_TEST_FLAG_TEST_SPINNER = "abtest flag_test_spinner"
    const val AB_TEST_FLAG_PRO_POPUP_KEY23 = "abtest flag_pro_popup_key23"
    const val AB_TEST_FLAG_UNLOCK_PRO = "abtest flag_unlock_pro"
    const val AB_TEST_FLAG_SOUNDGAMEV2 = "abtest flag_soundgamev2"
    const val AB_TEST_FLAG_SOUNDGAME_V3 = "abtest flag_soundgame_v3"
    const val AB_TEST_FLAG_PAYWALL_DICTIONARY = "abtest flag_paywall_dictionary"
    const val AB_TEST_FLAG_WARN_NO_SPEECH = "abtest flag_warn_no_speech"
    const val AB_TEST_FLAG_DUPLICATE_PAYMENT = "abtest flag_duplicate_payment"
    const val AB_TEST_FLAG_ONBOARDING = "abtest flag_onboarding"
    const val AB_TEST_FLAG_PLAYBACK_SPEED = "abtest flag_playback_speed"

    const val AB_TEST_DISCOUNT_PACKAGES_V2 = "abtest discount_packages_v2"

    /**
     * Lacks the "abtest " prefix, so it is a different key from AB_TEST_FLAG_EVENTHUD.
     */
    const val EVENTHUD = "eventhud"
    const val AB_TEST_FLAG_OPUS_ENCODING = "abtest flag_opus_encoding"

    //**Firebase Param**//
    const val USER_LANGUAGE_FIREBASE = "user_language"
    const val VERSION_CODE = "VersionCode"

    //**Firebase Flag**//
    const val FLAG_APPSEE = "flag_appsee"

    //**Onboarding Version**//
    const val ONBOARDING_VERSION_1 = "1"
    /**
     * These three are values rather than property names. Compare them as strings: "2" is not 2.
     */
    const val ONBOARDING_VERSION_2 = "2"
    const val ONBOARDING_VERSION_3 = "3"

    const val LOG_FILE_SIZE = "Log File Size"

    const val SPEECH_SERVER_PARAMS = "speechserver_params"

    const val AB_TEST_FLAG_FAVORITES = "abtest flag_favorites"
}
