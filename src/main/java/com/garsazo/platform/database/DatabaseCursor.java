package com.garsazo.platform.database;

/**
 * Walks the record ids a Database held when the cursor was opened.
 */
public class DatabaseCursor {
	private int[] ids;
	private int position = 0;

	DatabaseCursor(int[] ids) {
		this.ids = ids;
	}

	public boolean hasMore() {
		return position < ids.length;
	}

	public int current() {
		return ids[position];
	}

	public void next() {
		position++;
	}

	public int count() {
		return ids.length;
	}

	public void close() {
		ids = new int[0];
	}
}
