package com.garsazo.platform.sqlite;

/**
 * An SQL database that is opened, queried and closed.
 */
public interface Database {
	RecordSet query(String query, String[] params);

	Statement compileStatement(String query);

	boolean isOpen();

	boolean open(boolean readonly);

	boolean close();
}
