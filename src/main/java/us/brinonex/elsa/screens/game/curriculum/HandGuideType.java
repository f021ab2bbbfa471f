package us.brinonex.elsa.screens.game.curriculum;

/**
 * Types of hand guide
 */

public enum HandGuideType {RECORD_BUTTON, SPEAKER_BUTTON, SKIP_BUTTON}
