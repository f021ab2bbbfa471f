package us.brinonex.elsa.analytics;

/**
 * Each constant carries a display name, and toString returns that name rather than the Java
 * identifier, so string concatenation and String.valueOf yield the display name; valueOf(String)
 * still expects the identifier.
 */
public enum AnalyticsEvent {
    /**
     * The display strings act as event names at the analytics backend, so renaming one starts a
     * new series there while the old identifier keeps compiling; change the string only when a
     * separate event is wanted.
     */
    INSTALL_METRICS("Install Metrics"),
    APP_OPEN("App Open"),
    KARAOKE_PLAY_BUTTON_PRESS("Karaoke Play Button Press"),
    KARAOKE_PLAY_PROGRRESS("Karaoke Play Progress"),
    KARAOKE_SCORE_SCREEN_SHOWN("Karaoke Score Screen Shown"),
    KARAOKE_RETRY_PRESS("Karaoke Retry Press"),
    START_STREAM_START("Start Stream Start"),
    START_STREAM_END("Start Stream End"),
    SEND_PACKET_START("Send Packet Start"),
    SEND_PACKET_END("Send Packet End"),
    HOME_SCREEN_LAUNCH("Home Screen Launch"),
    HOME_SCREEN_LOVE_TILE_PRESS("Home Screen Love Tile Press"),
    HOME_SCREEN_BUSINESS_TILE_PRESS("Home Screen Business Tile Press"),
    HOME_SCREEN_TRAVEL_TILE_PRESS("Home Screen Travel Tile Press"),
    HOME_SCREEN_EURO_CUP_TILE_PRESS("Home Screen Euro Cup Tile Press"),
    HOME_SCREEN_ASK_ELSA_BUTTON_PRESS("Home Screen Ask Elsa Button Press"),
    HOME_SCREEN_MENU_BUTTON_PRESS("Home Screen Menu Button Press"),
    /**
     * Several display names add an "On " prefix the identifier lacks, so searching by identifier
     * text will not find the name as sent.
     */
    LEVEL_START("On Level Start"),
    LEVEL_END("On Level End"),
    LEVEL_QUIT("On Level Quit"),
    LOGIN("On Login"),
    LOGIN_FAILURE("On Login Failed"),
    LOGOUT("On Logout"),
    AUTO_LOGOUT("Auto Logout"),
    SIGN_UP("On Sign Up"),
    SIGN_UP_FAILURE("On Sign Up Failed"),
    APP_SESSION("App Session"),
    USER_FEEDBACK("User Feedback"),
    REMINDER_ADDED("Reminder Added"),
    QUESTION_PLAYED("Question Played"),
    QUESTION_TRIED("Question Tried"),
    PERMISSIONS_REQUESTED("Permissions Requested"),
    MIC_START_FAILED("Mic Start Failed"),
    MIC_STARTED("Mic Started"),
    RECORDING_STOPPED("Recording Stopped"),
    TIME_SPEND_ON_SCREEN("Time Spend On Screen"),
    ASK_ELSA_SEARCH_BUTTON_PRESS("Ask Elsa Search Button Press"),
    /**
     * Identifier and display name differ here too; the sent name is "On Word A Day Game Played".
     */
    WORD_A_DAY_GAME_PLAYED("On Word A Day Game Played"),
    WORD_A_DAY_ACCEPT_BUTTON_PRESS("Word A Day Accept Button Press"),
    WORD_A_DAY_SKIP_BUTTON_PRESS("Word A Day Skip Button Press"),
    INSUFFICIENT_STORAGE_SPACE("Insufficient Storage Space"),
    ON_BOARDING_GAME_START_EVENT("On Boarding Game Start"),
    ON_BOARDING_GAME_FINISH_EVENT("On Boarding Game Finish"),

    ON_ASSESSMENT_GAME_RESOURCE_DOWNLOAD("On Assessment Game Resource Download"),
    ON_ASSESSMENT_GAME_START_EVENT("On Assessment Game Start"),
    ON_ASSESSMENT_GAME_FINISHED("On Assessment Game Finished"),
    ON_PRACTICE_SCREEN_PLANET_SELECT("On Practice Screen Planet Select"),
    ON_EXPLORE_SCREEN_TOPIC_SELECT("On Explore Screen Topic Select"),
    ON_EXPLORE_SCREEN_SKILL_SELECT("On Explore Screen Skill Select"),
    USER_LANGUAGE_SELECTED("User Language Selected"),

    //Purchase
    ON_PURCHASE_SUCCESSFUL("On Purchase Successful"),
    ON_PURCHASE_FAILED("On Purchase Failed"),
    ON_PURCHASE_BUTTON_PRESS("On Purchase Button Press"),

    // MOX Update
    MOX_LATEST_VERSION_DOWNLOAD_STARTED("MOX Latest Version Download Started"),
    MOX_LATEST_VERSION_UPDATE_SCREEN_SHOWN("MOX Latest Version Update Screen Shown"),

    DISCOUNT_SEEN("Discount Seen"),

