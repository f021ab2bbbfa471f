package us.brinonex.elsa.global;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import us.brinonex.elsa.log.Logger;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ZipUtils;

// Purpose: Copies zip files bundled in the assets to a directory and extracts them there.

public class AssetManager {

    private final Context context;

    /**
     * Keeps the given context for its whole life; every copy reads assets through
     * context.getAssets().
     */
    public AssetManager(Context context) {
        this.context = context;
    }

    // Copies the given asset zip file into the directory and extracts it there
    public void extractAssetZipFile(String asset, File homeDirectory) {
        // The zip is first copied to homeDirectory under its own asset name, because
        // unzipAssetFile reads it from that path.
        copyAssetToDirectory(asset, homeDirectory.getAbsolutePath());

        // The trailing separator matters: unzipAssetFile joins paths by plain concatenation, so
        // "/home" plus "a.zip" would become "/homea.zip".
        String unzipLocation = homeDirectory.getAbsolutePath() + File.separator;
        if (unzipAssetFile(unzipLocation, asset)) {
            Logger.log(asset + " Extracted Succesfully");
        } else {
            Logger.log(asset + " Extraction Failed");
        }

        // The copied zip is deleted whether extraction succeeded or failed.
        FileUtils.deleteFile(homeDirectory.getAbsolutePath() + "/" + asset); // Remove unneeded zip
    }

    /**
     * Copies asset extractedDirectoryName to homeDirectory/zipFileDir, unzips that file into
     * homeDirectory, then deletes the copy. The zip itself is removed on success and on failure
     * alike.
     */
    public void extractLessonZipFile(String zipFileDir, String extractedDirectoryName, File homeDirectory) {
        copyAssetToFile(extractedDirectoryName, homeDirectory.getAbsolutePath(), zipFileDir);

        String zipDir = homeDirectory.getAbsolutePath() + File.separator + zipFileDir;
        String outputDir = homeDirectory.getAbsolutePath();
        if (ZipUtils.unZip(zipDir, outputDir)) {
            Logger.log(extractedDirectoryName + " Extracted Succesfully");
        } else {
            Logger.log(extractedDirectoryName + " Extraction Failed");
        }

        FileUtils.deleteFile(homeDirectory.getAbsolutePath() + File.separator + zipFileDir); // Remove unneeded zip
    }

    /**
     * Copies only when an asset in the root asset folder has exactly this name; a name inside a
     * subfolder never matches. If no name matches, nothing is copied and the caller's unzip then
     * fails to open the file.
     */
    private void copyAssetToDirectory(String filename, String toDirectory) {
        android.content.res.AssetManager assetManager = context.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Logger.log("Failed to get asset file list " + e.toString());
        }
        // If list("") threw, files is still null here and this loop throws NullPointerException.
        for (String file : files) {
            if (file.equals(filename)) {
                // An IOException during the copy is only logged, and a partly written file may
                // remain. Streams are not closed when the exception is thrown.
                try {
                    InputStream in;
                    OutputStream out;
                    in = assetManager.open(file);
                    File outFile = new File(toDirectory, filename);
                    out = new FileOutputStream(outFile);
                    copyStream(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Logger.log( "IOException: " + e.toString() );
                }
            }
        }
    }

    /**
     * Unlike copyAssetToDirectory, opens the asset by path directly, so assets in subfolders work.
     * The source name and the target name may differ.
     */
    private void copyAssetToFile(String filename, String toDirectory, String fileName) {
        android.content.res.AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(filename);
            File outFile = new File(toDirectory, fileName);
            OutputStream out = new FileOutputStream(outFile);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Logger.log("IOException: " + e.toString());
        }
    }

    /**
     * outputDirectory must end with a separator, since both the zip path and the entry paths are
     * built by concatenation.
     */
    private boolean unzipAssetFile(String outputDirectory, String zipFileName) {
        int BUFFER_SIZE = 1024;    //buffer size for unzipping
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            InputStream inputStream = new FileInputStream(outputDirectory + zipFileName);
            //create inputZipStream object
            ZipInputStream inputZipStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry ze;

            // Entry names are appended to outputDirectory as they stand, so an entry inside a
            // folder needs its folder entry to come first; otherwise opening the output stream
            // fails.
            while ((ze = inputZipStream.getNextEntry()) != null) {
                String entryName = ze.getName();

                if (ze.isDirectory()) {
                    File f = new File(outputDirectory + entryName);
                    f.mkdirs();
                } else {
                    FileOutputStream outputStream = new FileOutputStream(outputDirectory + entryName);
                    int count;
                    while ((count = inputZipStream.read(buffer)) != -1) {
                        //write contents
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.close();
                    inputZipStream.closeEntry();
                }
            }

            inputZipStream.close();
        } catch (IOException e) {
           Logger.log( "IOException: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Copies until end of stream in 1024-byte chunks. It neither flushes nor closes either stream;
     * the caller does that.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        int size = 1024;
        byte[] buffer = new byte[size];

        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
