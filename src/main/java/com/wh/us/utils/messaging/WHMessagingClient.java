/*
 * Keeps one shared MQTT connection to a broker built from environment settings and routes each
 * arriving message to the listeners registered for its topic. The listener map is the shared
 * state. Subscribe calls add to it before subscribing at the broker. Unsubscribe calls remove from
 * it and drop the broker subscription only once a topic has no listeners left. connectComplete
 * resubscribes every topic still in the map after each connect or automatic reconnect. When not
 * connected, subscribeToTopics records the listeners, connects, and calls itself again from the
 * success callback.
 */
package com.wh.us.utils.messaging;

import android.content.Context;
import android.util.Log;

import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT messaging client that connects to the message broker and dispatches
 * arriving messages to the listeners registered for each topic.
 **/

public class WHMessagingClient implements MqttCallbackExtended, IMqttActionListener {

	private static String TAG = WHMessagingClient.class.getSimpleName();
	private Context context;
	private String serverUri;
	private MqttAndroidClient mqttAndroidClient;
	/**
	 * Single shared instance, created lazily by shareManager.
	 */
	private static WHMessagingClient messagingClient;
	/**
	 * Topic to its registered listeners; keys are what connectComplete resubscribes, and a key is
	 * removed once its set becomes empty. The inner sets are plain HashSets, so messageArrived
	 * iterates over a copy.
	 */
	private Map<String, Set<WHMessagingListener>> listeners = new ConcurrentHashMap<>();

	/**
	 * Replaces the context with the one passed on every call, but builds and connects the MQTT
	 * client only while mqttAndroidClient is still null.
	 */
	public static WHMessagingClient shareManager(Context context) {
		if (messagingClient == null) {
			messagingClient = new WHMessagingClient();
		}
		messagingClient.context = context;
		if(messagingClient.mqttAndroidClient == null) {
			messagingClient.initMessagingClient();
		}
		return messagingClient;
	}