    FAVORITE_ADDED("Favorite Added"),
    FAVORITE_REMOVED("Favorite Removed"),
    WORD_BANK_PLAYED("Word Bank Played"),
    GENERIC_IDS_PATCHED("Generic Ids Patched"),

    ONEPAY_PAYMENT_SCREEN_SHOWN("OnePay Payment Screen Shown"),

    //------ Experiments ------
    GET_STARTED_BUTTON_PRESS("Get Started Button Press"),
    SKIP_GET_STARTED_BUTTON_PRESS("Skip Get Started Button Press"),
    SIGN_UP_BUTTON_PRESS("Sign Up Button Press"),
    SIGN_IN_SIGN_UP_SCREEN_ACTION("Sign In Sign Up Screen Action"),
    SIGN_UP_SCREEN_SKIP_BUTTON_PRESS("Sign Up Screen Skip Button Press"),
    SIGN_UP_SCREEN_ALREADY_HAVE_ACCOUNT_BUTTON_PRESS("Sign Up Screen Already Have Account Button Press"),
    LEVEL_INTRO_SCREEN_SHOWN("Level Intro Screen Shown"),
    GAME_RESULTS_SCREEN_SHOWN("Game Results Screen Shown"),
    /**
     * START_ON_BOARDING_GAME and FINISH_ON_BOARDING_GAME send names distinct from
     * ON_BOARDING_GAME_START_EVENT and ON_BOARDING_GAME_FINISH_EVENT, so the two pairs stay
     * separate events.
     */
    START_ON_BOARDING_GAME("Starting On Boarding Games"),
    FINISH_ON_BOARDING_GAME("Finished On Boarding Games"),

    //On boarding V2
    FB_SHARE_SCREEN_SHOWN("FB Share Screen Shown"),

    //----- Practice Tab -----
    // Menu buttons presses
    HOME_SCREEN_PRACTICE_TAB_BUTTON_PRESS("Home Screen Practice Tab Button Press"),
    HOME_SCREEN_EXPLORE_TAB_BUTTON_PRESS("Home Screen Explore Tab Button Press"),
    HOME_SCREEN_DICTIONARY_TAB_BUTTON_PRESS("Home Screen Dictionary Tab Button Press"),
    HOME_SCREEN_PROGRESS_TAB_BUTTON_PRESS("Home Screen Progress Tab Button Press"),
    HOME_SCREEN_PROFILE_TAB_BUTTON_PRESS("Home Screen Profile Tab Button Press"),
    // Practice tab button press
    PRACTICE_SCREEN_LEARN_FASTER_BUTTON_PRESS("Practice Screen Learn Faster Button Press"),
    PRACTICE_SCREEN_UNLOCK_NOW_BUTTON_PRESS("Practice Screen Unlock Now Button Press"),
    PRACTICE_SCREEN_BANNER_CLOSE_BUTTON_PRESS("Practice Screen Banner Close Button Press"),
    PRACTICE_SCREEN_UPGRADE_TO_PRO_BUTTON_PRESS("Practice Screen Upgrade To Pro Button Press"),

    //----- Profile Tab -----
    // Profile tab button press
    USER_PROFILE_SCREEN_UPGRADE_TO_PRO_BUTTON_PRESS("User Profile Screen Upgrade To Pro Button Press"),

    //----- Edit Profile Screen -----
    // Edit Profile buttons presses
    EDIT_PROFILE_SCREEN_UPGRADE_TO_PRO_BUTTON_PRESS("Edit Profile Screen Upgrade To Pro Button Press"),

    //----- Level Intro Screen -----
    // Level Intro Screen buttons press
    UPGRADE_TO_PRO_SCREEN_FROM_LOCKED_LEVEL_PRESS("Upgrade To Pro Screen From Locked Level Press"),

    //----- Progress Tab -----
    // Menu button presses
    PROGRESS_SCREEN_EPS_TAB_BUTTON_PRESS("Progress Screen EPS Tab Button Press"),
    PROGRESS_SCREEN_ASSESSMENT_TAB_BUTTON_PRESS("Progress Screen Assessment Tab Button Press"),
    PROGRESS_SCREEN_WORD_BANK_TAB_BUTTON_PRESS("Progress Screen Word Bank Tab Button Press"),

    //----- Word Bank Tab -----
    // Menu button presses
    WORD_BANK_FRAGMENT_WORD_SOUND_TAB_BUTTON_PRESS("Word Bank Fragment Word Sound Tab Button Press"),
    WORD_BANK_FRAGMENT_WORD_STRESS_TAB_BUTTON_PRESS("Word Bank Fragment Word Stress Tab Button Press"),
    WORD_BANK_FRAGMENT_CONVERSATION_TAB_BUTTON_PRESS("Word Bank Fragment Conversation Tab Button Press"),
    // Tab buttons presses
    WORD_BANK_FRAGMENT_NEEDED_WORK_BUTTON_PRESS("Word Bank Fragment Needed Work Button Press"),
    ACHEIVEMENTS_SCREEN_SHOWN("Achievements Screen Shown"),
    ACHEIVEMENTS_SCREEN_WORD_BANK_PRESS("Achievements Screen Word Bank Press"),
    WORD_LIST_SHARE_BUTTON_PRESS("Word List Share Button Press"),
    WORD_LIST_FACEBOOK_SHARE_BUTTON_PRESS("Word List Facebook Share Button Press"),
    WORD_LIST_SHOWN("Word List Shown"),
    WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS("Word Bank Fragment Favorites Button Press"),
    WORD_BANK_FRAGMENT_MASTERED_BUTTON_PRESS("Word Bank Fragment Mastered Button Press"),
    WORD_BANK_FRAGMENT_SEARCH_BUTTON_PRESS("Word Bank Fragment Search Button Press"),

