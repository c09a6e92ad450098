/*
 * Persists a fixed-capacity ring of bytes in a random-access file whose first 16 bytes are a
 * header holding read position, write position, used size and capacity. The constructor loads that
 * header or, when it can't be read, writes a fresh zeroed one, so capacity starts at 0 and append
 * does nothing until setCapacity is called. append writes with wraparound and, once the ring
 * overflows, moves the read position so only the newest capacity bytes remain. readContents
 * returns those bytes oldest first, and every state change is saved back to the header.
 */
package com.garsazo.common.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CircularFileBuffer
{
	/**
	 * Positions are offsets into the data region after the header, kept in 0..capacity; size is
	 * the count of valid bytes and never exceeds capacity.
	 */
	private int readPosition   = 0;
	private int writePosition  = 0;
	private int size           = 0;
	private int capacity      = 0;

	private RandomAccessFile file = null;

	public CircularFileBuffer( String fileName ) throws IOException
	{
		file = new RandomAccessFile( fileName, "rw" );

    	// On a new or short file readInt hits end of file, so loadHeader zeroes the fields and
    	// returns false, and a header is written.
    	if( !loadHeader())
    		saveHeader();
	}

	private synchronized void saveHeader() throws IOException
	{
		if( file != null )
		{
		    file.seek( 0 );
		    file.writeInt( readPosition );
		    file.writeInt( writePosition );
		    file.writeInt( size );
		    file.writeInt( capacity );
		}
	}

    private synchronized boolean loadHeader()
    {
		try
		{
			if( file != null )
			{
			    file.seek( 0 );
			    readPosition = file.readInt();
			    writePosition = file.readInt();
			    size = file.readInt();
			    capacity = file.readInt();
			}

			return true;
		}
		catch( IOException e )
		{
		}

		readPosition = 0;
		writePosition = 0;
		size = 0;
		capacity = 0;

		return false;
    }

    /**
     * Capacity is kept; only the contents are discarded.
     */
    public synchronized void reset() throws IOException
    {
   		size = 0;
   		readPosition = 0;
   		writePosition = 0;

   		saveHeader();
    }

	/**
	 * Resizing copies the current contents out, resets and appends them again, so shrinking keeps
	 * only the newest bytes. Example: 8 bytes with new capacity 5 ends with readPosition 3, size
	 * 5, and readContents returns the last 5 bytes.
	 */
	public synchronized void setCapacity( int newCapacity ) throws IOException
	{
		byte[] contents;

		if( newCapacity != capacity )
		{
			contents = readContents();
			reset();

			capacity = newCapacity;
			append( contents );
		}
	}

	public synchronized void append( byte[] data ) throws IOException
	{
		// The local size shadows the field; the field is updated through this.size.
		int offset, len, size;

		if( data == null || data.length == 0 || capacity == 0 )
			return;

		if( file != null )
		{
			size = data.length;

			offset = 0;

			// Data starts after the 16-byte header
			file.seek( writePosition + 16 );

			while( size > 0 )
			{
				// Reaching the end of the data region wraps both the file pointer and
				// writePosition back to offset 0.
				if( writePosition == capacity )
				{
					file.seek( 16 );
					writePosition = 0;
				}

				len = Math.min( capacity - writePosition, size );

				file.write( data, offset, len );

				writePosition += len;

				size -= len;
				offset += len;

				this.size += len;
			}

			// After an overflow the oldest valid byte is the one just past the last write.
			// Example: capacity 10, writePosition 8, size 10, appending 5 bytes writes 2 then 3,
			// so writePosition becomes 3, readPosition 3 and size stays 10.
			if( this.size > capacity )
			{
				readPosition = writePosition;
				this.size = capacity;
			}

			saveHeader();
		}
	}

	/**
	 * Reads size bytes starting at readPosition, wrapping at capacity. Example: capacity 10,
	 * readPosition 7, size 6 reads offsets 7 to 9 and then 0 to 2. The header is not changed, so
	 * contents can be read repeatedly.
	 */
	public synchronized byte[] readContents() throws IOException
	{
		int temp, pos, offset, len, size;
		byte[] buf;

		if( file == null )
			return null;

		size = this.size;
		buf = new byte[size];
		pos = readPosition;

		file.seek( pos + 16 );

		offset = 0;

		while(  size > 0 )
		{
			if( pos == capacity )
			{
				file.seek( 16 );
				pos = 0;
			}

			len = Math.min( size, capacity - pos );
			temp = file.read( buf, offset, len );
			if( temp == -1 )
				throw new IOException( "Unexpected end of file reached" );

			offset += temp;
			size -= temp;
			pos += temp;
		}

		return buf;
	}
}
