package device.probe;

import chat.ChatItem;

/**
 * Singleton holder that exposes the value returned by ChatItem.D as an int level.
 */
public final class CodeProbeB {
    public static final CodeProbeB instance = new CodeProbeB();

    public final int getLevel() {
        return ChatItem.D();
    }
}
