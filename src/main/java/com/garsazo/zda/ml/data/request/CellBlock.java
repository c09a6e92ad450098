package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The cell towers of a location fix. reset() empties the block, addNew() makes an entry and add() adds it.
 */
public class CellBlock extends VectorCollection {
	public CellBlock(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new CellRecord(getTag());
	}

	public CellRecord addNew() {
		return (CellRecord)createElement();
	}

	public void reset() {
		clear();
	}
}
