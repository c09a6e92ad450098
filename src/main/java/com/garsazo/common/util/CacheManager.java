/*
 * Keeps byte arrays in a named platform database as timestamped records and trims them by count
 * and by age. initialize obtains the database (and, when asked, a key from KeyProvider) and must
 * run first. uninitialize releases both, after which the null-database checks turn most calls into
 * no-ops. Each public method is synchronized and opens and closes the database around its own
 * work. addItem, getItems, setMaxItems and setMaxAge all call pruneCache, so limits are applied on
 * every write, before every read and whenever a limit changes. Records are serialized by the
 * nested CacheEntry, which encrypts the payload only when a key is held.
 */
package com.garsazo.common.util;

import com.garsazo.platform.DatabaseManager;
import com.garsazo.platform.database.Database;
import com.garsazo.platform.database.DatabaseCursor;
import com.garsazo.platform.database.DatabaseEntry;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.DebugMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CacheManager
{
	/**
	 * Name passed to DatabaseManager to select the backing database.
	 */
	private String		cacheName			= null;
	/**
	 * Null until initialize succeeds and again after uninitialize; getItems, removeItems,
	 * pruneCache and clearCache return early while it is null.
	 */
	private Database	database			= null;
	/**
	 * Null means entries are stored unencrypted; the same key is handed to every CacheEntry so
	 * writes and reads use one key.
	 */
	private byte[]		encryptionKey		= null;
	/**
	 * Both limits use -1 to mean "no limit"; pruneCache skips a check whose limit is -1.
	 */
	private int			maxItems			= -1;
	private int			maxAgeSeconds		= -1;

	private boolean debugLogging = false;
	
	public CacheManager( String name )
	{
		cacheName = name;
	}

	private void log( String msg )
	{
		if( debugLogging )
			DebugLog.print( "CacheManager: " + msg );
	}
	
	/**
	 * Returns the id assigned by the database, or -1 for null data, a failed open or an exception.
	 * Pruning runs even when the insert failed, so a newly added item can itself be removed at
	 * once if the count limit is already exceeded.
	 */
	public synchronized int addItem( byte[] data )
	{
		int id = -1;
				
		if( data == null )
			return -1;

		log( "addItem()" );

		try
		{
			if( database.open( false ))
			{
				// The entry is stamped with the current wall-clock time, which pruneCache later
				// compares against maxAgeSeconds.
				id = database.insert( new CacheEntry( encryptionKey, System.currentTimeMillis(), data ));
				log( "Item added, id=" + id );
				database.close();
			}
		}
		catch( Exception e )
		{
			DebugLog.error( "Exception adding item to cache: " + e.getMessage());
		}

		// See if we need to remove items from the cache now
		//
		pruneCache();

		return id;
	}

	public synchronized int getItems( int ids[], byte[][] dataItems, boolean orderedByKey )
	{	
		// Reads up to ids.length items in cursor order and returns how many were read
		//
		int i, idx;
		CacheEntry entry;
		StringBuffer buf;
		DatabaseCursor cursor;
		
		if( database == null )
			return 0;
		
		if( (ids == null) || (dataItems == null) || (ids.length != dataItems.length ))
			return 0;

		log( "getItems() - " + ids.length + " items requested" );
		
		// Pruning first means expired or excess entries are deleted before reading, so they are
		// never returned.
		pruneCache();
		
		idx = 0;
		try
		{
			if( database.open( false ))
			{
				try
				{
					// orderedByKey is passed straight to the cursor and decides the order in which
					// ids and data are filled in.
					cursor = database.openCursor( true, orderedByKey );
					if( cursor != null )
					{
						try
						{
							// One entry object is reused for every read; when no key is set,
							// readFrom allocates a new array per record, so each dataItems slot
							// gets its own array.
							entry = new CacheEntry( encryptionKey );
							while( cursor.hasMore() && (idx < ids.length) )
							{
								ids[idx] = cursor.current();
													
								// If a read fails, idx is not advanced, so the next cursor id
								// overwrites ids[idx] and the slots stay packed. Slots at or
								// beyond the returned count are left untouched.
								if( database.read( ids[idx], entry ))
								{
									dataItems[idx] = entry.data;
									idx++;
								}
								
								cursor.next();
							}
						}
						finally
						{
							cursor.close();
						}
					}
				}
				finally
				{
					database.close();
				}
			}
		}
		catch( Exception e )
		{
			DebugLog.error( "Exception getting items for cache: " + e.getMessage());
		}

		if( debugLogging )
		{			
			buf = new StringBuffer();
			buf.append( "Got " + idx + " items: ");
			for( i = 0; i < idx; ++i )
			{
				if( i != 0 )
					buf.append( "," );
				
				buf.append( ids[i] );
			}
		
			log( buf.toString());
		}
		
		return idx;
	}

	public synchronized void uninitialize()
	{
		log( "uninitialize()" );
		
		if( database != null )
		{
			database.close();
			database = null;
		}
		// Dropping the key means a later initialize(false) stores new entries unencrypted.
		encryptionKey = null;
	}

	/**
	 * Setting a lower limit deletes excess entries immediately rather than on the next add.
	 */
	public synchronized void setMaxItems( int max )
	{
		log( "Max items = " + max );
		maxItems = max;
		pruneCache();
	}

	public synchronized void initialize( boolean useEncryption )
	{
		// Must be called before any other method. Until then, and after uninitialize, the methods
		// that check for a null database do nothing.
		database = DatabaseManager.getInstance().getDatabase( cacheName );
		log( "initialize() - useEncryption = " + useEncryption );
		
		// If encryption is requested but no key is available, the database is closed and nulled,
		// which disables the cache instead of storing data unencrypted.
		if( useEncryption )
		{
			encryptionKey = KeyProvider.getKey();
			if( encryptionKey == null )
			{
				database.close();
				database = null;				
			}
		}
	}

	/**
	 * Deletes the first cnt ids; cnt larger than the array length is rejected, and each delete
	 * result is only logged.
	 */
	public synchronized void removeItems( int ids[], int cnt )
	{
		int i;
		StringBuffer buf;
		
		if( database == null )
			return;
		
		if( (ids == null) || (cnt > ids.length) )
			return;
		
		if( debugLogging )
		{
			buf = new StringBuffer();
			buf.append( "removeItems(");
			for( i = 0; i < cnt; ++i )
			{
				if( i != 0 )
					buf.append( "," );
				
				buf.append( ids[i] );
			}
			
			buf.append( ")" );
			log( buf.toString() );
		}
		try
		{			
			if( database.open( false ))
			{
				for( i = 0; i < cnt; ++i )
					log( "db.remove() returned " + database.delete( ids[i] ));
					
				database.close();
			}
		}
		catch( Exception e )
		{
			DebugLog.error( "Exception removing items from cache: " + e.getMessage());
		}
	}

	/**
	 * Runs the count check and then the age check, each in its own open/close of the database. An
	 * exception is logged and the database closed, and the other check still runs.
	 */
	public synchronized void pruneCache()
	{
		int ids[];
		Vector items;
		Integer item;
		StringBuffer buf;
		Enumeration enumer;
		CacheEntry entry;
		long curtime, itemage;
		DatabaseCursor cursor;
		int i, id, cnt, numToPrune;
		
		if( database == null )
			return;

		// Check max items
		//
		if( maxItems != -1 )
		{
			log( "pruneCache() - checking num of items, max=" + maxItems );
			
			try
			{
				if( database.open( false ))
				{
					cursor = database.openCursor( true, false );
					if( cursor != null )
					{
						// Example: 12 stored items with maxItems 10 gives numToPrune 2, so the
						// first two ids in cursor order are deleted.
						cnt = cursor.count();
						log( "There are currently " + cnt + " items in the cache" );
								
						numToPrune = cnt - maxItems;
						if( numToPrune > 0 )
						{
							ids = new int[numToPrune];
							for( i = 0; i < numToPrune && cursor.hasMore(); ++i )
							{
								if( cursor.hasMore())
								{
									ids[i] = cursor.current(); 
									cursor.next();
								}
								else
									ids[i] = -1;
							}
									
							if( debugLogging )
							{
								buf = new StringBuffer();
								buf.append( "Pruning items - " );
							
								for( i = 0; i < numToPrune; ++i )
								{
									if( i != 0 )
										buf.append( "," );
									
									buf.append( ids[i] );
								}
								
								log( buf.toString() );
							}							
							
							for( i = 0; i < numToPrune; ++i )
							{
								// Entries left as -1 are skipped rather than passed to delete.
								if( ids[i] != -1 )
								{
									log( "db.remove() returned " + database.delete( ids[i] ));
								}
							}
						}
						
						cursor.close();    			
					}
					database.close();
				}			 	
			}
			catch( Exception e )
			{
				DebugLog.error( "Exception pruning items from cache: " + e.getMessage());
				database.close();
			}
		}
		
		// Check max age
		//
		if( maxAgeSeconds != -1 )
		{
			log( "pruneCache() - checking age of items, max=" + maxAgeSeconds );
			curtime = System.currentTimeMillis();
			
			try
			{
				if( database.open( false ))
				{
					cursor = database.openCursor( true, false );
					if( cursor != null )
					{
						items = new Vector();
						entry = new CacheEntry( encryptionKey );
						
						while( cursor.hasMore())
						{
							id = cursor.current();
							
							if( database.read( id, entry ))
							{
								// Whole seconds, truncated: an entry stored 125500 ms ago is 125 s
								// old, so with maxAgeSeconds 120 it is pruned, while one 119999 ms
								// old (119 s) stops the scan.
								itemage = (curtime - entry.timestamp) / 1000;
								if( itemage < maxAgeSeconds )
									break;  // Items added to the cursor in order, so no need to continue
								
								log( "Item " + id + " is " + itemage + " seconds old, requires pruning" );
								items.addElement( id );
							}
							cursor.next();
						}

						// Deletion happens only after the cursor is closed, working from the
						// collected ids.
						cursor.close();
						
						if( debugLogging )
						{
							enumer = items.elements();
							
							if( enumer.hasMoreElements())
							{
								buf = new StringBuffer();
								buf.append( "Pruning items - " );
								
								while( enumer.hasMoreElements())
								{
									buf.append( enumer.nextElement() );
									if( enumer.hasMoreElements())
										buf.append( "," );
								}
								
								log( buf.toString() );
							}
						}
						
						enumer = items.elements();
						while( enumer.hasMoreElements())
						{
							item = (Integer) enumer.nextElement();
							
							log( "db.remove() returned " + database.delete( item.intValue() ));
						}
					}
		    			
					database.close();
				}			 	
			}
			catch( Exception e )
			{
				DebugLog.error( "Exception pruning items from cache: " + e.getMessage());
				database.close();
			}
		}
	}

	public synchronized void setMaxAge( int maxSeconds )
	{
		log( "Max age = " + maxSeconds );
		maxAgeSeconds = maxSeconds;
		pruneCache();
	}

	/**
	 * Clears the whole database without opening it first; the limits and key are kept.
	 */
	public synchronized void clearCache()
	{
		log( "clearCache()" );
		
		if( database != null )
			database.clear();
	}

    /**
     * Serializes one cache record as: int version (written as 1), long timestamp, int payload
     * length, then payload bytes, encrypted through DebugMode when a key is set. The key is held
     * per entry, not written to the stream.
     */
    private static class CacheEntry implements DatabaseEntry
    {
    	private byte[] encryptionKey = null;
    	
    	public long timestamp = -1;
    	public byte[] data = null;
    	
        /**
         * Used for reading, where timestamp and data are filled by readFrom.
         */
        public CacheEntry( byte[] key )
        {
        	encryptionKey = key;
        }

        public CacheEntry( byte[] key, long ts, byte[] b )
        {
        	encryptionKey = key;
        	timestamp = ts;
        	data = b;
        }
        
    	@Override
    	public void readFrom( DataInputStream from ) throws IOException
    	{
    		int length;
    		byte[] temp;

    		// The version is read only to advance the stream; its value is not checked and the
    		// variable is then reused for the length.
    		length = from.readInt();	// version
    		
    		timestamp = from.readLong();
    		
    		length = from.readInt();
    		temp = new byte[length];
    		
    		// A short read throws, so a truncated record is reported as a failed read instead of
    		// returning partly filled data.
    		if( from.read( temp, 0, length ) != length )
    			throw new IOException( "Data missing" );
    		
    		if( encryptionKey != null )
    			data = DebugMode.decrypt( temp, encryptionKey );
    		else
    			data = temp;
    	}
    	
    	@Override
    	public void writeTo( DataOutputStream to ) throws IOException
    	{
    		byte[] bytes;
    		
    		to.writeInt( 1 );	// Version

    		to.writeLong( timestamp );
    		
    		if( encryptionKey != null )
    		{
    			// The written length is that of the encrypted bytes, so readFrom reads exactly
    			// what was stored before decrypting.
    			bytes = DebugMode.encrypt( data, encryptionKey );

    			to.writeInt( bytes.length );
    			to.write( bytes );
    		}
    		else
    		{
    			to.writeInt( data.length );
    			to.write( data );
    		}
    	}
    }
}