    //----- Assessment Tab -----
    // Button presses
    ASSESSMENT_FRAGMENT_TAKE_THE_TEST_BUTTON_PRESS("Assessment Fragment Take The Test Button Press"),
    ASSESSMENT_FRAGMENT_DETAILED_TEST_SCORE_BUTTON_PRESS("Assessment Fragment Detailed Test Score Button Press"),

    //----- Assessment Screens -----
    // Intro Screen
    ASSESSMENT_INTRO_SCREEN_START_BUTTON_PRESS("Assessment Intro Screen Start Button Press"),
    ASSESSMENT_INTRO_SCREEN_CANCEL_BUTTON_PRESS("Assessment Intro Screen Cancel Button Press"),
    ASSESSMENT_GAME_RESOURCE_DOWNLOAD_FAILED("Assessment Game Resource Download Failed"),

    // Result Screen
    ASSESSMENT_RESULT_SCREEN_DETAILED_REPORT_BUTTON_PRESS("Assessment Result Screen Detailed Report Button Press"),
    ASSESSMENT_RESULT_SCREEN_SHARE_BUTTON_PRESS("Assessment Result Screen Share Button Press"),
    ASSESSMENT_RESULT_SCREEN_HELP_BUTTON_PRESS("Assessment Result Screen Help Button Press"),
    // Detailed Report Screen
    ASSESSMENT_DETAILED_REPORT_SCREEN_CONTINUE_BUTTON_PRESS("Assessment Detailed Report Screen Continue Button Press"),

    //----- Ask Elsa Tab -----
    ASK_ELSA_PRACTICE_SCREEN("Ask Elsa Practice Screen"),

    //----- Start screen buttons presses -----
    REMINDER_CANCELLED("Reminder Cancelled"),
    APP_LAUNCH_AFTER_SUBSCRIPTION_EXPIRY("App Launch After Subscription Expiry"),
    APP_EXIT_BUTTON_PRESS("App Exit Button Press"),
    LOGOUT_BUTTON_PRESS("Logout Button Press"),

    //----- Word A Day Screen -----
    // Start Screen - Button Presses
    WORD_A_DAY_CANCEL_BUTTON_PRESS("Word A Day Cancel Button Press"),
    // Result Screen - Button Presses
    WORD_A_DAY_RESULT_SCREEN_CONTINUE_BUTTON_PRESS("Word A Day Result Continue Button Press"),

    //----- Unlock Pro Screen -----
    // Button Presses
    BUY_ONE_DAY_BUTTON_PRESS("Buy One Day Button Press"),
    BUY_ONE_MONTH_BUTTON_PRESS("Buy One Month Button Press"),
    BUY_THREE_MONTHS_BUTTON_PRESS("Buy Three Months Button Press"),
    BUY_ONE_YEAR_BUTTON_PRESS("Buy One Year Button Press"),
    PURCHASE_DESCRIPTION_DIALOGUE_CONTINUE_BUTTON_PRESS("Purchase Description Dialogue Continue Button Press"),
    PURCHASE_DESCRIPTION_DIALOGUE_CANCEL_BUTTON_PRESS("Purchase Description Dialogue Cancel Button Press"),
    CONFIRM_PURCHASE_DIALOGUE_CONTINUE_BUTTON_PRESS("Confirm Purchase Dialogue Continue Button Press"),
    CONFIRM_PURCHASE_DIALOGUE_CANCEL_BUTTON_PRESS("Confirm Purchase Dialogue Cancel Button Press"),
    UNLOCK_ELSA_PRO_SCREEN_PROMO_CODE_BUTTON_PRESS("Unlock Elsa Pro Screen Promo Code Button Press"),

    //----- Add Promo Code Screen -----
    SENDING_PROMO_CODE_REDEMPTION_REQUEST_TO_SERVER("Sending Promo Code Redemption Request To Server"),
    PROMO_CODE_REDEMPTION_SUCCESSFUL("Promo Code Redemption Successful"),
    PROMO_CODE_REDEMPTION_FAILED("Promo Code Redemption Failed"),

    //----- Youglish Tab -----
    YOUGLISH_BUTTON_PRESSED("Youglish Button Pressed"),

    //------ Lesson Suggestion Popup --------
    LESSON_SUGGESTION_POPUP_CONTINUE_BUTTON_PRESS("Lesson Suggestion Popup Continue Button Press"),
    LESSON_SUGGESTION_POPUP_CANCEL_BUTTON_PRESS("Lesson Suggestion Popup Cancel Button Press"),

