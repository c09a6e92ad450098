package com.wh.us.misc;

import com.wh.us.model.parlaycards.WHParlayCardEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders parlay card entries by parsed original date, with ties broken by entry ID. If either date
 * fails to parse, the exception is swallowed and comp stays 0, so that pair compares as equal.
 */
public class WHParlayCardItemComparator implements Comparator<WHParlayCardEntry> {
	@Override
	public int compare(WHParlayCardEntry entry1, WHParlayCardEntry entry2)  {
		int comp = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try
     	{
     		Date date2 = df.parse(entry2.getOriginalDate());
     		comp = (df.parse(entry1.getOriginalDate())).compareTo(date2);
		
     		if(comp == 0) {
     			if(entry1.getEntryID() > entry2.getEntryID()) {
     				comp = 1;
     			} else if(entry1.getEntryID() < entry2.getEntryID()) {
     				comp = -1; 
     			} else {
     				comp = 0;
     			}
     		}
     	}
     	catch (Exception e) {
     		e.printStackTrace();
     	}

     	return comp;
	}
}
