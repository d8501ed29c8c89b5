/*
 * Copies files, reads a file into text or bytes, and builds paths under the XMAG folder of
 * external storage. readFileToBytes relies on readFileToString, and the logs path extends the root
 * path, so log writing and log reading share one base folder.
 */
package pl.zennonex.xmag.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Streams are opened source first and closed in reverse order by nested finally blocks, so the
     * source closes even when opening the destination fails; the destination is created or
     * truncated.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Rebuilds the text line by line, so every line, including the last, ends with "\r\n" whatever
     * its original ending was; a missing file or a read error gives an empty string.
     */
    private static String readFileToString(File file) {
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\r\n");
                    }
                    return sb.toString();
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static byte[] readFileToBytes(File file) {
        try {
            // A missing or unreadable file yields an empty array, because readFileToString returns
            // "" in both cases.
            String fileAsString = readFileToString(file);
            return fileAsString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    public static String getXmagExternalDirectoryRoot() {
        return Environment.getExternalStorageDirectory() + "/XMAG";
    }

    public static String getXmagExternalDirectoryForLogs() {
        return getXmagExternalDirectoryRoot() + "/Logs";
    }
}
