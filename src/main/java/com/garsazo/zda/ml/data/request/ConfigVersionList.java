package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.types.VectorCollection;

/**
 * The configuration versions held by the device. newEntry() makes an entry and addEntry() adds it.
 */
public class ConfigVersionList extends VectorCollection {
	public ConfigVersionList(byte tag) {
		super(tag);
	}

	public TlvElement createElement() {
		return new ConfigVersion(getTag());
	}

	public ConfigVersion newEntry() {
		return (ConfigVersion)createElement();
	}

	public void addEntry(ConfigVersion entry) {
		add(entry);
	}
}
