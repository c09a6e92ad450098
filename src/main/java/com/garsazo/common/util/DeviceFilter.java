/*
 * Static helpers for working with Vectors of WifiNetwork records. parseMacAddress turns a
 * colon-separated hex address into a long. filterByValueRange keeps the networks whose RSSI falls
 * within optional bounds. findMatch and containsMatch compare a masked address against each
 * network's BSSID hash.
 */
package com.garsazo.common.util;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;

import java.util.Enumeration;
import java.util.Vector;

public class DeviceFilter
{
	/**
	 * Each colon-separated part is padded to two hex digits and all parts are joined, so "1:2b:3"
	 * becomes "012b03" and parses to 0x012B03. Any failure, including null input or non-hex text,
	 * is logged and gives -1.
	 */
	public static long parseMacAddress( String macAddress )
	{
		int i, x;
		String part;
		StringBuffer buf;
		
		try
		{
			buf = new StringBuffer();
			i = 0;
			do
			{
				x = macAddress.indexOf( ':', i );
				if( x == -1 )
				{
					part = macAddress.substring( i );
				}
				else
				{
					part = macAddress.substring( i, x );
					i = x+1;
				}
				
				// Each part must be a 2-digit hex number
				//
				if( part.length() == 0 )
					buf.append( "00" );
				else if( part.length() == 1 )
					buf.append( "0" );
			
				buf.append( part );
			}
			while( x != -1 );

			return Long.parseLong( buf.toString(), 16 );
		}
		catch( Exception e )
		{
			DebugLog.error( "Exception converting mac - " + macAddress + " - " + e.getMessage() );
			return -1;
		}
	}
	
	/**
	 * Returns a new Vector of the networks whose getRssi value passes inRange, in the input order.
	 * Every element must be a WifiNetwork or the cast throws.
	 */
	public static Vector filterByValueRange( Vector list, int minValue, int maxValue )
	{
		Vector newlist;
		Enumeration enumer;
		WifiNetwork info;
		
		if( list == null )
			return null;	// Lets the caller distinguish between no list provided and
							// a list where no entry met the filter requirements
		
		newlist = new Vector();
		
		enumer = list.elements();
		while( enumer.hasMoreElements())
		{
			info = (WifiNetwork) enumer.nextElement();
			
			if( DeviceFilter.inRange( info.getRssi(), minValue, maxValue ))
				newlist.addElement( info );
		}
		
		return newlist;
	}
	
	// A bound of -1 means that side is unbounded
	private static boolean inRange( int val, int min, int max )
	{
		// Both bounds are inclusive: with min 10 and max 20, values 10 and 20 pass while 21 fails.
		if( max != -1 && val > max )
			return false;
		
		if( min != -1 && val < min )
			return false;
		
		return true;
	}
	
	public static boolean containsMatch( long macAddress, long macMask, Vector list )
	{
		return (findMatch( macAddress, macMask, list ) != null);
	}
	
	/**
	 * Returns the first network in list order whose BSSID hash agrees with macAddress on every bit
	 * set in macMask. A mask of 0 matches the first entry, and an all-ones mask needs an exact
	 * match.
	 */
	public static WifiNetwork findMatch( long macAddress, long macMask, Vector list )
	{
		Enumeration enumer;
		WifiNetwork info;
		long source;
		
		if( list == null )
			return null;
		
		source = macAddress & macMask;
		
		enumer = list.elements();
		while( enumer.hasMoreElements())
		{
			info = (WifiNetwork) enumer.nextElement();

			if ((info.getBssidHash() & macMask) == source)
				return info;
		}
		
		return null;
	}
}
