/*
 * Adapts an Android SQLiteStatement to the Statement interface; every call passes straight
 * through, so binding indices start at 1 and errors arrive as the platform's exceptions.
 */
package com.garsazo.platform.sqlite;

import android.database.sqlite.SQLiteStatement;

/**
 * A Statement over an SQLiteStatement.
 */
public class CompiledStatement implements Statement {

	private SQLiteStatement statement;

	public CompiledStatement(SQLiteStatement statement) {
		this.statement = statement;
	}

	@Override
	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}

	@Override
	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		statement.bindBlob(index, value);
	}

	@Override
	public void execute() {
		statement.execute();
	}

	@Override
	public long executeInsert() {
		return statement.executeInsert();
	}

	/**
	 * Database.delete uses this row count to tell whether the record existed.
	 */
	@Override
	public int executeUpdateDelete() {
		return statement.executeUpdateDelete();
	}

	/**
	 * After close the statement cannot be run again, so callers close it only when they are
	 * finished with it.
	 */
	@Override
	public void close() {
		statement.close();
	}
}
