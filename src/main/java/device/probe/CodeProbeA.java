package device.probe;

import chat.ChatItem;

/**
 * Singleton holder that exposes the value returned by ChatItem.C as an int code.
 */
public final class CodeProbeA {
    public static final CodeProbeA instance = new CodeProbeA();

    public final int getCode() {
        return ChatItem.C();
    }
}
