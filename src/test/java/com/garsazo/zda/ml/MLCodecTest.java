/*
 * Round-trips a message tree through the encoder and decoder, and checks that malformed or
 * incomplete byte input raises MLException. request() builds the tree every test starts from: a
 * request with an API key, device info and a location whose wifi block holds two entries. The
 * decoded tree must equal the original field by field, and re-encoding it must give the same
 * bytes.
 */
package com.garsazo.zda.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.request.DeviceInfoRequest;
import com.garsazo.zda.ml.data.request.LocationRequest;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.request.WifiBlock;
import com.garsazo.zda.ml.data.request.WifiEntry;

import org.junit.Test;

import java.util.Arrays;

public class MLCodecTest {

	/**
	 * Each entry comes from addNew and is attached with add after its rssi is set. This gives the
	 * order -40 then -90 that the round trip checks.
	 */
	private static MLMessage request() {
		MLMessage message = new MLMessage();
		MLRequest request = (MLRequest) message.request.create();
		// The non-ASCII character makes the byte length differ from the character count, which the
		// size check has to account for.
		request.apiKey.set("key-\u00e9");
		DeviceInfoRequest info = (DeviceInfoRequest) request.deviceInfo.create();
		info.timestamp.set(1700000000L);
		WifiBlock wifi = (WifiBlock) ((LocationRequest) request.location.create()).wifiBlock.get();
		for (int rssi : new int[] {-40, -90}) {
			WifiEntry entry = wifi.addNew();
			entry.rssi.setValue(rssi);
			wifi.add(entry);
		}
		return message;
	}

	@Test
	public void roundTripKeepsEveryField() throws Exception {
		MLMessage message = request();
		byte[] bytes = MLCodec.encode(message);
		// getEncodedSize must predict exactly the byte count that encode produces.
		assertEquals(bytes.length, message.getEncodedSize());

		MLMessage decoded = MLCodec.decode(bytes);
		assertTrue(decoded.contentEquals(message));
		MLRequest request = (MLRequest) decoded.getChild(decoded.request);
		assertEquals("key-\u00e9", request.apiKey.get(null));
		// A field never set reads back as the default passed to get, here null, and a child that
		// was never created reads back as null.
		assertNull(request.password.get(null));
		assertNull(decoded.getChild(decoded.response));
		WifiBlock wifi = (WifiBlock) ((LocationRequest) request.location.find()).wifiBlock.find();
		wifi.startIteration();
		assertEquals(-40, ((WifiEntry) wifi.next()).rssi.get(0));
		assertEquals(-90, ((WifiEntry) wifi.next()).rssi.get(0));
		// Re-encoding the decoded tree gives identical bytes, so decoding loses nothing the
		// encoder wrote.
		assertArrayEquals(bytes, MLCodec.encode(decoded));
	}

	@Test
	public void malformedInputIsRefused() throws Exception {
		byte[] bytes = MLCodec.encode(request());
		byte[] badTag = bytes.clone();
		// Replaces the first byte with 30 << 3, which is 240, a tag the decoder must not accept.
		badTag[0] = (byte) (30 << 3);
		byte[] badLength = bytes.clone();
		// Incrementing byte 4 changes a length so it no longer matches the bytes that follow.
		badLength[4]++;
		// The request header follows the message's 4-byte length: give it a fixed-size length.
		byte[] badFieldLength = bytes.clone();
		badFieldLength[5] |= 4;
		// Input cut three bytes short and empty input are refused too. Any input that decodes
		// without MLException fails the test.
		for (byte[] input : new byte[][] {badTag, badLength, badFieldLength, Arrays.copyOf(bytes, bytes.length - 3), new byte[0]}) {
			try {
				MLCodec.decode(input);
				fail("decoded " + Arrays.toString(input));
			} catch (MLException expected) {
			}
		}
	}

	@Test(expected = MLException.class)
	public void missingMandatoryFieldIsRefused() throws Exception {
		MLMessage message = request();
		((DeviceInfoRequest) ((MLRequest) message.request.find()).deviceInfo.find()).timestamp.clear();
		MLCodec.decode(MLCodec.encode(message));
	}
}
