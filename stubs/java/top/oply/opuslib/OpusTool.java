// Stand-in for the Opus encoder library (native code, not served by the registry). There is no
// Opus codec on this machine: encode writes no output, so callers keep their other encoding.
package top.oply.opuslib;

/**
 * The empty encode ignores its arguments, while the library's native encode writes Opus audio to
 * fileNameOut.
 */
public class OpusTool {

    public void encode(String fileName, String fileNameOut, String options) {
    }
}
