package com.garsazo.platform.sqlite;

/**
 * A compiled SQL statement, run once or many times with values bound by position (from 1).
 */
public interface Statement {
	void bindString(int index, String value);

	void bindLong(int index, long value);

	void bindBlob(int index, byte[] value);

	void execute();

	/** @return the row id of the inserted row, or -1. */
	long executeInsert();

	/** @return the number of rows changed. */
	int executeUpdateDelete();

	void close();
}
