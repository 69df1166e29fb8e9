// Stand-in for the Box library (it isn't served here): a folder of the folder that the system
// property box.root names (see com.box.androidlib.ServedFolder), with its one-level children when
// it is the folder asked for (empty lists for the folders inside it).
package com.box.androidlib.a;

import java.util.List;

public class b {
	private final long id;
	private final String name;
	private final long modified;
	private final String path;
	private final long size;
	private final List<a> files;
	private final List<b> folders;

	public b(long id, String name, long modified, String path, long size, List<a> files, List<b> folders) {
		this.id = id;
		this.name = name;
		this.modified = modified;
		this.path = path;
		this.size = size;
		this.files = files;
		this.folders = folders;
	}

	public long a() {
		return id;
	}

	public String b() {
		return name;
	}

	/** Last modified, in milliseconds. */
	public long c() {
		return modified;
	}

	/** The path of the folder holding this one: "" below the root, else "/a/b". */
	public String d() {
		return path;
	}

	/** Size in bytes of everything inside. */
	public long e() {
		return size;
	}

	public List<a> g() {
		return files;
	}

	public List<b> h() {
		return folders;
	}
}
