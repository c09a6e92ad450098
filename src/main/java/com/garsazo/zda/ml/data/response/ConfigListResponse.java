package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The configurations sent by the server. startIteration() rewinds, then next() gives each entry.
 */
public class ConfigListResponse extends VectorCollection {
	public ConfigListResponse(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new ConfigEntry(getTag());
	}

	public int size() {
		return getSize();
	}
}