    //-----------Payment server request ------
    SENDING_PURCHASE_SUCCESS_REQUEST_TO_SERVER("Sending Purchase Success Request To Server"),
    SERVER_ACCEPTED_PURCHASE_REQUEST("Server Accepted Purchase Request"),
    SERVER_REJECTED_PURCHASE_REQUEST("Server Rejected Purchase Request"),

    // ---------- Restore purchase -----
    RESTORE_PURCHASE_BUTTON_PRESS("Restore Purchase Button Press"),
    /**
     * These identifiers omit "Purchase", which the display names include.
     */
    ON_RESTORE_FINISHED("On Purchase Restore Finished"),
    ON_RESTORE_FAILED("On Purchase Restore Failed"),

    // Restore screen
    CHECKING_SUBSCRIPTION_ON_ELSA_SEVER("Checking Subscription On Elsa Sever"),
    SUBSCRIPTION_ALREADY_AVAILABLE("Subscription Already Available"),
    SUBSCRIPTION_RESTORED("Subscription Restored"),
    SUBSCRIPTION_CHECK_CANCELLED("Subscription Check Cancelled"),

    // ---- Guest Account -------
    ON_GUEST_ACCOUNT_CREATION_SUCCESSFUL("On Guest Account Creation Successful"),
    ON_GUEST_ACCOUNT_CREATION_FAILED("On Guest Account Creation Failed"),

    // ---- Pro Tips -------
    ON_PRO_TIPS_OPTIONS_SEEN("Pro Tips Explore Button Press"),
    ON_START_OR_SKIP_ON_BOARDING_LESSONS_OPTION_SEEN("Start Or Skip On Boarding Lessons Option Seen"),

    /**
     * The display names say "Lessons" in the plural while the identifiers use the singular.
     */
    INTRODUCTION_SCREEN_START_ON_BOARDING_LESSON_BUTTON_PRESS("Introduction Screen Start On Boarding Lessons Button Press"),
    INTRODUCTION_SCREEN_SKIP_ON_BOARDING_LESSON_BUTTON_PRESS("Introduction Screen Skip On Boarding Lessons Button Press"),

    /**
     * The words in the display name come in a different order from the identifier.
     */
    LEVEL_INTRO_SCREEN_ON_BOARDING_SKIP_BUTTON_PRESS("Level Intro Screen Skip On Boarding Lessons Button Press"),

    ONBOARDING_V2_PRONUNCIATION_COACH_SCREEN_NEXT_BUTTON_PRESS("Onboarding V2 Pronunciation Coach Screen Next Button Press"),
    ONBOARDING_V2_NATIVE_LANGUAGE_SCREEN_NEXT_BUTTON_PRESS("Onboarding V2 Native Language Screen Next Button Press"),
    ONBOARDING_V2_PRO_TIPS_SCREEN_NEXT_BUTTON_PRESS("Onboarding V2 Pro Tips Screen Next Button Press"),
    ONBOARDING_V2_DAILY_NOTIFICATION_SCREEN_GET_STARTED_BUTTON_PRESS("Onboarding V2 Daily Notification Screen Get Started Button Press"),
    ONBOARDING_V2_DAILY_NOTIFICATION_SCREEN_SKIP_BUTTON_PRESS("Onboarding V2 Daily Notification Screen Skip Button Press"),
    ONBOARDING_V2_BACK_BUTTON_PRESS("Onboarding V2 Back Button Press"),
    ONBOARDING_V2_LOGIN_BUTTON_PRESS("Onboarding V2 Login Button Press"),
    GET_ELSA_PRO_BUTTON_PRESS("Get Elsa Pro Button Press"),

    // BANNER
    HOME_SCREEN_BANNER_PRESS("Home Screen Banner Press"),

    // Referral program
    REFER_FRIENDS_BUTTON_PRESS("Refer Friends Button Press"),
    REFER_FRIENDS_REGISTERED_POPUP_SHOWN("Refer Friends Registered Popup Shown"),

    NOTIFICATION_RECEIVED("Notification Received"),
    NOTIFICATION_OPENED("Notification Opened"),

    SCHEDULE_LOCAL_NOTIFICATION("Schedule local notification"),
    RECEIVE_LOCAL_NOTIFICATION("Receive local notification"),
    OPEN_LOCAL_NOTIFICATION("Open local notification"),

    //UPGRADE TO PRO POPUP
    UPGRADE_TO_PRO_POPUP_SHOWN("Upgrade To Pro Popup Shown"),
    BOOK_PAYWALL_SHOWN("Book Paywall Shown"),
    BOOK_PAYWALL_BUTTON_PRESS("Book Paywall Button Press"),
    UPGRADE_TO_PRO_POPUP_SEEN("Upgrade To Pro Popup Seen"),

    //Free Lesson Video
    VIDEO_START_BUTTON_PRESS("Video Start Button Press"),

    HOME_SCREEN_PROMO_LESSON_BUTTON_PRESS("Home Screen Promo Lesson Button Press"),

