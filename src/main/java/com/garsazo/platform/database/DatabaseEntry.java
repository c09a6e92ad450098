package com.garsazo.platform.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record that writes itself to, and reads itself from, a Database.
 */
public interface DatabaseEntry {
	void readFrom(DataInputStream from) throws IOException;

	void writeTo(DataOutputStream to) throws IOException;
}
