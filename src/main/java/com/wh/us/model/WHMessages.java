/*
 * Downloads a list of messages with an HTTP GET, turns each entry into a WHMessageInfo for the
 * shared messages info manager, and reports progress to an optional refresh listener. getMessages
 * creates a downloader with this object as its callback. As that callback, the class answers
 * doOnPreExecute with a start notice and downloadWithError with an error notice carrying the given
 * type. doOnPostExecute parses the body as a JSON array and adds every entry to the manager's
 * blacklist. The listener then gets a finish notice, or error -202 if parsing fails.
 */
package com.wh.us.model;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHMessages implements WHDownloadTaskListener {
	/**
	 * Passed as the source tag in every listener callback so the listener can tell which loader
	 * reported.
	 */
	public static String TAG = "WHMessages";

	private Activity activity;
	private WHDataRefreshListener dataRefreshListener;

	public WHMessages(Activity activity, WHDataRefreshListener dataRefreshListener){
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
	}

	public void getMessages() {
		WHDownloader downloader = new WHDownloader(this, activity);
		downloader.setRequestType(WHHttpRequestType.GET);
		downloader.setRequestURLString(getMessagesUrl());
		downloader.processRequest();
	}

	/**
	 * Returns null when the environment has no messages base URL. Otherwise "messages" is appended
	 * directly, so the base URL has to end with its own separator.
	 */
	private String getMessagesUrl() {
		String url = null;
		if( !WHUtility.isEmpty(WHEnvironmentManager.shared().getMessagesUrl()) ) {
			url = WHEnvironmentManager.shared().getMessagesUrl() + "messages";
		}
		return url;
	}

	@Override
	public void downloadWithError(int type) {
		if(dataRefreshListener != null){
			dataRefreshListener.dataRefreshWithError(type, TAG);
		}
	}

	@Override
	public void downloadDidFinish(String data) {
	}

	@Override
    public void doOnPostExecute(int type, String data) {
        parseMessagesResponseData(type,data);
    }

	/**
	 * The type argument is not used. On a JSONException from the array or any element, the
	 * listener gets -202 and no finish notice. Entries added to the manager before the failure
	 * stay there.
	 */
	private void parseMessagesResponseData(int type,String data){
		try{
			JSONArray messagesJsonObject = new JSONArray(data);
			parseAndSaveMessagesData(messagesJsonObject);
		}catch(JSONException e){
			if(dataRefreshListener != null){
				// -202 signals a parsing error to the listener
				dataRefreshListener.dataRefreshWithError(-202, TAG);
			}
			e.printStackTrace();
			return;
		}

		if(dataRefreshListener != null){
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}

	private void parseAndSaveMessagesData(JSONArray messagesJsonArray) throws JSONException{
		if(messagesJsonArray == null){
			return;
		}

		// Each element has to be a JSON object, because getJSONObject throws otherwise and stops
		// the loop at that index.
		for (int messageIndex = 0; messageIndex < messagesJsonArray.length(); messageIndex++){
			JSONObject messageJsonObject = messagesJsonArray.getJSONObject(messageIndex);

			WHMessageInfo messageInfo = parseMessageData(messageJsonObject);

			WHMessagesInfoManager.shared().addBlackListMessage(messageInfo);
		}
	}

	private WHMessageInfo parseMessageData(final JSONObject messageJsonObject) throws JSONException{
		// A missing key gives a null field instead of an error, so a partial message still
		// produces a WHMessageInfo.
		String messageId = messageJsonObject.has("id") ? messageJsonObject.getString("id") : null;
		String messageActionType = messageJsonObject.has("actionType") ? messageJsonObject.getString("actionType") : null;
		String messageMimetype = messageJsonObject.has("mimeType") ? messageJsonObject.getString("mimeType") : null;
		String messageContent = messageJsonObject.has("message") ? messageJsonObject.getString("message") : null;

		WHMessageInfo messageInfo = new WHMessageInfo(messageId, messageContent, messageMimetype, messageActionType);
		// This method only ever sets the quit flag to true and never clears it. One quit message
		// in a batch is enough to set it.
		if( messageInfo.isActionQuit() ) {
			WHMessagesInfoManager.shared().setContainQMessage(true);
		}

		return messageInfo;
	}

	@Override
	public void doOnPreExecute() {
		if(dataRefreshListener != null){
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}
}
