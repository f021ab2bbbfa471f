/*
 * Unpacks a zip archive into a folder and packs loose files into a flat zip archive, using
 * java.util.zip streams and one 8192-byte buffer per call. unZip logs a read or write error and
 * returns false, while zip lets the IOException reach its caller, so callers must handle errors
 * differently for the two.
 */
package us.brinonex.elsa.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import us.brinonex.elsa.log.Logger;

/**
 * Packs files into a zip archive and unpacks an archive into a folder.
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Unpacks the archive into the folder; entries that would land outside it are skipped.
     * Returns false when the archive cannot be read.
     */
    public static boolean unZip(String zipFilePath, String outputDirectory) {
        File outputDir = new File(outputDirectory);
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            // Canonical paths resolve .. and links, and the trailing separator keeps a sibling
            // folder with a longer name from matching the prefix.
            String outputRoot = outputDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File target = new File(outputDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(outputRoot)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // A folder that cannot be made surfaces as an IOException when a file is then
                    // written under it, which ends the unpack with false.
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(target)) {
                        int count;
                        // ZipInputStream reads only the current entry and returns -1 at that
                        // entry's end, not at the end of the archive.
                        while ((count = zipStream.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                zipStream.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Logger.log("Unzip failed: " + e);
            return false;
        }
    }

    /**
     * Packs each file under its own name at the root of the archive.
     */
    public static void zip(List<String> filePaths, String zipFilePath) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (String path : filePaths) {
                File file = new File(path);
                // Missing paths and directories are passed over without notice, so the archive may
                // hold fewer entries than there are paths.
                if (!file.isFile()) {
                    continue;
                }
                // Only the base name is kept, so two files with the same name from different
                // folders make ZipOutputStream throw a ZipException for the duplicate entry.
                zipStream.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        zipStream.write(buffer, 0, count);
                    }
                }
                zipStream.closeEntry();
            }
        }
    }
}
