package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;

/**
 * The queued commands of a response. reset() rewinds, then next() gives each command.
 */
public class QueuedCommandList extends VectorCollection {
	public QueuedCommandList(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new QueuedCommand(getTag());
	}

	public void reset() {
		startIteration();
	}
}
