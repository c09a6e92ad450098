package com.garsazo.zda.agent;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings in force, as last applied from the configuration, with defaults for those it does
 * not give. Keys: 1 push, 1003 the fallback age limit in seconds, 1010 location on, 1011 use GPS,
 * 1012 cell, 1021 classic Bluetooth, 1022 BLE (0 off, 1 on, 2 the provider may switch the radio
 * on). Auxiliary parameter n is the setting AUX_BASE + n: 0 is the BLE scan cycle in seconds,
 * 1 the age limit of a fix in seconds (-1 none, -2 that of setting 1003).
 */
public class AgentSettings
{
	public static final int AUX_BASE = 2000;

	private static final Map<Integer, Integer> DEFAULTS = new HashMap<Integer, Integer>();
	static
	{
		DEFAULTS.put(1003, 300);
		DEFAULTS.put(1010, 1);
		DEFAULTS.put(1011, 1);
		DEFAULTS.put(1012, 1);
		DEFAULTS.put(1021, 1);
		DEFAULTS.put(1022, 1);
		DEFAULTS.put(AUX_BASE, 10);
		DEFAULTS.put(AUX_BASE + 1, -2);
	}

	private Map<Integer, Integer> applied = new HashMap<Integer, Integer>();

	synchronized void apply(Map<Integer, Integer> settings)
	{
		applied = new HashMap<Integer, Integer>(settings);
	}

	public synchronized int getSetting(int key)
	{
		Integer value = applied.get(key);
		if (value == null)
			value = DEFAULTS.get(key);
		return (value == null) ? 0 : value;
	}

	public int getSettingOrDefault(int aux)
	{
		return getSetting(AUX_BASE + aux);
	}
}
