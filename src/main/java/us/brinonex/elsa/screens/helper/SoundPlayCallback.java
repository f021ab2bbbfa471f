package us.brinonex.elsa.screens.helper;

/**
 * Callback for the start and end of sound playback.
 */
public interface SoundPlayCallback {
    public void onStart();

    public void onFinished();
}