    TODAY_LESSON_ONBOARDING_POPUP_SHOWN("Today Lesson Onboarding Popup Shown"),

    //Elsa Sync Socket
    WEBSCOKET_CONNECTED("Websocket Connected"),
    WEBSCOCKET_DISCONNECTED("Websocket Disconnected"),

    LESSON_UPDATE_FOUND("Lesson Update Found"),
    LESSON_DOWNLOAD_START("Lesson Download Start"),
    LESSON_DOWNLOAD_SUCCESSFUL("Lesson Download Successful"),
    LESSON_DOWNLOAD_FAILED("Lesson Download Failed"),

    /**
     * These two names start with "Error:", which sets them apart from the ordinary events that
     * share the same channel.
     */
    ERROR_FIREBASE_REMOTE_CONFIG_MALFORMED("Error: Firebase Remote Config Malformed"),
    ERROR_FIREBASE_FTUX_FIRST_THEME_ID_NOT_FOUND("Error: Firebase FTUX First Theme Id Not Found"),
    AF_COMPLETE_REGISTRATION("af_complete_registration"),
    APP_LOAD_TIME("App Load Time"),
    ASSESSMENT_LAZY_LOADING_FAILED("Assessment Lazy Loading Failed"),
    AUTO_RESTORE_START("Auto Restore Start"),
    CLAIM_REWARD("Claim Reward"),
    COACH_SUMMARY_SCREEN_SHOWN("Coach Summary Screen Shown"),
    COD_REQUEST_SUBMIT("Cod Request Submit"),
    D0_EXPERIENCE_USER_REPLIED("D0 Experience User Replied"),
    D0_NEW_USERS_EXPERIENCE_ACTION("D0 New Users Experience Action"),
    D0_NEW_USERS_EXPERIENCE_FINISHED("D0 New Users Experience Finished"),
    D0_NEW_USERS_EXPERIENCE_HOME_SCREEN_ACTION("D0 New Users Experience Home Screen Action"),
    D0_NEW_USERS_EXPERIENCE_HOME_SCREEN_SHOWN("D0 New Users Experience Home Screen Shown"),
    D0_NEW_USERS_EXPERIENCE_POPUP_PRESS("D0 New Users Experience Popup Press"),
    D0_NEW_USERS_EXPERIENCE_POPUP_SHOWN("D0 New Users Experience Popup Shown"),
    D0_NEW_USERS_EXPERIENCE_SHOWN("D0 New Users Experience Shown"),
    EXERCISE_SCREEN_CUSTOM_LIST_POPUP_ACTION("Exercise Screen Custom List Popup Action"),
    EXERCISE_SCREEN_CUSTOM_LIST_POPUP_SHOWN("Exercise Screen Custom List Popup Shown"),
    FAILED_TO_LOAD_INVITE_FRIEND_SCREEN("Failed To Load Invite Friend Screen"),
    FRIEND_ACCEPTED_POPUP_SHOWN("Friend Accepted Popup Shown"),
    INFLUENCER_SPECIAL_VIDEOS_PRESS("Influencer Special Videos Press"),
    INFLUENCER_VIDEO_PLAY_BUTTON_PRESS("Influencer Video Play Button Press"),
    INFO_MESSAGE_SHOWN("Info Message Shown"),
    INVITE_FRIEND_SCREEN_SHOWN("Invite Friend Screen Shown"),
    LESSON_LIST_EXIT("Lesson List Exit"),
    LESSON_LIST_SCREEN_SHOWN("Lesson List Screen Shown"),
    NEXT_LESSON_BUTTON_PRESS("Next Lesson Button Press"),
    ONBOARDING_QUESTION_ANSWERED("Onboarding Question Answered"),
    ONBOARDING_SCREEN_SHOWN("Onboarding Screen Shown"),
    PLANET_INTRODUCTION_VIDEO_PLAY("Planet Introduction Video Play"),
    PLANET_INTRODUCTION_VIDEO_SCREEN_CLOSE("Planet Introduction Video Screen Close"),
    PLANET_INTRODUCTION_VIDEO_SCREEN_SHOWN("Planet Introduction Video Screen Shown"),
    PLANET_INTRO_SCREEN_ACTION("Planet Intro Screen Action"),
    PLANET_INTRO_SCREEN_SHOWN("Planet Intro Screen Shown"),
    PRACTICE_LOOP_DAY_SUMMARY_SHOWN("Practice Loop Day Summary Shown"),
    PRACTICE_LOOP_LESSON_LIST_SHOWN("Practice Loop Lesson List Shown"),
    QUESTION_TRIED_D0("Question Tried D0"),
    RAFFLE_SCREEN_ACTION("Raffle Screen Action"),
    SERVER_REQUEST_FINISH("Server Request Finish"),
    SERVER_REQUEST_START("Server Request Start"),
    SURVEY_SUBMIT("Survey Submit"),
    UPGRADE_SCREEN_SHOWN("Upgrade Screen Shown"),
    UPGRADE_TO_PRO_BUTTON_PRESSED("Upgrade To Pro Button Pressed"),
    USER_SHARED("User Shared"),
    REFERRAL_PAGE_OPENED("Referral Page Opened"),
    LINK_COPY_BUTTON_PRESS("Link Copy Button Press"),
    SHARE_BUTTON_PRESS("Share Button Press"),
    VC_SCORE_SCREEN_CONTINUE("VC Score Screen Continue"),
    WATCH_IN_YOUR_BROWSER_INSTEAD_BUTTON_SHOWN("Watch In Your Browser Instead Button Shown"),
    WATCH_ON_YOUTUBE_INSTEAD_BUTTON_SHOWN("Watch On Youtube Instead Button Shown"),
    WORD_LIST_RESULT_SCREEN_SHOWN("Word List Result Screen Shown"),
    UM_MODAL_DISMISS("UM Modal Dismiss"),
    UM_MODAL_NEXT_LESSON("UM Modal Next Lesson"),
    USER_INFO_COLLECTOR_SHOWN("User Info Collector Shown"),
    COACH_SCREEN_FAILED("Coach Screen Failed"),
    CUSTOM_LIST_MAIN_SCREEN_ACTION("Custom List Main Screen Action"),
    CUSTOM_LIST_STUDY_SET_BUTTON_PRESSED("Custom List Study Set Button Pressed"),
    CUSTOM_LIST_NEW_LIST_CREATED("Custom List New List Created"),
    ELSA_VIP_EVENT_POPUP_ACTION("Elsa VIP Event Popup Action"),
    ELSA_VIP_EVENT_POPUP_SHOWN("Elsa VIP Event Popup Shown"),
    EVENT_HUD_OPENED("Event HUD Opened"),
    HOME_SCREEN_COACH_TAB_BUTTON_PRESS("Home Screen Coach Tab Button Press"),
    INVITE_FRIEND_POPUP_BUTTON_PRESS("Invite Friend Popup Button Press"),
    INVITE_FRIEND_POPUP_SHOWN("Invite Friend Popup Shown"),
    PAID_REFERRAL_BUTTON_PRESS("Paid Referral Button Press"),
    PLANET_SCREEN_SHOWN("Planet Screen Shown"),
    TOPICS_SCREEN_SECTION_CLICK("Topics Screen Section Click"),
    TOPICS_SCREEN_TOPIC_SELECT("Topics Screen Topic Select"),
    TRAINING_POPUP_BUTTON_PRESS("Training Popup Button Press"),
    TRAINING_POPUP_SHOWN("Training Popup Shown"),
    TRAINING_SCREEN_SHOWN("Training Screen Shown"),
    USER_IMAGE_CHANGE("User Image Change"),
    WEEKLY_CHALLENGE_POPUP_ACTION("Weekly Challenge Popup Action"),
    WEEKLY_CHALLENGE_POPUP_SHOWN("Weekly Challenge Popup Shown"),
    WEEKLY_CHALLENGE_MAIN_SCREEN_SHOWN("Weekly Challenge Main Screen Shown"),
    WEEKLY_CHALLENGE_MAIN_SCREEN_ACTION("Weekly Challenge Main Screen Action"),
    COMMUNITIES_MAIN_SCREEN_ACTION("Communities Main Screen Action"),
    WORD_LIST_LOADING_FAILED("Word List Loading Failed"),
    PROGRESS_SCREEN_SHOWN("Progress Screen Shown"),
    PRONUNCIATION_SKILL_BUTTON_PRESSES("Pronunciation Skill Button Presses"),
    FLUENCY_SKILL_BUTTON_PRESSES("Fluency Skill Button Presses"),
    INTONATION_SKILL_BUTTON_PRESSES("Intonation Skill Button Presses"),
    WORD_STRESS_SKILL_BUTTON_PRESSES("Word Stress Skill Button Presses"),
    LISTENING_SKILL_BUTTON_PRESSES("Listening Skill Button Presses"),
    VC_OPEN_VIDEO_CONVERSATION("VC Open Video Conversation");


