// Stand-in for the Box library (it isn't served here): the account that the other stand-in classes
// serve. It is the folder of this machine that the system property box.root names. The root folder
// has id 0; every other entry has a positive id hashed from its path below the root ("a/b.txt") and
// is found again by walking the tree. A missing or unreadable folder is the server being unreachable
// (IOException). A token is refused when it is null, empty or logged out.
package com.box.androidlib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ServedFolder {
	private static final Set<String> loggedOut = Collections.synchronizedSet(new HashSet<String>());

	private ServedFolder() {
	}

	public static File root() throws IOException {
		String path = System.getProperty("box.root");
		File root = path == null ? null : new File(path).getCanonicalFile();
		if (root == null || !root.isDirectory() || !root.canRead())
			throw new IOException("Box folder unavailable: " + path);
		return root;
	}

	static boolean isValid(String token) {
		return token != null && token.length() > 0 && !loggedOut.contains(token);
	}

	static void logOut(String token) {
		loggedOut.add(token);
	}

	/** 0 for the root, else the 64-bit FNV-1a hash of the relative path, made positive. */
	static long id(String rel) {
		if (rel.isEmpty())
			return 0;
		long h = 0xcbf29ce484222325L;
		for (byte b : rel.getBytes(StandardCharsets.UTF_8)) {
			h ^= b & 0xff;
			h *= 0x100000001b3L;
		}
		h &= Long.MAX_VALUE;
		return h == 0 ? 1 : h;
	}

	/** The relative path of the entry with this id, by a breadth-first walk; null if none. */
	static String find(File root, long id) {
		if (id == 0)
			return "";
		ArrayDeque<String> folders = new ArrayDeque<String>();
		folders.add("");
		while (!folders.isEmpty()) {
			String dir = folders.poll();
			String[] names = new File(root, dir).list();
			if (names == null)
				continue;
			for (String name : names) {
				String rel = child(dir, name);
				if (id(rel) == id)
					return rel;
				if (new File(root, rel).isDirectory())
					folders.add(rel);
			}
		}
		return null;
	}

	/** The folder with this id and its one-level children, sorted by name. */
	static com.box.androidlib.a.b folder(File root, long id) throws IOException {
		String rel = find(root, id);
		File dir = rel == null ? null : new File(root, rel);
		if (dir == null || !dir.isDirectory())
			throw new FileNotFoundException("No Box folder with id " + id);
		String[] names = dir.list();
		if (names == null)
			throw new IOException("Cannot read Box folder " + id);
		Arrays.sort(names);
		List<com.box.androidlib.a.a> files = new ArrayList<com.box.androidlib.a.a>();
		List<com.box.androidlib.a.b> folders = new ArrayList<com.box.androidlib.a.b>();
		for (String name : names) {
			String childRel = child(rel, name);
			File f = new File(dir, name);
			if (f.isDirectory())
				folders.add(new com.box.androidlib.a.b(id(childRel), name, f.lastModified(), path(rel), size(f),
						Collections.<com.box.androidlib.a.a>emptyList(), Collections.<com.box.androidlib.a.b>emptyList()));
			else
				files.add(new com.box.androidlib.a.a(id(childRel), name, f.lastModified(), f.length(), null));
		}
		int slash = rel.lastIndexOf('/');
		return new com.box.androidlib.a.b(id, dir.getName(), dir.lastModified(),
				path(slash < 0 ? "" : rel.substring(0, slash)), size(dir), files, folders);
	}

	private static String child(String dir, String name) {
		return dir.isEmpty() ? name : dir + "/" + name;
	}

	/** A folder's path as Box gives it: the names below the root, each after a "/" ("" for the root). */
	private static String path(String rel) {
		return rel.isEmpty() ? "" : "/" + rel;
	}

	private static long size(File f) {
		if (!f.isDirectory())
			return f.length();
		long total = 0;
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				total += size(child);
		return total;
	}
}
