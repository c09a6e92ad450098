package com.garsazo.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept in the application's private files folder. Callers build names from getBasePath.
 */
public class FileStorage {

	/**
	 * The files folder, ending with a separator.
	 */
	public static String getBasePath() {
		return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * @return a stream over the file, or null when it does not exist or cannot be read.
	 */
	public static InputStream open(String path) {
		try {
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the file's content with everything the stream holds.
	 */
	public static void write(String path, InputStream in) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