    /**
     * Set once in the constructor and final, so a constant's name cannot change at run time.
     */
    private final String name;

    /**
     * Enum constructors are implicitly private; only the constants above can supply names.
     */
    AnalyticsEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * From here on, plain String constants serve as property keys or values attached to events.
     * They are not enum constants, so values() leaves them out.
     */
    public static final String AVERAGE_UPLOAD_SPEED = "Average Upload Speed";
    public static final String AVERAGE_UPLOAD_SPEED_KBPS = "Average Upload Speed Kbps";
    public static final String URL = "Url";
    public static final String START_DATE = "Start Date";
    public static final String END_DATE = "End Date";
    public static final String INITIAL_SILENCE = "Initial Silence";
    public static final String FAKE_YELLOW_SHOWN = "Fake Yellow Shown";
    public static final String EXERCISE_ID = "Exercise Id";
    public static final String EXERCISE_LENGTH = "Exercise Length";
    public static final String IS_SUBSCRIPTION_EXPIRED = "Is Subscription Expired";
    public static final String SCREEN_IDENTIFIER = "Screen Identifier";
    public static final String TIME_SPEND = "Time Spend";
    public static final String TIME = "Time";
    public static final String LESSON_TITLE = "Lesson Title";
    public static final String GAME_TYPE = "Game Type";
    public static final String SCREEN = "Screen";
    /**
     * These two keys are snake_case, unlike the spaced title case around them, so a consumer
     * matching on keys has to use them exactly as written.
     */
    public static final String HOURS_AFTER_REGISTRATION = "hours_after_registration";
    public static final String HOURS_AFTER_FIRST_OPEN = "hours_after_first_open";
    /**
     * NOTIFICATION_TYPE's value is just "Type", and NOTIFICATION_TEXT shares "Text" with TEXT, so
     * these keys overlap when used on the same event.
     */
    public static final String NOTIFICATION_TYPE = "Type";
    public static final String NOTIFICATION_TEXT = "Text";

