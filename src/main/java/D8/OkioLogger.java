package D8;

import java.util.logging.Logger;

public abstract class OkioLogger {
    /**
     * Shared logger, created once when the class loads and looked up by a fixed name.
     */
    public static final Logger LOGGER = Logger.getLogger("okio.Okio");
}
