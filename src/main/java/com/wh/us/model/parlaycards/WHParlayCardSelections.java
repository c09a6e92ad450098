/*
 * Loads one parlay card's selections, payoff table and bet-amount limits in one of two ways: by
 * downloading XML from the menu item's link and pull-parsing it, or by copying them from a menu
 * item already filled from JSON. The no-argument loadData starts a WHParlayDownloader with this
 * object as its listener. doOnPreExecute reports the start, doOnPostExecute parses the reply, and
 * downloadWithError forwards the error code. Both paths rebuild the entry list, payoff map and
 * amount configs, then hand them and the menu item to the shared
 * WHParlayCardEntriesSelectionManager before telling the refresh listener the load finished.
 */
package com.wh.us.model.parlaycards;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHParlayCardItemComparator;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WHParlayCardSelections implements WHDownloadTaskListener {

	protected WHDataRefreshListener dataRefreshListener;
	private String rawData;
    private String text;
    /**
     * TAG is the source name passed with every listener callback and written with every log line.
     */
    public String TAG = "WHParlayCardSelections";
	private Context context;
	private WHParlayDownloader downloader;
	
	/**
	 * Both load paths assign new lists and maps to these fields rather than clearing them, so a
	 * reference a caller got from a getter before a reload keeps pointing at the old data.
	 */
	private List<WHParlayCardEntry> parlayCardEntries;
	private List<WHParlayCardAMTConfigData> parlayCardAMTConfigs;
	/**
	 * Maps a leg count, as text, to its payoff value, as text; a repeated leg count keeps only the
	 * last value put.
	 */
	private HashMap<String, String> payoffTable;
	/**
	 * Stays zero until a load has parsed the leg limits.
	 */
	private int minLegs;
	private int maxLegs;
	
	public WHParlayCardMenuItem getParlayCardMenuItem() {
		return parlayCardMenuItem;
	}

	public List<WHParlayCardEntry> getParlayCardEntries() {
		return parlayCardEntries;
	}

	public HashMap<String, String> getPayoffTable() {
		return payoffTable;
	}

	public List<WHParlayCardAMTConfigData> getParlayCardAMTConfigs() {
		return parlayCardAMTConfigs;
	}

	public int getMinLegs() {
		return minLegs;
	}

	public int getMaxLegs() {
		return maxLegs;
	}
	
	/**
	 * Set by the constructor and replaced by loadData(item); the XML path writes its parsed
	 * entries into whatever item is held here.
	 */
	private WHParlayCardMenuItem parlayCardMenuItem;

	public WHParlayCardSelections(Context context, WHDataRefreshListener dataRefreshListener, WHParlayCardMenuItem parlayCardMenuItem) {
		this.dataRefreshListener = dataRefreshListener;
		this.context = context;
		this.parlayCardMenuItem = parlayCardMenuItem;
		parlayCardEntries = new ArrayList<WHParlayCardEntry>();
		payoffTable = new HashMap<String, String>();
		parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
	}

	/**
	 * Starts the download only when a menu item with a link is held; otherwise nothing happens and
	 * no listener callback fires.
	 */
	public void loadData() {
		if(parlayCardMenuItem != null && parlayCardMenuItem.getParlayHref() != null) {
			downloader = new WHParlayDownloader(context, this, parlayCardMenuItem.getParlayHref());
			downloader.execute();
		}
	}
	
	// Builds the entries from the menu item's selections, inserting a date-only entry where the date changes on an odd position
	public void loadData(WHParlayCardMenuItem parlayCardMenuItem) {
		this.parlayCardMenuItem = parlayCardMenuItem;
		// Leg limits arrive from the pay chart as text; a non-numeric value throws
		// NumberFormatException out of this method before any list is replaced.
		this.minLegs = Integer.parseInt(parlayCardMenuItem.getParlayPayChart().getParlayChartMinimumLegs());
		this.maxLegs = Integer.parseInt(parlayCardMenuItem.getParlayPayChart().getParlayChartMaximumLegs());
		// The entries, table and configs are replaced here, so a second call starts from empty
		// lists.
		this.parlayCardEntries = new ArrayList<WHParlayCardEntry>();
		this.payoffTable = new HashMap<String, String>();
		this.parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
		parlayCardMenuItem.getSelections();
		// counter counts every entry added so far, placeholders included, and its parity decides
		// whether a date change gets a placeholder.
		int counter = 0;
		String lastDate = "";
		String lastTime = "";
		
		for(int i = 0; i < parlayCardMenuItem.getSelections().size(); i++) {
			WHParlayCardEntry selection = parlayCardMenuItem.getSelections().get(i);
			
			// The first selection is added as is and sets the date and time that the next
			// selection is compared with.
			if(i == 0) {
				lastDate = selection.getOriginalDate();
				lastTime = selection.getTime();
				parlayCardEntries.add(selection);
				counter++;
				continue;
			}
			// Worked: dates A, B give A (counter 1, odd), then a placeholder dated A, then B;
			// dates A, A, B give A, A (counter 2, even), then B with no placeholder.
			if(counter % 2 != 0) {
				if(!lastDate.equals(selection.getOriginalDate())) {
					// The placeholder takes the previous date and time but the new selection's
					// number and status, with an empty description.
					WHParlayCardEntry text = new WHParlayCardEntry();
					text.setParlayCardSelectionNumber(selection.getParlayCardSelectionNumber());
					text.setOriginalDate(lastDate);
					text.setTime(lastTime);
					text.setParlayCardSelectionDescription("");
					text.setParlayCardSelectionStatus(selection.getParlayCardSelectionStatus());
					parlayCardEntries.add(text);
					counter++;
					parlayCardEntries.add(selection);
					counter++;
					lastDate = selection.getOriginalDate();
					lastTime = selection.getTime();
					continue;
				}
			}
			parlayCardEntries.add(selection);
			counter++;
			lastDate = selection.getOriginalDate();
			lastTime = selection.getTime();
		}
		
		// Each pay chart leg yields one amount config and one payoff entry keyed by its leg count;
		// two legs with the same count give two configs but only one map value.
		for(WHParlayCardLeg leg: parlayCardMenuItem.getParlayPayChart().getParlayChartLegs()) {
			WHParlayCardAMTConfigData config = new WHParlayCardAMTConfigData();
			config.setNumLegs(leg.getParlayCardLegLegs());
			config.setMinAMT(leg.getParlayCardLegMinimumBetAmount());
			config.setMaxAMT(leg.getParlayCardLegMaximumBetAmount());
			parlayCardAMTConfigs.add(config);
			payoffTable.put(leg.getParlayCardLegLegs(), leg.getParlayCardLegOdds());
		}
		
		// Sorting runs after the placeholders are inserted, so WHParlayCardItemComparator sets the
		// final order, not the insertion order above.
		Collections.sort(parlayCardEntries, new WHParlayCardItemComparator());
		
		this.parlayCardMenuItem = parlayCardMenuItem;
		this.parlayCardMenuItem.setEntries(parlayCardEntries);
		
		// The shared manager is updated before the listener is told, so a listener that reads from
		// the manager sees the new data.
		WHParlayCardEntriesSelectionManager.shareManager().setParlayCardAMTConfigs(parlayCardAMTConfigs);
		WHParlayCardEntriesSelectionManager.shareManager().setPayoffTable(payoffTable);
		WHParlayCardEntriesSelectionManager.shareManager().setParlayCardMenuItem(this.parlayCardMenuItem);
		
		dataRefreshListener.dataRefreshDidFinish(TAG);
	}
	
	@Override
	public void downloadDidFinish(String result) {
		// The raw reply is only stored here; parsing uses the result passed to doOnPostExecute.
		rawData = result;
	}
	
	@Override
	public void downloadWithError(int errorCode) {
		// Download errors are forwarded with the downloader's own code, while parse failures below
		// use -201 and -202.
		Log.i(TAG, "dataRefreshWithError:" + errorCode);
		if(dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(errorCode, TAG);	
		}
	}
	
	@Override
	public void doOnPostExecute(int responseStatusCode, String result) {
		
		XmlPullParserFactory pullParserFactory;
		Log.i(TAG, "doOnPostExecute: " + result);
		
		// These are reset before parsing, so if parsing then fails they hold whatever was read
		// before the failure, while the manager keeps its previous data.
		parlayCardEntries = new ArrayList<WHParlayCardEntry>();
		payoffTable = new HashMap<String, String>();
		parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
		
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			// Namespace processing is off, so getName returns each tag name as written, including
			// any prefix.
			XmlPullParser parser =  Xml.newPullParser();
			
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    parser.setInput(new StringReader(result));
		    
			// nextTag moves to the first start tag and throws XmlPullParserException, reported as
			// -202, if other content comes first.
			parser.nextTag();
		    int eventType = parser.getEventType();
		    String name = null;
		    
		    WHParlayCardAMTConfigData parlayCardAMTConfig = null;
		    WHParlayCardEntry parlayCardEntry = null;
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	// getName is null for TEXT events, but name is only compared on start and end
		    	// tags.
		    	name = parser.getName();
		    	
		    	switch(eventType){
		        	case XmlPullParser.START_TAG:
		        		
		        		// Each PCARD start clears the entries, so only ENTRY elements after the
		        		// last PCARD survive.
		        		if (name.equalsIgnoreCase("PCARD")) {
		                	parlayCardEntries = new ArrayList<WHParlayCardEntry>();
			        		WHParlayCardMenuItem parlayCardMenuItem = new WHParlayCardMenuItem();
			        		
			        		String number = parser.getAttributeValue(null, "number");
			        		String series = parser.getAttributeValue(null, "series");
			        		String pcardno = parser.getAttributeValue(null, "PCARDNO");
			        		String Name = parser.getAttributeValue(null, "name");
			        		String href = parser.getAttributeValue(null, "href");
			        		String typeno = parser.getAttributeValue(null, "typeno");
			        		String typedesc = parser.getAttributeValue(null, "typedesc");
			        		
			        		Log.i(TAG, "number:" + number);
			        		Log.i(TAG, "series:" + series);
			        		Log.i(TAG, "PCARDNO:" + pcardno);
			        		Log.i(TAG, "name:" + Name);
			        		Log.i(TAG, "href:" + href);
			        		Log.i(TAG, "typeno:" + typeno);
			        		Log.i(TAG, "typedesc:" + typedesc);
			        		
			        		parlayCardMenuItem.setParlayNumber(number);
			        		parlayCardMenuItem.setParlaySeries(series);
			        		parlayCardMenuItem.setPCARDNO(pcardno);
			        		parlayCardMenuItem.setParlayName(Name);
			        		parlayCardMenuItem.setParlayHref(href);
			        		parlayCardMenuItem.setParlayTypeNo(typeno);
			        		parlayCardMenuItem.setParlayTypeDesc(typedesc);
			        	}
		        		
		        		if (name.equalsIgnoreCase("PCARD_LEGS")) {
	        	    		String minLegs = parser.getAttributeValue(null, "min_legs");
	        	    		String maxLegs = parser.getAttributeValue(null, "max_legs");
	        	    		// A missing or non-numeric leg count throws NumberFormatException,
	        	    		// which is reported as error -202.
	        	    		this.minLegs = Integer.parseInt(minLegs);
	        	    		this.maxLegs = Integer.parseInt(maxLegs);
	        	    		Log.i(TAG, "minLegs maxLegs:" + this.minLegs + " " + this.maxLegs);
	                	}
		        		
		        		// A PCARD_PAYOFFS start clears the table, so PAYOFF values read before the
		        		// last such start are dropped.
		        		if (name.equalsIgnoreCase("PCARD_PAYOFFS")) {
		                	payoffTable = new HashMap<String, String>();
		                }
		        		
		        		if (name.equalsIgnoreCase("PAYOFF")) {
		        	    		String numLegsString = parser.getAttributeValue(null, "num_legs");
		        	    		String valueString = parser.getAttributeValue(null, "value");

		        	    		// Keyed by num_legs as text; a repeated num_legs replaces the
		        	    		// earlier value, and missing attributes put null.
		        	    		payoffTable.put(numLegsString, valueString);
		        	    		Log.i(TAG, "numLegsString valueString:" + numLegsString + " " + valueString);
		                }
		        		
		        		// Like the payoffs, AMT configs read before the last PCARD_AMTS start are
		        		// dropped.
		        		if (name.equalsIgnoreCase("PCARD_AMTS")) {
		                	parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
		                }
		        		
		        		if (name.equalsIgnoreCase("AMT")) {
		        	    		String numLegsString = parser.getAttributeValue(null, "num_legs");
		        	    		String minString = parser.getAttributeValue(null, "min");
		        	    		String maxString = parser.getAttributeValue(null, "max");

		        	    		// The config is only stored when its AMT end tag arrives.
		        	    		parlayCardAMTConfig = new WHParlayCardAMTConfigData();
		        	    		parlayCardAMTConfig.setNumLegs(numLegsString);
		        	    		parlayCardAMTConfig.setMinAMT(minString);
		        	    		parlayCardAMTConfig.setMaxAMT(maxString);
		        	    		Log.i(TAG, "minString maxString numLegsString:" + parlayCardAMTConfig.getMinAMT() + " " + parlayCardAMTConfig.getMaxAMT() + " " + parlayCardAMTConfig.getNumLegs());
		                }
		        		
		        		if (name.equalsIgnoreCase("ENTRY")) {
		        	    	String num = parser.getAttributeValue(null, "number");
		        	    	String dec = parser.getAttributeValue(null, "description");
		        	    	String stats = parser.getAttributeValue(null, "status");
		        	    	String date = parser.getAttributeValue(null, "date");
		        	    	String time = parser.getAttributeValue(null, "time");
		        	    	
		        	    	// The entry is only kept if its ENTRY end tag passes the status check
		        	    	// below.
		        	    	parlayCardEntry = new WHParlayCardEntry();
		        	    	parlayCardEntry.setParlayCardSelectionNumber(num);
		        	    	parlayCardEntry.setParlayCardSelectionDescription(dec);
		        	    	parlayCardEntry.setParlayCardSelectionStatus(stats);
		        	    	parlayCardEntry.setDate(date);
		        	    	parlayCardEntry.setTime(time);
		        	    	Log.i(TAG, "num dec stats:" + parlayCardEntry.getParlayCardSelectionNumber() + " " + parlayCardEntry.getParlayCardSelectionDescription() + " " + parlayCardEntry.getParlayCardSelectionStatus());
		        	    		
		                }
		        		
		        		break;
		        	case XmlPullParser.TEXT:
		        		text = parser.getText();
		        		break;
		        	case XmlPullParser.END_TAG:

		        		// Adds the most recently started AMT config; the null check only matters
		        		// for an AMT end tag seen before any AMT start.
		        		if(name.equalsIgnoreCase("AMT")) {
		        			if(parlayCardAMTConfig != null) {
		        				parlayCardAMTConfigs.add(parlayCardAMTConfig);
		        			}
		                }
		        		
		        		if(name.equalsIgnoreCase("ENTRY")) {
		        			
		        			if(parlayCardEntry != null && parlayCardEntry.getParlayCardSelectionStatus() != null) {
		        				Log.i(TAG, "eng entry:" + (parlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("BON")) + " " +  parlayCardEntry.getParlayCardSelectionStatus());
		        			}
		        			
		        			// Only entries whose status is BON (surrounding spaces ignored) or
		        			// BOFF (case ignored, spaces not) are kept; any other or missing
		        			// status drops the entry.
		        			if(parlayCardEntry != null && parlayCardEntry.getParlayCardSelectionStatus() != null) {
		        				if(parlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("BON")
		        						|| parlayCardEntry.getParlayCardSelectionStatus().equalsIgnoreCase("BOFF")) {
		        					parlayCardEntries.add(parlayCardEntry);	
		        				}
		        			}
		                }
		        		
		        		if(name.equalsIgnoreCase("PCARD_AMTS")) {
		        			Log.i(TAG, "parlayCardAMTConfigs: " + parlayCardAMTConfigs.size());	
		        		}
		        		
		        		if(name.equalsIgnoreCase("PCARD")) {
		        			
		        			Log.i(TAG, "parlayCardEntries: " + parlayCardEntries.size());	

		        		}
		        		break;
		    	}
		    	eventType = parser.next();
		    }
		    // The parsed entries go into the menu item held by this object.
		    this.parlayCardMenuItem.setEntries(parlayCardEntries);
		    WHParlayCardEntriesSelectionManager.shareManager().setParlayCardAMTConfigs(parlayCardAMTConfigs);
	    	WHParlayCardEntriesSelectionManager.shareManager().setPayoffTable(payoffTable);
	    	WHParlayCardEntriesSelectionManager.shareManager().setParlayCardMenuItem(this.parlayCardMenuItem);
	    	if(dataRefreshListener != null) {
	    		dataRefreshListener.dataRefreshDidFinish(TAG);
	    	}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if(dataRefreshListener != null) {
				// -202 marks malformed XML or a bad leg count, and -201 marks a read failure;
				// neither updates the manager.
				dataRefreshListener.dataRefreshWithError(-202, TAG);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(dataRefreshListener != null) {
				dataRefreshListener.dataRefreshWithError(-201, TAG);	
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			if(dataRefreshListener != null) {
				dataRefreshListener.dataRefreshWithError(-202, TAG);
			}
		}
	}
	
	@Override
	public void doOnPreExecute() {
		if(dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}
    
}
