package com.garsazo.platform.database;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.sqlite.DatabaseListener;
import com.garsazo.platform.sqlite.RecordSet;
import com.garsazo.platform.sqlite.SqliteDatabase;
import com.garsazo.platform.sqlite.Statement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A store of records under numeric ids, kept in an SQLite database of the same name. Ids only
 * grow, so key order is also the order in which the records were added. Every call but clear
 * needs the database open.
 */
public class Database implements DatabaseListener {

	private SqliteDatabase db;

	public Database(String name) {
		db = new SqliteDatabase(name, 1, this);
	}

	@Override
	public void onCreate(SqliteDatabase database) {
		run(database.compileStatement("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)"));
	}

	@Override
	public void onUpgrade(SqliteDatabase database, int oldVersion, int newVersion) {
	}

	private static void run(Statement statement) {
		statement.execute();
		statement.close();
	}

	public boolean open(boolean readonly) {
		return db.open(readonly);
	}

	public void close() {
		db.close();
	}

	/**
	 * @return the new record's id.
	 */
	public int insert(DatabaseEntry entry) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		entry.writeTo(new DataOutputStream(bytes));
		Statement statement = db.compileStatement("INSERT INTO records (data) VALUES (?)");
		statement.bindBlob(1, bytes.toByteArray());
		int id = (int) statement.executeInsert();
		statement.close();
		return id;
	}

	/**
	 * Fills the entry from the record.
	 *
	 * @return false when there is no such record, or it cannot be read into the entry.
	 */
	public boolean read(int id, DatabaseEntry entry) {
		RecordSet records = db.query("SELECT data FROM records WHERE id = ?", new String[] {String.valueOf(id)});
		if (records == null) {
			return false;
		}
		try {
			if (records.hasMore()) {
				entry.readFrom(new DataInputStream(new ByteArrayInputStream(records.getBlob(0))));
				return true;
			}
		} catch (IOException e) {
			DebugLog.warn("Database: record " + id + " unreadable - " + e.getMessage());
		} finally {
			records.close();
		}
		return false;
	}

	/**
	 * @return true when the record was there.
	 */
	public boolean delete(int id) {
		Statement statement = db.compileStatement("DELETE FROM records WHERE id = ?");
		statement.bindLong(1, id);
		boolean deleted = statement.executeUpdateDelete() > 0;
		statement.close();
		return deleted;
	}

	/**
	 * Removes every record, opening the database for the time of the call if it is closed.
	 */
	public void clear() {
		boolean opened = !db.isOpen() && db.open(false);
		run(db.compileStatement("DELETE FROM records"));
		if (opened) {
			db.close();
		}
	}

	/**
	 * @param ascending false walks from the newest record to the oldest.
	 * @param orderedByKey key order, which is the order the records were added in.
	 */
	public DatabaseCursor openCursor(boolean ascending, boolean orderedByKey) {
		RecordSet records = db.query("SELECT id FROM records ORDER BY id " + (ascending ? "ASC" : "DESC"), null);
		if (records == null) {
			return null;
		}
		List<Integer> ids = new ArrayList<>();
		for (; records.hasMore(); records.moveNext()) {
			ids.add(records.getInt(0));
		}
		records.close();
		return new DatabaseCursor(ids.stream().mapToInt(Integer::intValue).toArray());
	}
}
