package com.garsazo.zda.agent;

import com.garsazo.common.util.Tokenizer;
import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.response.ConfigEntry;
import com.garsazo.zda.ml.data.response.ConfigListResponse;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The configurations received from the server, by id. Each is a set of integer settings, with its
 * version under the key VERSION. Where configurations share a setting, the higher id wins.
 */
public class Configuration
{
	public static final int VERSION = 3001;

	private final TreeMap<Integer, Map<Integer, Integer>> configs = new TreeMap<Integer, Map<Integer, Integer>>();

	public synchronized Set<Integer> getConfigIds()
	{
		return new TreeSet<Integer>(configs.keySet());
	}

	/**
	 * 0 when the configuration or its setting is absent.
	 */
	public synchronized int getValue(int id, int key)
	{
		Map<Integer, Integer> config = configs.get(id);
		Integer value = (config == null) ? null : config.get(key);
		return (value == null) ? 0 : value;
	}

	public synchronized Map<Integer, Integer> getSettings()
	{
		Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
		for (Map<Integer, Integer> config : configs.values())
			settings.putAll(config);
		settings.remove(VERSION);
		return settings;
	}

	public int getEntry(int key)
	{
		Integer value = getSettings().get(key);
		return (value == null) ? 0 : value;
	}

	public boolean getBoolean(int key)
	{
		return getEntry(key) != 0;
	}

	/**
	 * Replaces each configuration the response carries. Its settings come as "key=value,key=value".
	 */
	public synchronized void update(MLMessage message)
	{
		MLResponse response = (MLResponse) message.getChild(message.response);
		ConfigListResponse list = (response == null) ? null : (ConfigListResponse) response.getChild(response.configs);
		if (list == null)
			return;

		list.startIteration();
		ConfigEntry entry;
		while ((entry = (ConfigEntry) list.next()) != null)
		{
			Map<Integer, Integer> config = new HashMap<Integer, Integer>();
			Tokenizer pairs = new Tokenizer(entry.settings.get(""), ',');
			while (pairs.hasMore())
			{
				Tokenizer pair = new Tokenizer(pairs.next(), '=');
				config.put(Integer.valueOf(pair.next().trim()), Integer.valueOf(pair.next().trim()));
			}
			config.put(VERSION, entry.version.get(0));
			configs.put(entry.id.get(0), config);
		}
	}
}
