/*
 * Fetches the logged-in user's messages from the messages service and posts the user's accept or
 * decline response to one of them, reporting progress to a WHDataRefreshListener. Each request
 * builds a WHDownloader with this object as its callback, so results come back through
 * doOnPreExecute, doOnPostExecute and downloadWithError. A 200 reply is parsed as a JSON array
 * into WHMessageInfo objects, which are appended to postLoginMessageInfo. A 204 reply, the status
 * allowed for the response post, simply signals completion. Every listener call carries TAG so the
 * listener can tell which model reported.
 */
package com.wh.us.model;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHAPIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model class to handle messages that are received by the user post login
 */
public class WHUserMessages implements WHDownloadTaskListener {

	/**
	 * Passed to each WHDownloader and to WHAPIHelper when the session token is read.
	 */
	private Activity activity;
	public static String TAG = "WHUserMessages";
	/**
	 * May be null; every callback checks it before use.
	 */
	private WHDataRefreshListener dataRefreshListener;
    
	/**
	 * Filled only by parseAndSaveMessagesData, which appends entries; this class never clears the
	 * list, so a second successful fetch adds its messages after the first batch's.
	 */
	private List<WHMessageInfo> postLoginMessageInfo;

	public WHUserMessages(Activity activity, WHDataRefreshListener dataRefreshListener) {
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
			postLoginMessageInfo = new ArrayList<WHMessageInfo>();
	}
	
	/**
	 * Sends an authenticated GET for the account's messages; the result is delivered through the
	 * listener callbacks rather than returned here, and postLoginMessageInfo only grows once
	 * doOnPostExecute sees status 200.
	 */
	public void getPostLoginMessages() {
		WHDownloader userAccountDownloadTask = new WHDownloader(this,activity);
		userAccountDownloadTask.setRequestType(WHHttpRequestType.GET);
		userAccountDownloadTask.setRequestURLString(getPostLoginMessagesUrl());
		userAccountDownloadTask.addRequestProperty(WHAPIHelper.getSessionToken(activity));
		
		userAccountDownloadTask.processRequest();
	}

	/**
	 * Posts the user's response to a received message
	 * @param messageId The message id that was received from the API
	 * @param accepted - True if the user accepted the message, false if the user declined it
	 */
	public void postMessageResponse(String messageId, boolean accepted) {
		// The body is JSON like {"accountId":...,"accepted":true}; 204 is added to the allowed
		// statuses because doOnPostExecute treats 204 as the successful end of this post.
		WHDownloader userAccountDownloadTask = new WHDownloader(this,activity);
		userAccountDownloadTask.setRequestType(WHHttpRequestType.POST);
		userAccountDownloadTask.setRequestURLString(getMessageResponsePostUrl(messageId));
		userAccountDownloadTask.addRequestProperty(WHAPIHelper.getSessionToken(activity));
		userAccountDownloadTask.setPostParamsString(getResponsePostParams(accepted));
		// Marks the post body as JSON, matching the string built by getResponsePostParams.
		userAccountDownloadTask.isJSONType = true;
		userAccountDownloadTask.addAllowStatusCode(204);
		
		userAccountDownloadTask.processRequest();
	}

	/**
	 * Returns the live list, not a copy, so callers see later appends and their own changes affect
	 * this model.
	 */
	public List<WHMessageInfo> getPostLoginMessageInfo() {
		return postLoginMessageInfo;
	}

	private String getPostLoginMessagesUrl() {
		// The base URL is joined without a separator, so it must end in one; with base B and
		// account 42 this gives Bmessages?accountId=42.
		return getMessagesUrl() + "messages?accountId=" + WHUserInfo.shared().getAccountNumber();
	}

	private String getMessageResponsePostUrl(String messageId) {
		// For message id 7 this gives Bmessages/7/response; the id is inserted as given, without
		// encoding.
		return getMessagesUrl() + "messages/" + messageId + "/response";
	}

	/**
	 * Builds the message response body from the user's account number and the response
	 * @return - Returns the JSON string of parameters
	 */
	private String getResponsePostParams(boolean accepted) {
		// If a put fails the error is only printed, and the partly built object is still
		// serialized and sent.
		JSONObject convertJsonElementToString = new JSONObject();
		try {
			convertJsonElementToString.put("accountId", WHUserInfo.shared().getAccountNumber());
			convertJsonElementToString.put("accepted", accepted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertJsonElementToString.toString();
	}
	
	private String getMessagesUrl(){
		return WHEnvironmentManager.shared().getMessagesUrl();
	}

	@Override
	public void downloadDidFinish(String responseString) {

	}

	@Override
	public void downloadWithError(int error) {
		// Forwards the downloader's error code unchanged, tagged with TAG.
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(error,TAG);
		}
	}

	@Override
	public void doOnPostExecute(int statusCode, String responseString) {
		// Status 200 with a body comes from the messages GET, and 204 from a successful response
		// post; any other status, or 200 with a null body, triggers no listener call here.
		if(statusCode == 200 && responseString != null){
			parseMessagesResponseData(statusCode, responseString);
		}else if(dataRefreshListener != null && statusCode == 204){
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}

	/**
	 * Parses the messages returned from the API and adds them to the post login messages
	 * @param status - The status that was returned from the API call
	 * @param data - The data that was returned from the API
	 */
	private void parseMessagesResponseData(int status, String data){

		try {
			// The reply must be a top-level JSON array; an object or malformed text raises
			// JSONException.
			JSONArray messageResponse = new JSONArray(data);
			parseAndSaveMessagesData(messageResponse);
		}catch(JSONException e){
			// A parse failure reports -202 instead of finishing; messages parsed before the
			// failing element stay in postLoginMessageInfo.
			if (dataRefreshListener != null) {
				dataRefreshListener.dataRefreshWithError(-202,TAG);
			}
			e.printStackTrace();
			return;
		}
		
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}
	
	private void parseAndSaveMessagesData(JSONArray messagesJsonObject) throws JSONException {
		if (messagesJsonObject == null) {
			return;
		}
		
		// Each element must be a JSON object, otherwise getJSONObject throws and the whole parse
		// is reported as an error.
		for (int i = 0; i < messagesJsonObject.length(); i++) {
			WHMessageInfo messages = parseMessageData(messagesJsonObject.getJSONObject(i));
			postLoginMessageInfo.add(messages);
		}
	}
	
    private WHMessageInfo parseMessageData(JSONObject messageObject) throws JSONException {
		// Fields absent from the JSON stay null, so WHMessageInfo may receive null for any of the
		// four values.
		String messageID = null;
		String messageAction = null;
		String messageMimeType = null;
		String messageText = null;

		if(messageObject.has("id")){
			messageID = messageObject.getString("id");
		}

		if(messageObject.has("actionType")){
			messageAction = messageObject.getString("actionType");
		}

		if(messageObject.has("mimeType")){
			messageMimeType = messageObject.getString("mimeType");
		}

		if(messageObject.has("message")){
			messageText = messageObject.getString("message");
		}

		WHMessageInfo messageInfoBean = new WHMessageInfo(messageID, messageText, messageMimeType, messageAction);
		
		// The shared manager's flag is only ever set to true here, never reset, so one quit-type
		// message keeps it set after later fetches.
		if(messageInfoBean.isActionQuit()) {
			WHMessagesInfoManager.shared().setContainQMessage(true);
		}
		
		return messageInfoBean;
    }

	@Override
	public void doOnPreExecute() {

		// Notifies the listener with TAG; the same callback serves the GET and the POST, since
		// both downloaders use this object.
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}
}
