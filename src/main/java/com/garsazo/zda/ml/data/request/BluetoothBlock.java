package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The BLE devices of a location fix. reset() empties the block, addNew() makes an entry and add() adds it.
 */
public class BluetoothBlock extends VectorCollection {
	public BluetoothBlock(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new BluetoothEntry(getTag());
	}

	public BluetoothEntry addNew() {
		return (BluetoothEntry)createElement();
	}

	public void reset() {
		clear();
	}
}
