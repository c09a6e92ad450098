package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The classic Bluetooth devices of a location fix. reset() empties the block, addNew() makes an entry and add() adds it.
 */
public class BeaconBlock extends VectorCollection {
	public BeaconBlock(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new BeaconEntry(getTag());
	}

	public BeaconEntry addNew() {
		return (BeaconEntry)createElement();
	}

	public void reset() {
		clear();
	}
}
