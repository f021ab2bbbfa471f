package D8;

/**
 * Holds no members.
 */
public final class Util {
}
