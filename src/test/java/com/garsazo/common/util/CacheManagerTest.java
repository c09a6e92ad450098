/*
 * Checks the cache using helpers that build it from a file name, a count limit and initial items,
 * and then read back up to a given number of items, oldest first. The cases cover pruning by count
 * and by age, removal by id, clearing, and that the stored bytes are not the added text.
 */
package com.garsazo.common.util;

import static examples.ZdaAgentExample.cache;
import static examples.ZdaAgentExample.cachedItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheManagerTest {
	@Test
	public void prunesTheOldestBeyondTheCountAndRemovesById() throws Exception {
		// With a limit of 2, adding "a", "b" and "c" drops "a", the oldest.
		CacheManager cache = cache("count.db", 2, "a", "b", "c");
		assertEquals(List.of("b", "c"), cachedItems(cache, 10));
		assertEquals(List.of("b"), cachedItems(cache, 1));

		int[] ids = new int[2];
		cache.getItems(ids, new byte[2][], true);
		// The ids come back oldest first, so removing only the first one deletes "b".
		cache.removeItems(ids, 1);
		assertEquals(List.of("c"), cachedItems(cache, 10));
		cache.clearCache();
		assertEquals(List.of(), cachedItems(cache, 10));
	}

	@Test
	public void prunesFromTheOldestUntilAYoungItem() throws Exception {
		CacheManager cache = cache("age.db", -1, "old");
		// Sleeping 1100 ms puts "old" past a max age of 1, while "new", added afterwards, stays
		// within it.
		Thread.sleep(1100);
		cache.addItem("new".getBytes());
		cache.setMaxAge(1);
		assertEquals(List.of("new"), cachedItems(cache, 10));
	}

	@Test
	public void storesTheItemsEncrypted() throws Exception {
		cache("secret.db", -1, "plain text");
		CacheManager unencrypted = new CacheManager("secret.db");
		unencrypted.initialize(false);
		assertNotEquals("plain text", cachedItems(unencrypted, 1).get(0));
	}
}
