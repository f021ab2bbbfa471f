/*
 * Saves HTTP response bodies or strings to files, and unpacks gzip-compressed tar archives with
 * plain streams and no tar library. writeAndExtractToDisc first saves the body through
 * writeResponseBodyToDisk. It then streams the saved file through GZIPInputStream into extractTar,
 * which walks the 512-byte headers and either hands each entry's data to copyBytes or discards it
 * through skip. The public methods log I/O failures and report them as false, while the private
 * helpers throw IOException for their callers to catch.
 */
package us.brinonex.elsa.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import okhttp3.ResponseBody;
import us.brinonex.elsa.log.Logger;

/**
 * Writes downloaded bodies and strings to files, and unpacks downloaded .tgz lessons.
 */
public class WriteUtils {
    private static final int BUFFER_SIZE = 8192;
    /**
     * Tar headers and entry data are both laid out in blocks of this size.
     */
    private static final int TAR_BLOCK = 512;

    /**
     * Copies until the input reports end of stream; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Writes the body to the file; returns false when there is no body or writing fails.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        if (body == null || file == null) {
            return false;
        }
        // Both streams close when the block exits, also on failure, and an existing file at the
        // path is overwritten.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.log("Write failed: " + e);
            return false;
        }
    }

    /**
     * Writes the text as UTF-8 and replaces any file already there; a null text or file gives
     * false without touching the disk.
     */
    public static boolean writeResponseStringToDisk(String text, File file) {
        if (text == null || file == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.log("Write failed: " + e);
            return false;
        }
    }

    /**
     * Saves the gzipped tar body as the named file in the folder, unpacks it there and deletes the
     * archive. Entries that would land outside the folder are skipped.
     */
    public static boolean writeAndExtractToDisc(ResponseBody body, String fileName, String destinationPath) {
        File folder = new File(destinationPath);
        // An existing folder is reused, and a missing one that cannot be created ends with false
        // before anything is downloaded to disk.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File archive = new File(folder, fileName);
        if (!writeResponseBodyToDisk(body, archive)) {
            return false;
        }
        try (InputStream tar = new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            extractTar(tar, folder);
            return true;
        } catch (IOException e) {
            Logger.log("Extract failed: " + e);
            return false;
        } finally {
            // The archive is removed whether extraction succeeded or threw, so only the unpacked
            // entries remain.
            archive.delete();
        }
    }

    private static void extractTar(InputStream tar, File folder) throws IOException {
        // The trailing separator keeps a sibling such as a folder named lessons2 from passing the
        // prefix test for lessons.
        String root = folder.getCanonicalPath() + File.separator;
        byte[] header = new byte[TAR_BLOCK];
        while (readFully(tar, header)) {
            String name = field(header, 0, 100);
            // An all-zero header block marks the end of the archive, so extraction stops there.
            if (name.isEmpty()) {
                return;
            }
            // Ustar headers keep the start of a long path in this prefix field, which is joined to
            // the name with a slash.
            String prefix = field(header, 345, 155);
            if (!prefix.isEmpty()) {
                name = prefix + "/" + name;
            }
            // The size is an octal text field, so 00000001750 means 1000 bytes; a blank field
            // counts as zero.
            long size = Long.parseLong(field(header, 124, 12).trim().isEmpty() ? "0" : field(header, 124, 12).trim(), 8);
            char type = (char) header[156];
            File target = new File(folder, name);
            boolean inside = target.getCanonicalPath().startsWith(root);
            // Type 5 is a directory and types 0 and NUL are regular files; every other type has
            // its data skipped.
            if (type == '5') {
                if (inside) {
                    target.mkdirs();
                }
            } else if ((type == '0' || type == 0) && inside) {
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    copyBytes(tar, out, size);
                }
                skipPadding(tar, size);
                continue;
            }
            skip(tar, size);
            skipPadding(tar, size);
        }
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int count = in.read(buffer, read, buffer.length - read);
            if (count == -1) {
                return false;
            }
            read += count;
        }
        return true;
    }

    private static void copyBytes(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long left = size;
        while (left > 0) {
            // Never asks for more than is left, so reading stops exactly at the entry's end and
            // the next header stays unread.
            int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (count == -1) {
                throw new IOException("Truncated tar entry");
            }
            out.write(buffer, 0, count);
            left -= count;
        }
    }

    private static void skip(InputStream in, long size) throws IOException {
        // The overridden write drops every byte, which turns copyBytes into a discard that still
        // fails on truncation.
        copyBytes(in, new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
            }
        }, size);
    }

    private static void skipPadding(InputStream in, long size) throws IOException {
        // Rounds up to the next block. A 1000-byte entry needs 24 padding bytes, and a 1024-byte
        // entry needs none.
        long padding = (TAR_BLOCK - (size % TAR_BLOCK)) % TAR_BLOCK;
        skip(in, padding);
    }
}
