package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The identities of the account. reset() rewinds, then next() gives each identity.
 */
public class IdentityListResponse extends VectorCollection {
	public IdentityListResponse(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new IdentityResponse(getTag());
	}

	public void reset() {
		startIteration();
	}
}
