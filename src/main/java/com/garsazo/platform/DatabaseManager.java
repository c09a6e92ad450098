/*
 * Creates one process-wide manager on first use and caches one Database per name, so every caller
 * asking for the same name shares one instance.
 */
package com.garsazo.platform;

import com.garsazo.platform.database.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one Database per name.
 */
public class DatabaseManager {
	private static DatabaseManager instance;

	private Map<String, Database> databases = new HashMap<>();

	private DatabaseManager() {
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized Database getDatabase(String name) {
		Database database = databases.get(name);
		// Synchronization stops two callers from each building a Database for the same new name.
		if (database == null) {
			database = new Database(name);
			databases.put(name, database);
		}
		return database;
	}
}
