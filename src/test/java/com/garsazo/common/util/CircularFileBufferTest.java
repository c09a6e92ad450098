/*
 * Checks a fixed-capacity byte ring kept in a file. Appends past the capacity overwrite the oldest
 * bytes, and a header in the file lets a new instance on the same path carry on.
 */
package com.garsazo.common.util;

import static org.junit.Assert.assertEquals;

import examples.ZdaAgentExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class CircularFileBufferTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String text(byte[] bytes) {
		return new String(bytes);
	}

	@Test
	public void keepsTheNewestBytesOldestFirst() throws Exception {
		File file = folder.newFile();
		// The capacity is 8 and 10 bytes are appended, so the oldest two, "ab", are dropped.
		assertEquals("cdefghij", text(ZdaAgentExample.ringBuffer(file, 8, "abcdef", "ghij")));

		// The header in the file carries the positions over to a new instance.
		CircularFileBuffer reopened = new CircularFileBuffer(file.getPath());
		reopened.append("k".getBytes());
		assertEquals("defghijk", text(reopened.readContents()));

		// Shrinking the capacity to 3 keeps only the newest three bytes.
		reopened.setCapacity(3);
		assertEquals("ijk", text(reopened.readContents()));
		reopened.reset();
		assertEquals("", text(reopened.readContents()));
	}

	@Test
	public void withoutCapacityAppendIsIgnored() throws Exception {
		// This buffer never has a capacity set, so nothing is stored.
		CircularFileBuffer buffer = new CircularFileBuffer(folder.newFile().getPath());
		buffer.append("abc".getBytes());
		assertEquals(0, buffer.readContents().length);
	}
}
