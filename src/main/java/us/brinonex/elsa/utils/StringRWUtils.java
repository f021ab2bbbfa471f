package us.brinonex.elsa.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import us.brinonex.elsa.log.Logger;

public class StringRWUtils {

    /**
     * Reads a whole file (mostly JSON) into a String through a memory-mapped buffer,
     * returns an empty String on failure
     *
     * @param path
     */
    public static String readJsonString(String path) {
        try {
            FileInputStream inputStream = new FileInputStream(path);
            FileChannel fileChannel = inputStream.getChannel();
            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            String returnString = Charset.defaultCharset().decode(buffer).toString();
            inputStream.close();
            return returnString;
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeJsonStringToFile(String jsonString, String filePath) {

        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.println(jsonString);
            pw.flush();
            pw.close();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            Logger.log(e.getMessage());
        } catch (IOException e) {
            Logger.log(e.getMessage());
        }

        return false;
    }
}
