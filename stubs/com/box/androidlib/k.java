// Stand-in for the Box library (it isn't served here): the synchronous client. It serves the folder
// named by the system property box.root (see ServedFolder): one-level folder listings and file
// downloads with progress. The API key is not checked.
package com.box.androidlib;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class k {
	private static final k client = new k();

	public static k a(String apiKey) {
		return client;
	}

	/**
	 * The folder with its one-level children. IOException when the served folder is unavailable or
	 * the id is unknown; IllegalArgumentException for a refused token.
	 */
	public com.box.androidlib.d.b a(String authToken, long folderId, String[] params) throws IOException {
		File root = ServedFolder.root();
		if (!ServedFolder.isValid(authToken))
			throw new IllegalArgumentException("Invalid Box auth token");
		return new com.box.androidlib.d.b(ServedFolder.folder(root, folderId));
	}

	/**
	 * Copies the file to out, then flushes and closes out. Progress goes to listener through handler.
	 * An interrupt of the calling thread stops the copy with "download_cancelled". Any failure,
	 * a refused token included, is an IOException.
	 */
	public com.box.androidlib.d.c a(String authToken, long fileId, FileOutputStream out, Long versionId,
			final com.box.androidlib.c.a listener, Handler handler) throws IOException {
		InputStream in = null;
		try {
			File root = ServedFolder.root();
			if (!ServedFolder.isValid(authToken))
				throw new IOException("Invalid Box auth token");
			String rel = ServedFolder.find(root, fileId);
			File file = rel == null ? null : new File(root, rel);
			if (file == null || !file.isFile())
				throw new FileNotFoundException("No Box file with id " + fileId);
			in = new FileInputStream(file);
			byte[] buffer = new byte[65536];
			long done = 0;
			while (true) {
				if (Thread.currentThread().isInterrupted())
					return new com.box.androidlib.d.c("download_cancelled");
				int n = in.read(buffer);
				if (n < 0)
					break;
				out.write(buffer, 0, n);
				done += n;
				final long bytesSoFar = done;
				handler.post(new Runnable() {
					public void run() {
						listener.a(bytesSoFar);
					}
				});
			}
			out.flush();
			return new com.box.androidlib.d.c("download_ok");
		} finally {
			if (in != null)
				in.close();
			out.close();
		}
	}
}
