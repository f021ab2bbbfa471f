package com.syvinor.shake.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files flat into one zip; entries use only the file name, so equal names in different
 * folders collide.
 */
public abstract class FileZipper {
    public static void zipFiles(String[] filePaths, String zipPath) throws IOException {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {
            byte[] buffer = new byte[2048];
            for (String filePath : filePaths) {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                try {
                    // Splitting on "/" assumes Android-style paths.
                    zipOutputStream.putNextEntry(new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1)));
                    while (true) {
                        int read = bufferedInputStream.read(buffer, 0, 2048);
                        if (read == -1) {
                            break;
                        }
                        zipOutputStream.write(buffer, 0, read);
                    }
                    bufferedInputStream.close();
                } catch (Throwable th) {
                    // The input is closed on failure too; the try-with-resources closes the zip.
                    bufferedInputStream.close();
                    throw th;
                }
            }
        }
    }
}