    /**
     * These keys are written without spaces, unlike most of the others.
     */
    public static final String DEVICE_MANUFACTURER = "DeviceManufacturer";
    public static final String DEVICE_MODEL = "DeviceModel";
    public static final String MEDIA_ACCESS = "Media Access";
    public static final String MICROPHONE_ACCESS = "Microphone Access";
    public static final String HAS_SPEECH = "Has Speech";
    public static final String AVAILABLE_SPACE = "Available Space";
    public static final String LEVEL_ID = "Level Id";
    /**
     * The value is spelled "Stream ID" with capital "ID", while most other id keys use "Id".
     */
    public static final String STREAM_ID = "Stream ID";
    public static final String DAYS_EARNED = "Days Earned";
    public static final String CHALLENGE = "Challenge";
    public static final String EMAIL = "Email";
    public static final String FACEBOOK_ID = "Facebook Id";

    public static final String REASON = "Reason";
    public static final String QUESTION_TYPE = "Question Type";
    public static final String STARS_ACHIEVED = "Stars Achieved";
    public static final String EXERCISE = "Exercise";
    public static final String ALREADY_SUBSCRIBED_PLAN = "Already Subscribed Plan";
    public static final String REQUIRED_MB = "Required MB";
    public static final String AVAILABLE_MB = "Available MB";
    public static final String PROFILE_SCREEN = "Profile Screen";
    public static final String EDIT_PROFILE_SCREEN = "Edit Profile Screen";
    public static final String QUESTION_IN_PROGRESS = "Question In Progress";
    public static final String NORM_RESPONSE_TIME = "Norm Response Time";
    public static final String PREVIOUS_UPDATE = "Previous Update";
    public static final String LATEST_UPDATE = "Latest Update";
    public static final String USER_PLAYBACK_COUNT = "User Playback Count";
    public static final String NUM_OF_TIMEOUT = "Number Of Timeout";
    public static final String IS_TIMEOUT = "Is Timeout";
    public static final String NS_EXERCISE = "NS Exercise";
    public static final String ONS_EXERCISE = "ONS Exercise";
    public static final String FRIEND_GOT_REFERRED_ONE_WAY = "Friend Got Referred One Way";
    public static final String FRIEND_GOT_REFERRED_TWO_WAY = "Friend Got Referred Two Way";
    public static final String TOTAL_FRIENDS = "Total Friends";
    public static final String ORDER_ID = "Order Id";
    public static final String LESSON_TO = "Lesson To";
    public static final String LESSON_FROM = "Lesson From";
    public static final String USER_SEARCH_WORD = "User Search Word";
    public static final String SNR = "SNR";
    public static final String QUESTION = "Question";
    public static final String LOCATION = "Location";
    public static final String USER_LANGUAGE = "User Language";
    public static final String USER_TYPE = "User Type";
    public static final String CHALLENGE_COMPLETED = "Challenge Completed";
    public static final String TOTAL_SCORE = "Total Score";
    public static final String STATUS = "Status";
    public static final String SCORE = "Score";
    public static final String NS_LESSON = "NS Lesson";
    public static final String ONS_LESSON = "ONS Lesson";
    public static final String OS = "OS";
    public static final String VERSION_CODE = "VersionCode";
    public static final String COUNT = "Count";
    /**
     * Values such as this and the ones after it look like reason strings rather than key names, so
     * they probably serve as values for a key like REASON; keep the spelling unchanged all the
     * same.
     */
    public static final String ORDER_ID_NOT_FOUND = "Order ID Not Found";
    public static final String TOTAL_DAYS_EARNED = "Total Days Earned";
    /**
     * The identifier is in mixed case, unlike the other constants, but the sent string is
     * "Percentage".
     */
    public static final String Percentage = "Percentage";
    public static final String USER_CANCELLED ="User Cancelled";
    public static final String GOOGLE_PAYMENT_SERVICE_NOT_AVAILABLE = "Google Payment Service Not Available";
    public static final String NETWORK_ERROR = "Network Error";
    public static final String NO_NETWORK = "No Network";
    public static final String FAILED_TO_CONVERT_PRICE = "Failed To Convert Price";
    public static final String SKU = "SKU";
    public static final String PURCHASE_ITEM = "Purchase Item";
    /**
     * This value is written without spaces.
     */
    public static final String IN_FACEBOOK_WINDOW = "InFacebookWindow";
    //Elsa Rudder
    public static final String CONFIG_KEY = "Config Key";
    public static final String CONFIG_VALUE = "Config Value";
    public static final String PATCH_ID_LIST = "Patch Id List";
    //Stars
    public static final String THEME_ID = "Theme Id";
    public static final String TOPIC_ID = "Topic Id";
    public static final String LESSON_ID_TO = "Lesson Id To";
    public static final String LESSON_ID_FROM = "Lesson Id From";
    public static final String MODULE_TO = "Module To";
    public static final String MODULE_FROM = "Module From";
    //Assessment
    public static final String ASSESSMENT_ID = "Assessment Id";
    public static final String HIGHEST_NS_EXERCISE = "Highest NS Exercise";
    public static final String HIGHEST_ONS_EXERCISE = "Highest ONS Exercise";
    public static final String BANNER_TEXT = "Banner Text";
    public static final String PROMO_CODE = "Promo Code";
    //Phrase
    public static final String PHRASE = "Phrase";
    /**
     * The value matches NOTIFICATION_TEXT, so both constants produce the same key "Text".
     */
    public static final String TEXT = "Text";
    public static final String NUMBER_OF_TRY = "Number Of Try";
    public static final String NUMBER_OF_FRIENDS = "Number Of Friends";
    public static final String SKILL_ID = "Skill Id";
    public static final String LATEST_VERSION_CODE = "Latest Version Code";
    public static final String EXISTING_VERSION_CODE = "Existing Version Code";
    public static final String HINT_SEEN_COUNT = "Hint Seen Count";
    public static final String HINT_PLAYED_COUNT = "Hint Played Count";
    public static final String NATIVE_SPEAKER_PLAY_COUNT = "Native Speaker Play Count";
    public static final String RESPONSE_TIME = "Response Time";
    public static final String QUESTION_ID = "Question Id";
    public static final String LESSON_FINISHED_COUNT = "Lesson Finished Count";
    public static final String VOUCHER_DEPLETED = "Voucher Depleted";
    public static final String VOUCHER_ALREADY_EXIST = "Voucher Already Exist";
    public static final String VOUCHER_EXPIRED = "Voucher Expired";
    public static final String TRANSACTION_REF_KEY = "Transaction Ref Key";
    public static final String TRANSACTION_ID = "Transaction Id";
    public static final String MODULE_ID = "Module Id";

