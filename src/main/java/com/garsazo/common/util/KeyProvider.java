package com.garsazo.common.util;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.FileStorage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * The key that protects the agent's stored data: 16 random bytes made on first use and kept in
 * the file "zda.key" of the agent's storage.
 */
public class KeyProvider
{
	private static final String	KEY_FILE	= "zda.key";
	private static final int	KEY_LENGTH	= 16;

	private static byte[]		key			= null;

	/**
	 * Returns null when the key can neither be read nor saved.
	 */
	public static synchronized byte[] getKey()
	{
		if( key != null )
			return key;

		try
		{
			String path = FileStorage.getBasePath() + KEY_FILE;
			InputStream in = FileStorage.open( path );
			byte[] bytes = new byte[KEY_LENGTH];
			if( in != null )
			{
				try
				{
					new DataInputStream( in ).readFully( bytes );
				}
				finally
				{
					in.close();
				}
			}
			else
			{
				new SecureRandom().nextBytes( bytes );
				FileStorage.write( path, new ByteArrayInputStream( bytes ));
			}
			key = bytes;
		}
		catch( Exception e )
		{
			DebugLog.error( "KeyProvider: no key - " + e.getMessage());
		}
		return key;
	}
}
