package com.garsazo.platform.sqlite;

/**
 * Builds or upgrades the tables when a database is opened.
 */
public interface DatabaseListener {
	void onCreate(SqliteDatabase database);

	void onUpgrade(SqliteDatabase database, int oldVersion, int newVersion);
}
