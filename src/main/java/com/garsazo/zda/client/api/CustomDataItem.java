package com.garsazo.zda.client.api;

/**
 * A key and value pair of client data.
 */
public class CustomDataItem {
	public String key;
	public String value;
}
