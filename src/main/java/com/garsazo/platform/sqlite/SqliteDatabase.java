package com.garsazo.platform.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

/**
 * Provides access to an SQLite Database.
 */
public class SqliteDatabase implements Database{

	private String dbName;
	private SQLiteDatabase database = null;
	private OpenHelper helper = null;
	private DatabaseListener listener;

	/**
	 *  The listener receives database creation and upgrade events,
	 *  which are triggered when the database is opened.
	 */
    public SqliteDatabase(String dbName, int version, DatabaseListener listener){
        this.dbName= dbName;
		this.listener = listener;
		// Nothing is opened here. Creation or upgrade runs during the first open call.
		this.helper = new OpenHelper(dbName, version);
    }

	/**
	 * Executes a query on the database, and returns the result set.
	 * 
	 * @param query the SQL query to execute
	 * @param params parameters for the query
	 * @return a record set (cursor) for the query, or null if the database is not open or an error occurred.
	 */
	@Override 
	public RecordSet query(String query, String[] params){
		// Returns null when the database is closed or when rawQuery throws, so callers must check
		// for null.
		if (isOpen()){
			try {
            	Cursor c = database.rawQuery(query, params);
            	return new CursorWrapper(c);
			} catch (Exception e) {
				DebugLog.error("Exception executing query on SQLite Database '" + dbName + "' - " + e.getMessage());
			}
		}
        return null;
    }
	
	/**
	 * Compiles a SQL statement so that it can be executed multiple times with different arguments.
	 * While the listener handles a creation or upgrade event, the database being created or
	 * upgraded is used.
	 * @param query the SQL statement to compile
	 * @return a Statement object for the compiled query, or null if no database is available or an error occurred.
	 */
    @Override 
    public synchronized Statement compileStatement(String query){
		// During onCreate or onUpgrade the helper is still inside getReadableDatabase or
		// getWritableDatabase, so database is null and activeDb is the only usable handle.
		if (isOpen() || helper.activeDb != null){
			try{
				SQLiteStatement pa = (database == null) ? helper.activeDb.compileStatement(query) : database.compileStatement(query);
				return new CompiledStatement(pa);
			} catch (Exception e){
				DebugLog.error("Exception compiling statement on SQLite Database '" + dbName + "' - " + e.getMessage());
			}
		}
        return null;
    } 
    
    /**
     * Returns true if the database is open.
     */
    @Override 
    public synchronized boolean isOpen(){
        return (database != null); 
    } 
    
    /**
	 * Open the database. 
	 *
	 * @param readonly true to open the database read-only
	 * @return true if the database was successfully opened.
	 */
	@Override 
    public synchronized boolean open(boolean readonly){
		// An open database is left as it is and reported as failure rather than reopened.
		if (database != null){
			DebugLog.warn("SQLite Database '" + dbName + "' is already open");
        	return false;
		}
		
		try {
			// May run the listener's onCreate or onUpgrade before returning.
			database = (readonly) ? helper.getReadableDatabase() : helper.getWritableDatabase();
			return (database != null);
		} catch (Exception ex) {
			DebugLog.error("Exception opening SQLite Database '" + dbName + "' - " + ex.getMessage());
		}
		return false;
    }
	
	/**
	 * Closes the database.
	 * @return true if the database was successfully closed. 
	 */
	@Override 
	public synchronized boolean close(){
	    if (database == null) {
	    	DebugLog.warn("SQLite Database '" + dbName + "' is already closed");
	        return false;
	    }
	    try {
	    	database.close();
	        // Cleared only after a successful close. If close throws, the field keeps the old
	        // handle.
	        database = null;
	        return true;
	    } catch (Exception ex) {
	    	DebugLog.error("Exception closing SQLite Database '" + dbName + "' - " + ex.getMessage());
	    }
	    return false;
	}
	
	private class OpenHelper extends SQLiteOpenHelper {

		/** 
		 * Holds the database passed to onCreate and onUpgrade while the listener runs, so that
		 * statements can be compiled before the result of the getReadableDatabase or
		 * getWritableDatabase methods is available.
		 */
		public SQLiteDatabase activeDb = null;

		public OpenHelper(String dbName, int version) {
			super(AppContext.getContext(), dbName, null, version);
		}

		@Override 
		public void onCreate(SQLiteDatabase db){
			if (listener != null) {
				// Set for the length of the listener call so that compileStatement can reach the
				// database before open has returned.
				activeDb = db;
				listener.onCreate(SqliteDatabase.this);
				activeDb = null;
			}
		}
	
		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			if (listener != null) {
				activeDb = db;
				listener.onUpgrade(SqliteDatabase.this, oldVersion, newVersion);
				activeDb = null;
			}
		}
	}
}
