/*
 * Holds the day and lesson, either of which may be null, that a program lesson was started from.
 */
package us.brinonex.elsa.screens.home.program

/**
 * The program board a lesson was started from.
 */
class ProgramBoard {
    class ProgramBoardInfo(val day: String?, val lesson: String?)
}
