/*
 * Per-view load state: the tag records which list position a view shows and whether its load is
 * idle, running or shown. Worker and UI threads both use it, hence synchronized accessors.
 */
package com.torletro.filemanager.thumbnail;

class ThumbnailTag {
	final ThumbnailManager owner;
	final public static int STATE_IDLE = 0;
	final public static int STATE_DOING = 1;
	final public static int STATE_DONE = 2;
	private int state;
	private int position;
	
	ThumbnailTag(ThumbnailManager owner, int position) {
		this.owner = owner;
		state = STATE_IDLE;
		this.position = position;
	}
	
	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized int getPosition() {
		return position;
	}
}