    //Speech to text
    public static final String MODE = "Mode";
    public static final String CURRENT_DAY = "Current Day";
    public static final String FREQUENCY = "Frequency";
    public static final String PAYMENT_URL_NOT_FOUND = "Payment Url Not Found";
    public static final String PAYMENT_MODE = "Payment Mode";
    /**
     * These two strings are values for a notification type, not key names.
     */
    public static final String LOCAL_NOTIFICATION_TYPE_AFTER_REGISTRATION = "After Registration";
    public static final String LOCAL_NOTIFICATION_TYPE_AFTER_INSTALLATION = "After Installation";
    public static final String SENTENCE = "Sentence";
    public static final String NATIVE_SPEAKER_PERCENTAGE = "Native Speaker Percentage";
    /**
     * These short values ("Continue", "Cancel", "Title", "Link", "From", "Button Pressed") are
     * generic, so their meaning depends on which event they are attached to.
     */
    public static final String UPGRADE_TO_PRO_POPUP_CONTINUE = "Continue";
    public static final String UPGRADE_TO_PRO_POPUP_CANCEL = "Cancel";
    public static final String UPGRADE_TO_PRO_POPUP_TITLE = "Title";
    public static final String UPGRADE_TO_PRO_POPUP_BUTTON_LINK = "Link";
    public static final String UPGRADE_TO_PRO_POPUP_FROM = "From";
    public static final String UPGRADE_TO_PRO_POPUP_BUTTON_PRESSED = "Button Pressed";
    public static final String ONE_PAY_BROWSER = "One Pay Browser";
    public static final String HIGHEST_SCORE = "Highest Score";
    public static final String TOTAL_STAR_COUNT = "Total Star Count";
    public static final String FEEDBACK_POPUP_SHOWN_COUNT = "Feedback Popup Shown Count";
    public static final String FEEDBACK = "Feedback";
    public static final String BUTTON = "Button";

    /**
     * These screen names match the words inside the ONBOARDING_V2 button-press event names,
     * without the button suffix.
     */
    public static final String ONBOARDING_V2_PRONUNCIATION_COACH_SCREEN = "Onboarding V2 Pronunciation Coach Screen";
    public static final String ONBOARDING_V2_NATIVE_LANGUAGE_SCREEN = "Onboarding V2 Native Language Screen";
    public static final String ONBOARDING_V2_PRO_TIPS_SCREEN = "Onboarding V2 Pro Tips Screen";
    public static final String ONBOARDING_V2_DAILY_NOTIFICATION_SCREEN = "Onboarding V2 Daily Notification Screen";

    public static final String WORD_BANK_TAB = "Word Bank Tab";

}