	/**
	 * Registers this object for connection and message callbacks before connecting, and passes
	 * this as the connect listener, so the connect result is only logged.
	 */
	public void initMessagingClient() {
		serverUri = getServerUrl();
		String clientId = getClientId(context);

		mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);
		mqttAndroidClient.setCallback(this);
		connect(this);
	}

	private void connect(IMqttActionListener onConnectListener) {
		MqttConnectOptions connectOptions = new MqttConnectOptions();
		// A clean session means the broker keeps no subscriptions across connections, which is why
		// connectComplete resubscribes every topic held in listeners after each automatic
		// reconnect.
		connectOptions.setAutomaticReconnect(true);
		connectOptions.setCleanSession(true);
		connectOptions.setUserName(WHEnvironmentManager.shared().getMessagingUserName());
		connectOptions.setPassword(WHEnvironmentManager.shared().getMessagingPassword().toCharArray());

		try {
			// Asynchronous: the outcome arrives on onConnectListener, and connectComplete also
			// runs when the connection succeeds.
			mqttAndroidClient.connect(connectOptions, null, onConnectListener);
		} catch (Exception e) {
			Log.e(TAG, "Error connecting to message broker", e);
		}
	}

	public boolean isConnected() {
		boolean connected = false;
		try{
			// The null check covers calls made before a client exists; any exception thrown by the
			// library is logged and reported as not connected.
			connected = mqttAndroidClient != null && mqttAndroidClient.isConnected();
		} catch(Exception ex){
			Log.e(TAG, "Error occurred while determining connection state", ex);
		}
		
		return connected;
	}

	public void disconnect() {
		try {
			mqttAndroidClient.disconnect(null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.i(TAG, "Successfully disconnected from message broker");
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					Log.e(TAG, "Failed to disconnect from messaging broker", exception);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Failed to disconnect from messaging broker", e);
		}
	}

	public void subscribeToTopics(final List<String> topics, final WHMessagingListener listener) {
		// A null topic list or listener returns without doing anything.
		if (topics == null || listener == null) return;
		
		if(isConnected()) {
			for( String topic : topics){
				subscribeToTopic(topic, listener);
			}
		} else {
			Log.i(TAG, "not connected, will attempt to connect to "  + serverUri);
			// Listeners are stored before connecting so that connectComplete resubscribes these
			// topics as soon as the connection comes up.
			for (String topic : topics) {
				addListenerForTopic(topic, listener);
			}
			connect(new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.i(TAG, "onSuccess: successfully connected to : " + serverUri);
					// Re-entering takes the connected branch, adding the same listener again (one
					// set entry stays) and subscribing each topic.
					subscribeToTopics(topics, listener);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					Log.e(TAG, "onFailure: Failed to connect to : " + serverUri);
				}
			});				
		}
	}

	private void subscribeToTopic(final String topic, final WHMessagingListener listener) {
		this.subscribeToTopic(topic, listener, null);
	}
	/**
	 * The listener is registered locally before the QoS 0 subscribe and stays registered even if
	 * the subscribe fails. With an actionListener, the outcome is reported with the token's
	 * topics; without one, this object logs it. If subscribe throws, the actionListener gets a
	 * one-element list holding this topic.
	 */
	public void subscribeToTopic(final String topic, final WHMessagingListener listener, final WHMessagingActionListener actionListener) {
		try {
			addListenerForTopic(topic, listener);
			IMqttActionListener mqttActionListener = this;
			if (actionListener != null) {
				mqttActionListener = new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						actionListener.onSuccess(Arrays.asList(asyncActionToken.getTopics()));
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						actionListener.onFailure(Arrays.asList(asyncActionToken.getTopics()),exception);
					}
				};
			}
			mqttAndroidClient.subscribe(topic, 0, null, mqttActionListener);


		} catch (Exception e) {
			Log.e(TAG, "Error subscribing to topic: " + topic, e);
			if (actionListener != null) actionListener.onFailure(Arrays.asList(topic), e);
		}		
	}

	/**
	 * Creates the per-topic set on first use; adding a listener already present leaves a single
	 * entry.
	 */
	protected void addListenerForTopic(String topic, WHMessagingListener listener) {
		if (!listeners.containsKey(topic)) {
			listeners.put(topic, new HashSet<WHMessagingListener>());
		}
		listeners.get(topic).add(listener);
	}

	/**
	 * Removing the last listener drops the topic key, which unsubscribeFromTopic checks to decide
	 * whether to unsubscribe at the broker. A key whose set is null or empty is also dropped.
	 */
	protected void removeListenerForTopic(String topic, WHMessagingListener listener) {
		if (topic == null || !listeners.containsKey(topic)) return;
		Set<WHMessagingListener> topicListeners = listeners.get(topic);
		if (topicListeners == null || topicListeners.isEmpty()) {
			Log.w(TAG, "attempting to remove listener for topic, but topic has no listeners");
			listeners.remove(topic);
			return;
		}
		topicListeners.remove(listener);
		if (topicListeners.isEmpty()) {
			listeners.remove(topic);
		}
	}

	public void unsubscribeFromTopics(List<String> topics, WHMessagingListener listener) {
		if (topics == null) return;

		// While disconnected, only the local listeners are removed and no broker unsubscribe is
		// sent for these topics.
		if (!isConnected()) {
			Log.w(TAG, "Messaging client is not connected, cannot unsubscribe from topics: " + topics);
			for (String topic : topics) {
				removeListenerForTopic(topic, listener);
			}
			return;
		}
		for (final String topic : topics) {
			unsubscribeFromTopic(topic, listener);
		}
	}

	/**
	 * Unsubscribes at the broker only when the topic had no other listener. For example, with two
	 * listeners on a topic, removing one leaves the key in place and the method returns early.
	 */
	private void unsubscribeFromTopic(final String topic, final WHMessagingListener listener) {
		try {
			removeListenerForTopic(topic, listener);		
			if (listeners.containsKey(topic)) {
				return;
			}

			mqttAndroidClient.unsubscribe(topic, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.i(TAG, "successfully unsubscribed from topic: " + topic);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					Log.e(TAG, "failed to unsubscribe from topic: " + topic, exception);
				}
			}); 
		} catch(Exception e) {
			Log.e(TAG, "Error unSubscribing to topic: " + topic, e);
		}
	}

	private String getServerUrl() {
		return "tcp://" + WHEnvironmentManager.shared().getMessagingHost() + ":" + WHEnvironmentManager.shared().getMessagingPort();
	}

	protected String getClientId(Context context) {
		// Identifier the broker sees for this client: user agent and device id joined by a colon.
		return WHAPIHelper.getUserAgent(context) + ":" + WHUtility.getDeviceId(context);
	}

	protected Map<String, Set<WHMessagingListener>> getListeners() {
		return listeners;
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		Log.i(TAG, "connectComplete: connected to : " + serverURI);		
		for (String topic : listeners.keySet()) {
			try {
				mqttAndroidClient.subscribe(topic, 0, null, this);
			} catch (Exception e) {
				Log.e(TAG, "Error subscribing to topic: " + topic, e);
			}
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		Log.e(TAG, "connection lost:", cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		Set<WHMessagingListener> topicListeners = listeners.get(topic);

		if (topicListeners == null || topicListeners.isEmpty()) {
			Log.i(TAG, "message arrived, but no listeners, discarding message: " + message.toString());
			return;
		}

		for (WHMessagingListener topicListener : new HashSet<>(topicListeners)) {
			topicListener.messageArrived(topic, message.toString());
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		Log.i(TAG, "deliveryComplete token: " + token);
		throw new UnsupportedOperationException("deliveryComplete is not implemented");
	}

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		Log.i(TAG, "successfully subscribed to topic: " + Arrays.toString(asyncActionToken.getTopics()));
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		Log.e(TAG, "failed to subscribe to topic: " + Arrays.toString(asyncActionToken.getTopics()), exception);
	}

}
