/*
 * Holds one AudioManager in static fields between start and stop. start remembers the current
 * mode, switches to MODE_IN_COMMUNICATION and turns the speakerphone on. stop turns the
 * speakerphone off and puts the remembered mode back.
 */
package elsavia.call;

import android.media.AudioManager;

/**
 * Keeps the call's audio in communication mode with the speakerphone on, and gives the mode back
 * when the call ends.
 */
public class AppRTCAudioManager {
    private static AudioManager audioManager;
    private static int savedMode;

    public static void start(AudioManager manager) {
        audioManager = manager;
        savedMode = manager.getMode();
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setSpeakerphoneOn(true);
    }

    /**
     * Calling this or stop before start throws NullPointerException, because audioManager is still
     * null.
     */
    public static void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public static void stop() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedMode);
    }
}
