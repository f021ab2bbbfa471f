package us.brinonex.elsa.screens.level.raffle

/**
 * toString returns the wire name, which the adapter compares with task type strings.
 */
enum class RaffleTaskTypeEnum(private val taskTypeName: String) {
    INVITE("invite"),
    SHARE("share"),
    COMPLETE_LESSON("complete_lesson"),
    UPGRADE("upgrade");

    override fun toString(): String {
        return taskTypeName
    }
}
