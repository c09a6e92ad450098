/*
 * Adapts an Android Cursor to RecordSet as a forward-only row loop: the getters read columns of
 * the current row by index, moveNext advances, and hasMore stays true until the cursor passes its
 * last row.
 */
package com.garsazo.platform.sqlite;

import android.database.Cursor;

public class CursorWrapper implements RecordSet{

	private Cursor cursor;

	public CursorWrapper(Cursor cursor){
		this.cursor=cursor;
		// With zero rows, isAfterLast reports true, so hasMore is false at once.
		cursor.moveToFirst();
	}

	@Override
	public int getInt(int index){
		return cursor.getInt(index);
	}

	@Override
	public long getLong(int index){
		return cursor.getLong(index);
	}

	@Override
	public String getString(int index){
		return cursor.getString(index);
	}

	@Override
	public byte[] getBlob(int index){
		return cursor.getBlob(index);
	}

	@Override
	public boolean hasMore(){
		return !cursor.isAfterLast();
	}

	@Override
	public void moveNext(){
		cursor.moveToNext();
	}

	@Override
	public void close(){
		cursor.close();
	}
}
