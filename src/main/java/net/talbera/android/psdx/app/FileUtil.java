/*
 * Reads and writes whole files in the app's private storage. It also overwrites bytes in place by
 * reading the full file, patching the bytes and writing everything back.
 */
package net.talbera.android.psdx.app;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Utilities */
public class FileUtil {

	public static void writeBytesAt(Context ctxt, int position, byte[] src,
			String filename) throws GameException {
		try {
			// Any failure is wrapped as GameException with code 3, including a missing file or
			// position + src.length past the file's end. The file changes only if the read and the
			// copy both succeed.
			byte[] oldContents = readFile(ctxt, filename);
			System.arraycopy(src, 0, oldContents, position, src.length);
			writeFile(ctxt, oldContents, filename);
		} catch (Exception ex) {
			throw new GameException(ex, 3);
		}
	}

	public static boolean deleteFile(Context ctxt, String filename) {
		return ctxt.getFileStreamPath(filename).delete();
	}

	public static boolean fileExists(Context ctxt, String filename) {
		return ctxt.getFileStreamPath(filename).exists();
	}

	public static void writeFile(Context ctxt, byte[] contents, String filename) throws IOException {
		// Mode 0 is private mode, which truncates any existing file.
		FileOutputStream fileOut = ctxt.openFileOutput(filename, 0);
		try {
			fileOut.write(contents, 0, contents.length);
		} finally {
			fileOut.close();
		}
	}

	public static byte[] readFile(Context ctxt, String filename) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		FileInputStream fileIn = ctxt.openFileInput(filename);
		BufferedInputStream bIn = new BufferedInputStream(fileIn);
		// Copies in 1024-byte chunks until read returns -1, so an empty file yields an empty
		// array.
		byte[] temp = new byte[1024];
		int read = 0;
		try {
			while ((read = bIn.read(temp)) != -1) {
				byteOut.write(temp, 0, read);
			}
		} finally {
			bIn.close();
			fileIn.close();
		}
		byteOut.close();
		return byteOut.toByteArray();
	}
}
