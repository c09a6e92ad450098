package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The Wi-Fi access points of a location fix. reset() empties the block, addNew() makes an entry and add() adds it.
 */
public class WifiBlock extends VectorCollection {
	public WifiBlock(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new WifiEntry(getTag());
	}

	public WifiEntry addNew() {
		return (WifiEntry)createElement();
	}

	public void reset() {
		clear();
	}
}
