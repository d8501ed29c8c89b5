package pl.com.ixvovo.xmag_common.model;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
class ProtoCache<T extends MessageLite> {
	private final Parser<T> mParser;
	private final String mDirectory;
	private final String mFileName;

	/**
	 * Creates a new cache for storing Protocol Buffer messages on disk.
	 */
	public ProtoCache(String directory, String fileName, Parser<T> parser) {
		mDirectory = directory;
		mFileName = fileName;
		mParser = parser;
	}

	/**
	 * Saves a list of messages to disk.
	 *
	 * @param data A list of messages to save to disk.
	 * @throws IOException If the file cannot be written.
	 */
	public void saveToFile(List<T> data) throws IOException {
		// Opening without append replaces any earlier file contents.
		FileOutputStream fileOutputStream = new FileOutputStream(new File(mDirectory, mFileName));

		try {
			for (MessageLite message : data) {
				// Length-delimited writes let readFromFile split the stream back into messages.
				message.writeDelimitedTo(fileOutputStream);
			}
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * Loads a list of messages from disk. On a read error, returns the messages read so far.
	 */
	public List<T> readFromFile() {
		List<T> result = new ArrayList<>();

		try {
			// A missing file throws here and yields an empty list.
			FileInputStream fileInputStream = new FileInputStream(new File(mDirectory, mFileName));
			try {
				T message;

				// parseDelimitedFrom returns null at a clean end of stream, which ends the loop.
				while ((message = mParser.parseDelimitedFrom(fileInputStream)) != null) {
					result.add(message);
				}
			} finally {
				fileInputStream.close();
			}
		} catch (Throwable e) {
			// Any failure ends reading; the messages read so far are returned
		}

		return result;
	}
}
