/*
 * Holds one title and info pair for a verification row, plus a field type code that defaults to
 * WHACScanIDInfoAdapter.TYPE_STRING.
 */
package com.wh.us.model.accountcreation;

import com.wh.us.adapter.WHACScanIDInfoAdapter;

public class WHACVerifyRowItem {

	private String title = null;
	private String info = null;
	
	private int fieldType;

	public WHACVerifyRowItem(String title, String info) {
		this.title = title;
		this.info = info;
		
		// Two-argument rows are always string fields; the three-argument form sets any other type.
		this.fieldType = WHACScanIDInfoAdapter.TYPE_STRING;
	}

	public WHACVerifyRowItem(String title, String info, int ftype) {
		this.fieldType = ftype;
		this.info = info;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public int getFieldType() {
		return fieldType;
	}
}
