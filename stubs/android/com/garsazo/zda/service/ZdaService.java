/*
 * Stand-in for the ZDA service: the separate ZDA agent service that ZDAClassFactory binds to and
 * ZDAEventService talks to. It keeps its accounts, sessions, device attributes and properties in
 * memory and answers each request from them, later on the main thread, as a bound service does.
 * Each account also has an inbox of messages, which the XML actions receive and ack read and clear.
 */
package com.garsazo.zda.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.client.api.ZDAEventService;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZdaService implements ZDAEventService {

	public static final String VERSION = "1.0";

	private static ZdaService instance;

	private static class Account {
		String password;
		List<String> attributes = new ArrayList<>();
		Map<String, String> properties = new HashMap<>();
		List<String[]> messages = new ArrayList<>();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();

	public static synchronized ZdaService bind(Context context) {
		if (instance == null) {
			instance = new ZdaService();
		}
		return instance;
	}

	/**
	 * Opens an account that authenticateUser accepts.
	 */
	public synchronized void addAccount(String apiKey, String password) {
		Account account = new Account();
		account.password = password;
		accounts.put(apiKey, account);
	}

	/**
	 * Puts a message in the account's inbox; date and time are UTC, as "yyyy-MM-dd" and "HH:mm:ss".
	 */
	public synchronized void addMessage(String apiKey, String guid, String date, String time, String title, String note) {
		accounts.get(apiKey).messages.add(new String[] {guid, date, time, title, note});
	}

	/**
	 * This stand-in delivers no push messages, so there is nothing to register.
	 */
	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	@Override
	public void registerForPush() {
	}

	@Override
	public void getVersion(ZDAEventListener listener) {
		post(() -> listener.onVersionResponse(VERSION));
	}

	@Override
	public synchronized void authenticateUser(String apiKey, String password, ZDAEventListener listener, Activity activity) {
		Account account = accounts.get(apiKey);
		if (account == null || !account.password.equals(password)) {
			post(() -> listener.onError(0, "Authentication failed"));
			return;
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, account);
		post(() -> listener.onAuthenticationComplete(token));
	}

	@Override
	public synchronized void sendXml(String token, String xml, ZDAEventListener listener) {
		Account account = sessions.get(token);
		if (account == null) {
			post(() -> listener.onError(REQUEST_XML, "Not authenticated"));
			return;
		}
		String response;
		try {
			response = handleXml(account, xml);
		} catch (Exception e) {
			response = "<response><result>Failure</result></response>";
		}
		String answer = response;
		post(() -> listener.onXmlResponse(REQUEST_XML, answer));
	}

	/**
	 * Runs an attribute or inbox request: getattributes lists the stored "key=value" entries,
	 * addattribute stores the listed entries, removeattribute drops the stored entries that equal a
	 * listed one or whose key a listed bare key names, receive lists the inbox and ack drops the
	 * listed GUIDs from it.
	 */
	private String handleXml(Account account, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String action = null;
		String names = "";
		String tag = null;
		List<String> guids = new ArrayList<>();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (type == XmlPullParser.END_TAG) {
				tag = null;
			} else if (type == XmlPullParser.TEXT && "action".equals(tag)) {
				action = parser.getText().trim();
			} else if (type == XmlPullParser.TEXT && "deviceAttributeName".equals(tag)) {
				names = parser.getText().trim();
			} else if (type == XmlPullParser.TEXT && "GUID".equals(tag)) {
				guids.add(parser.getText().trim());
			}
		}
		List<String> listed = new ArrayList<>();
		for (String name : names.split(",")) {
			if (!name.isEmpty()) {
				listed.add(name);
			}
		}
		if ("getattributes".equals(action)) {
			String list = String.join(",", account.attributes);
			return "<response>" + (list.isEmpty() ? "" : "<deviceAttributeName>" + list + "</deviceAttributeName>")
					+ "<result>Success</result></response>";
		} else if ("addattribute".equals(action)) {
			account.attributes.addAll(listed);
		} else if ("receive".equals(action)) {
			StringBuilder inbox = new StringBuilder("<response><messages>");
			String[] tags = {"GUID", "date", "time", "title", "note"};
			for (String[] message : account.messages) {
				inbox.append("<message>");
				for (int i = 0; i < tags.length; i++) {
					inbox.append('<').append(tags[i]).append('>').append(TextUtils.htmlEncode(message[i])).append("</").append(tags[i]).append('>');
				}
				inbox.append("</message>");
			}
			return inbox.append("</messages><result>Success</result></response>").toString();
		} else if ("ack".equals(action)) {
			account.messages.removeIf(message -> guids.contains(message[0]));
		} else if ("removeattribute".equals(action)) {
			for (String name : listed) {
				account.attributes.removeIf(entry -> entry.equals(name)
						|| (name.indexOf('=') < 0 && entry.startsWith(name + "=")));
			}
		} else {
			return "<response><result>Failure</result></response>";
		}
		return "<response><result>Success</result></response>";
	}

	@Override
	public synchronized void getProperty(String token, String key, ZDAEventListener listener) {
		Account account = sessions.get(token);
		String value = (account == null) ? null : account.properties.get(key);
		if (value == null) {
			post(() -> listener.onError(REQUEST_GET_PROPERTY, account == null ? "Not authenticated" : "No property " + key));
			return;
		}
		post(() -> listener.onComplete(REQUEST_GET_PROPERTY, key + "=" + value));
	}

	@Override
	public synchronized void setProperty(String token, String key, String value, ZDAEventListener listener) {
		Account account = sessions.get(token);
		if (account == null) {
			post(() -> listener.onError(REQUEST_SET_PROPERTY, "Not authenticated"));
			return;
		}
		account.properties.put(key, value);
		post(() -> listener.onComplete(REQUEST_SET_PROPERTY, key + "=" + value));
	}

	@Override
	public synchronized void resetState(String token) {
		if (token == null) {
			sessions.clear();
		} else {
			sessions.remove(token);
		}
	}
}
