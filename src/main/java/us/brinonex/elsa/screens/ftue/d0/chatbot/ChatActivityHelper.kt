package us.brinonex.elsa.screens.ftue.d0.chatbot

import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper

/**
 * Builds the fixed day-zero chat script once, when the helper is constructed.
 */
class ChatActivityHelper {
    private val ftueHelper = FTUED0Helper(GlobalContext.get<Preference>(GlobalContext.PREFS))

    /**
     * Built eagerly at construction, so the lastFinishedChat flags reflect played lessons at that
     * moment only.
     */
    val chats: List<ChatModel> = buildChats()

    /**
     * Order matters: the screen walks this list in sequence, and the lastFinishedChat markers sit
     * where each lesson's chats resume.
     */
    private fun buildChats(): List<ChatModel> {
        val list: MutableList<ChatModel> = mutableListOf()
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_my_name_is_elsa, "Hi! My name is Elsa, and I'm your English pronunciation coach.", R.raw.hi_my_name))
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_welcome_to_your, "Welcome to your first day! We'll start with 3 short lessons so I can learn more about your accent level.", R.raw.welcome_to_your))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I'm ready to speak English like a pro!"))
        val preference = GlobalContext.get<Preference>(GlobalContext.PREFS)
        // Marks the resume point when no lesson has been played yet, since the index is -1.
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_spirit, "That's the spirit. Let's start with common words that 90% of my students pronounce incorrectly.", R.raw.thts_the_spirit).apply { lastFinishedChat = getFinishedLessonIndex() == -1 })
        list.add(ChatModel(ChatType.EXERCISE_BOX))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_shocking, R.string.d0_chat_box_message_wow, "Shocking, right? This word appears simple, but its pronunciation is quite tricky.", "Wow! Are you sure you're new to English pronunciation? Okay, let's try a tougher word.", R.raw.wow_are_you, R.raw.shocking_right))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_want_some_tips, R.string.d0_chat_box_message_before, "Want some tips and tricks? Tap the word to learn how to say it correctly. ", "Before we move on, I want to show you how well you did. Tap the word to see.", R.raw.before_we, R.raw.want_some_tips))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I'm ready for the next exercise."))
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_here_is_another, "Here's another common word. Let me hear you say it.", R.raw.heres_anthr_cmmn))
        list.add(ChatModel(ChatType.EXERCISE_BOX))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message__dont_give, R.string.d0_chat_box_message_are_you_hungry, "Don't give up! Try again.", "Excellent! Are you hungry yet? Let's try another exercise", R.raw.excellent_are_you, R.raw.dont_give))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I'm ready to move on."))
        list.add(ChatModel(ChatType.EXERCISE_BOX))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_dont_worry, R.string.d0_chat_box_message_well_done, "Don't worry, practice makes perfect. Give it another go.", "Well done! Ready for something more complex?", R.raw.well_done, R.raw.dont_worry))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I'm ready to move on."))
        list.add(ChatModel(ChatType.EXERCISE_BOX))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_not_bad, R.string.d0_chat_box_message_excellent, "Not bad! Try again, but this time focus on the red and orange sounds.", "Excellent!", R.raw.excellent, R.raw.not_bad))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_one_more_exercise, R.string.d0_chat_box_message_one_more_exercise, "One more exercise to go. You can do it.", "One more exercise to go. You can do it!", R.raw.one_more_ex, R.raw.one_more_ex))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I'm ready to move on."))
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_here_comes_the, "Okay, here comes the last word of our first lesson. We saved the best for last! :)", R.raw.okay_here))
        list.add(ChatModel(ChatType.EXERCISE_BOX))
        list.add(ChatModel(ChatType.CELEBRATION_IMAGE))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_congrats_we_just, R.string.d0_chat_box_message_congrats_we_just, "Congratulations! We just finished our first lesson together. Pretty simple, right?", "Congratulations! We just finished our first lesson together. Pretty simple, right?", R.raw.congrats_we_just_finished, R.raw.congrats_we_just_finished))
        list.add(ChatModel(ChatType.PRONUNCIATION_FEEDBACK, R.string.d0_chat_box_message_now_lets_try_few, R.string.d0_chat_box_message_now_lets_try_few, "Now let's try a few of the words you just practiced in a short conversation.", "Now let's try a few of the words you just practiced in a short conversation.", R.raw.now_lets, R.raw.now_lets))
        list.add(ChatModel(ChatType.USER_CHOICE_BUTTON, "I want to see!"))
        // Marked as the resume point once lesson 0 is the last played one, just before the button
        // for lesson 1.
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_tap_on_button, "Tap on the button below to begin a lesson with video support!", R.raw.tap_on_the_bttn).apply { lastFinishedChat = getFinishedLessonIndex() == 0 })
        // When fewer than two lessons exist the button still gets added, with null lesson, module
        // and game type.
        getLessonAt(1).apply {
            list.add(ChatModel(ChatType.VIDEO_CONVERSATION_BUTTON, this?.lessonId, this?.moduleId, this?.gameType))
        }
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_im_so_proud, "I'm so proud of you. It's only your first day, and you're already doing great!", R.raw.im_so_proud).apply { lastFinishedChat = getFinishedLessonIndex() == 1 })
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_theres_one_more, "There's one more important skill I want to introduce to you today: intonation.", R.raw.theres_one))
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_this_is_one, "This is one of the hardest accent skills, but it's a very important one if you want to speak English like an American. Want to give it a try?", R.raw.this_is_one))
        // Same as above for the third lesson; a missing lesson yields a button with null ids.
        getLessonAt(2).apply {
            list.add(ChatModel(ChatType.INTONATION_LESSON_BUTTON, this?.lessonId, this?.moduleId, this?.gameType))
        }
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_congrats, "Congratulations! You completed today's training! Wasn't so bad, right?", R.raw.congrats))
        list.add(ChatModel(ChatType.ELSA_GENERAL_MESSAGE, R.string.d0_chat_box_message_and_by_the_way, "And by the way, if you still have time today, I'd recommend taking ELSA's assessment test next. It's very cool. I promise!", R.raw.and_btw))
        // Resume point after lesson 2, the last one offered; at most one of these four flags is
        // true, because the index is a single value.
        list.add(ChatModel(ChatType.ELSA_FINAL_MESSAGE).apply { lastFinishedChat = getFinishedLessonIndex() == 2 })

        return list
    }

    fun startLesson(activity: ScreenBase, lessonId: String?, moduleId: String?, gameType: GameType?) {
        if (lessonId.isNullOrEmpty() || moduleId.isNullOrEmpty()) {

        } else {
            ftueHelper.startLesson(gameType, lessonId, moduleId, activity, ftueHelper.getAllLessons().indexOfFirst { it.lessonId == lessonId } + 1)
        }
    }

    // Index of the last played lesson, or -1 when none has been played
    fun getFinishedLessonIndex(): Int {
        var index = -1
        val lessons = ftueHelper.getAllLessons()
        val size = lessons.size
        for (i in 0 until size) {
            val lesson = lessons[i]
            if (isLessonFinished(lesson.lessonId, lesson.moduleId)) {
                index = i
            }
        }

        return index
    }

    /**
     * Returns null for an index below 0 or at or past the end, instead of throwing.
     */
    private fun getLessonAt(i: Int): LocalLesson? {
        val lessons = ftueHelper.getAllLessons()
        val size = lessons.size
        return if (i < 0 || size <= i) {
            null
        } else {
            lessons[i]
        }
    }

    /**
     * False when the content holder or the lesson is missing, so unknown lessons count as
     * unplayed.
     */
    fun isLessonFinished(lessonId: String?, moduleId: String?): Boolean {
        val lesson = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)?.getLessonFromId(moduleId, lessonId)
        return lesson?.isPlayed ?: false
    }

    /**
     * True when any chat carries a resume marker, which happens when the finished index is -1, 0,
     * 1 or 2.
     */
    fun hasFinishedLessons(): Boolean {
        if (chats.isNotEmpty()) {
            chats.forEach { chat ->
                if (chat.lastFinishedChat) {
                    return true
                }
            }
        }

        return false
    }

    fun trackElsaMessage(elsaLine: String?) {
    }

    fun trackUserRepliedEvent(elsaLine: String?) {
        // Null or empty lines are sent as an empty string; other lines are trimmed, so trailing
        // spaces in the script text are dropped.
        val elsaLineTrimmed = if (!elsaLine.isNullOrEmpty()) {
            elsaLine.trim()
        } else {
            ""
        }
        ftueHelper.trackUserRepliedEvent("Continue", elsaLineTrimmed)
    }

    companion object

    fun onClose() {
        // Closing the screen is tracked as a "Quit" reply with no ELSA line.
        ftueHelper.trackUserRepliedEvent("Quit", null)
    }
}
