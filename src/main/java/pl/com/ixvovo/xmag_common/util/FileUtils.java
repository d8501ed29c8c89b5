/*
 * Small file helpers for renaming, deleting and copying files, copying streams, reading a text
 * file whole, and building paths under an XMAG folder on external storage. Renaming and reading
 * report failure through return values (false or empty text), while the copy methods throw
 * IOException.
 */
package pl.com.ixvovo.xmag_common.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class FileUtils {

	public static boolean renameFile(String curDirPath, String newDirPath)
	{
		// False when the source is missing or the rename fails.
		boolean isSuccess = false;
		File file = new File(curDirPath);
		File tonew = new File(newDirPath);
		if(file.exists())
		{
			isSuccess = file.renameTo(tonew);
		}
		return isSuccess;
	}
	
	public static boolean deleteFile(String fileName)
	{
		File file = new File(fileName);
		return file.delete();
	}
	
	public static void copy(File src, File dst) throws IOException {
	    FileInputStream inStream = new FileInputStream(src);
	    FileOutputStream outStream = null;
	    try {
	        outStream = new FileOutputStream(dst);
	        FileChannel inChannel = inStream.getChannel();
	        FileChannel outChannel = outStream.getChannel();
	        // Copies the whole source in one channel transfer; the destination was created or
	        // truncated when its stream opened.
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	        inStream.close();
	        outStream.close();
	    } finally {
	        // The explicit closes above handle the normal path; these quiet closes cover an
	        // exception, and closing twice is harmless.
	        closeStreamQuietly(inStream);
	        closeStreamQuietly(outStream);
	    }
	}

	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[4096];
		for(int len; (len = inputStream.read(buffer)) != -1;) {
			outputStream.write(buffer, 0, len);
		}

		// Once the copy finishes, both streams are closed here, so callers cannot keep using them.
		closeStreamQuietly(inputStream);
		closeStreamQuietly(outputStream);
	}

	private static void closeStreamQuietly(Closeable ioResource) {
		if(ioResource != null) {
			try { ioResource.close(); } catch (IOException ignore) {}
		}
	}
	
	public static String readFileToString(File file)
	{
		String retVal;
		if(file.exists()) {
			try {
				StringBuilder text = new StringBuilder();
				BufferedReader br = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = br.readLine()) != null) {
						text.append(line);
						// Every line, the last included, ends in \r\n, so a file holding a\nb
						// reads as a\r\nb\r\n.
						text.append("\r\n");
					}
					br.close();
				} finally {
					closeStreamQuietly(br);
				}
				retVal = text.toString();
			} catch (IOException e) {
				// A missing or unreadable file yields empty text.
				retVal = "";
			}

		}
		else retVal = "";
		
		return retVal;
	}

	public static byte[] readFileToBytes(File file) {
		try {
			// The bytes are the UTF-8 encoding of the rejoined text, so line endings can differ
			// from the file's.
			return readFileToString(file).getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignore) {}
		return new byte[0];
	}

	//region Directories paths

	public static String getXmagExternalDirectoryRoot() {
		// The root is the XMAG folder directly under the external storage directory; logs go in
		// its Logs subfolder.
		return Environment.getExternalStorageDirectory() + "/XMAG";
	}

	public static String getXmagExternalDirectoryForLogs() {
		return getXmagExternalDirectoryRoot() + "/Logs";
	}
	//endregion
	
}
