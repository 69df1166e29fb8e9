// Stand-in for the Box library (it isn't served here): a file of the folder that the system property
// box.root names (see com.box.androidlib.ServedFolder).
package com.box.androidlib.a;

public class a {
	private final long id;
	private final String name;
	private final long modified;
	private final long size;
	private final String thumbnailUrl;

	public a(long id, String name, long modified, long size, String thumbnailUrl) {
		this.id = id;
		this.name = name;
		this.modified = modified;
		this.size = size;
		this.thumbnailUrl = thumbnailUrl;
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

	/** Size in bytes. */
	public long d() {
		return size;
	}

	/** Thumbnail URL; null, as there is no thumbnail server. */
	public String e() {
		return thumbnailUrl;
	}
}
