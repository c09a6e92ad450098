package com.garsazo.platform.sqlite;

/**
 * The rows of a query, read one at a time from the first.
 */
public interface RecordSet {
	int getInt(int index);

	long getLong(int index);

	String getString(int index);

	byte[] getBlob(int index);

	boolean hasMore();

	void moveNext();

	void close();
}
