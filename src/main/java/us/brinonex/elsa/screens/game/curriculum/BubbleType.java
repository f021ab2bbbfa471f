package us.brinonex.elsa.screens.game.curriculum;

/**
 * Kinds of chat bubble in the game list, including a progress dot bubble.
 */
public enum BubbleType {ELSA, USER, DOT_PROGRESS}
