/*
 * Fetches open parlay card events as JSON and turns each activated, unclosed one into a
 * WHParlayCardMenuItem. loadData sends a GET through WHDownloader with this object as its
 * listener. doOnPreExecute reports the start, doOnPostExecute hands the body to parseJSON, and
 * downloadWithError forwards the error code. parseJSON replaces the menu item list and then
 * reports finish whether or not parsing succeeded.
 */
package com.wh.us.model.parlaycards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WHParlayCards implements WHDownloadTaskListener {

	private static final String ns = null;
    protected WHDataRefreshListener dataRefreshListener;
    private List<WHParlayCardMenuItem> parlayCardMenuItems;
	public String TAG = "WHParlayCards";
	private String rawData;
    private String text;
    private WHDownloader downloader;
	private Context context;
	
	public List<WHParlayCardMenuItem> getParlayCardMenuItems() {
		return parlayCardMenuItems;
	}
	
	public WHParlayCards(final Context context, final WHDataRefreshListener dataRefreshListener) {
		this.context = context;
		this.dataRefreshListener = dataRefreshListener;
		this.parlayCardMenuItems = new ArrayList<WHParlayCardMenuItem>();
	}
	
	/**
	 * The context must be an Activity because it is cast for WHDownloader; any other Context
	 * throws ClassCastException here.
	 */
	public void loadData() {
		downloader = new WHDownloader(this, (Activity) context);	
		downloader.setRequestType(WHHttpRequestType.GET);
		// The query asks for activated events with status BET_ON, includes their selections, chart
		// and chart legs, and sorts the selections by ends_at ascending.
		String url = WHEnvironmentManager.shared().getProductBaseUrl() + "pcardEvents?include=parlayCardSelections,parlayCardChart,parlayCardChart.legs&filter[parlay_card_event]=[activated,true],[status,BET_ON]&filter[parlay_card_selection]=status,BET_ON&sort[parlayCardSelections]=ends_at,asc";
		downloader.setRequestURLString(url);
		downloader.processRequest();
	}
	
	
	@Override
	public void downloadDidFinish(String result) {
		rawData = result;
		
	}

	@Override
	public void downloadWithError(int errorCode) {
		Log.i(TAG, "dataRefreshWithError:" + errorCode);
		if(dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(errorCode, TAG);	
		}
	}

	/**
	 * Expects a top-level JSON array; a missing or mistyped field throws, is caught below, and
	 * ends the loop with the items added so far kept.
	 */
	public void parseJSON(String rawData) {
		
		parlayCardMenuItems = new ArrayList<WHParlayCardMenuItem>();
		try {
			JSONArray pcardArray = new JSONArray(rawData);
			for(int i = 0; i < pcardArray.length(); i++) {
				JSONObject pcardObject = pcardArray.getJSONObject(i);
				
				// The list is filtered again here: an event is kept only when closed is false and
				// activated is true.
				if(pcardObject.getBoolean("closed") != true
						&& pcardObject.getBoolean("activated") == true) {
					WHParlayCardMenuItem parlayCardMenuItem = new WHParlayCardMenuItem();
					
					parlayCardMenuItem.setParlayCardID(pcardObject.getInt("pcardId"));
					parlayCardMenuItem.setParlayCardEventID(pcardObject.getInt("pcardEventId"));
					parlayCardMenuItem.setParlayActivated(pcardObject.getBoolean("activated"));
					parlayCardMenuItem.setParlayStatus(pcardObject.getString("status"));
					parlayCardMenuItem.setParlayClosed(pcardObject.getBoolean("closed"));
					parlayCardMenuItem.setParlayDescription(pcardObject.getString("description"));
					parlayCardMenuItem.setParlayType(pcardObject.getString("type"));
					parlayCardMenuItem.setParlayIndex(pcardObject.getString("index"));
					parlayCardMenuItem.setParlaySetupAt(pcardObject.getString("setupAt"));
					
					parlayCardMenuItem.setParlayPayChartId(pcardObject.getInt("payChartId"));
					// The pay chart and selections are stored on the item as raw JSON and are not
					// parsed here.
					parlayCardMenuItem.setParlayJSONPayChart(pcardObject.getJSONObject("payChart"));
					
					parlayCardMenuItem.setParlayJSONSelections(pcardObject.getJSONArray("selections"));
					
					parlayCardMenuItems.add(parlayCardMenuItem);
					
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Reached both after success and after a caught failure, so the listener gets
		// dataRefreshDidFinish either way, and the list may be partial or empty.
		this.dataRefreshListener.dataRefreshDidFinish(TAG);
	}

	@Override
	public void doOnPostExecute(int responseStatusCode, String data) {
		parseJSON(data);
		
	}

	@Override
	public void doOnPreExecute() {
		if(dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);	
		}
	}

}
