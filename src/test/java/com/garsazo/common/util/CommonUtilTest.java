/*
 * Checks three small utilities: the tokenizer, MAC address parsing and matching by signal or
 * address, and a BLE collection that merges repeated sightings.
 */
package com.garsazo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.WifiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilTest {
	@Test
	public void tokenizerCollapsesRunsOfTheDelimiter() {
		// Empty tokens between repeated, leading or trailing commas are skipped, so only "a" and
		// "b" come out.
		Tokenizer tokens = new Tokenizer(",a,,b,", ',');
		assertEquals("a", tokens.next());
		assertEquals("b", tokens.next());
		assertTrue(!tokens.hasMore());
	}

	@Test
	public void macAddressesAreParsedAndMatched() {
		// Each colon group is one byte, so "0:1A:b" gives 0x00, 0x1A, 0x0B. A group that is not
		// hex makes the whole parse return -1.
		assertEquals(0x001A0BL, DeviceFilter.parseMacAddress("0:1A:b"));
		assertEquals(-1, DeviceFilter.parseMacAddress("zz:01"));

		WifiNetwork weak = new WifiNetwork("00:11:22:33:44:55", "a", null, "", -90, 2412);
		WifiNetwork strong = new WifiNetwork("00:11:22:33:44:66", "b", null, "", -40, 2437);
		Vector<WifiNetwork> list = new Vector<>(java.util.List.of(weak, strong));
		// Only the -40 network falls in the range -60 to -1; the -90 one is dropped.
		assertEquals(Collections.singletonList(strong), DeviceFilter.filterByValueRange(list, -60, -1));
		// A mask over all 48 bits needs every address bit to match.
		assertEquals(strong, DeviceFilter.findMatch(0x001122334466L, 0xFFFFFFFFFFFFL, list));
		assertNull(DeviceFilter.findMatch(0x001122334477L, 0xFFFFFFFFFFFFL, list));
	}

	@Test
	public void bleCollectionKeepsTheStrongestSighting() {
		byte[] record = {2, 1, 6};
		BleDeviceCollection devices = new BleDeviceCollection(BleDeviceCollection.Policy.KEEP_STRONGEST);
		// The first three sightings share the same record and count as one device, which keeps
		// -50, its strongest signal. The record {2, 1, 4} is a second device, so the size is 2.
		devices.add(new BleDevice(-80, record));
		devices.add(new BleDevice(-50, record.clone()));
		devices.add(new BleDevice(-70, record.clone()));
		devices.add(new BleDevice(-60, new byte[] {2, 1, 4}));
		assertEquals(2, devices.size());
		assertEquals(-50, devices.iterator().next().getRssi());
	}
}
