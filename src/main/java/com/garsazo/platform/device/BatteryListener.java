/*
 * Tracks the battery level and charging state from battery-change broadcasts and keeps the latest
 * values on one shared instance, read through synchronized getters. startListening clears the
 * received flag and registers the instance. Each broadcast then updates level and charging,
 * reports an event when the state changed, nudges the agent and flushes its pending sends. The
 * last reported pair is static, so it survives a stop and restart.
 */
package com.garsazo.platform.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;
import com.garsazo.zda.agent.Agent;

public class BatteryListener extends BroadcastReceiver {
	private static BatteryListener	instance;
	private static Boolean			lastCharging	= null;
	private static int				lastLevel		= -1;

	private int						level			= -1;
	private boolean					charging		= false;
	private boolean					received		= false;

	private BatteryListener() {
	}

	public static synchronized BatteryListener getInstance() {
		if (instance == null) {
			instance = new BatteryListener();
		}
		return instance;
	}

	public synchronized boolean hasReceived() {
		return received;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized boolean isCharging() {
		return charging;
	}

	public synchronized void startListening() {
		try {
			// Cleared first so hasReceived stays false until a broadcast is handled; the
			// battery-changed broadcast is sticky, so the current state normally arrives right
			// after registration.
			received = false;
			AppContext.getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		catch (Exception e) {
			DebugLog.error("Exception starting listening for battery updates - " + e.getMessage());
		}
	}

	public synchronized void stopListening() {
		try {
			AppContext.getContext().unregisterReceiver(this);
		}
		catch (Exception e) {
			DebugLog.error("Exception stopping listening for battery updates - " + e.getMessage());
		}
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		try {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Status decides first; only for other statuses such as full does the plug decide, and
			// only AC or USB counts, so full on USB reads as charging.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				charging = true;
			}
			else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				charging = false;
			}
			else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC
					|| chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
				charging = true;
			}
			else {
				charging = false;
			}

			// Example: level 80 while charging reports "true,80"; an identical later broadcast
			// reports nothing.
			if (lastCharging == null || lastCharging.booleanValue() != charging || lastLevel != level) {
				lastCharging = charging;
				lastLevel = level;
				new EventReporter(EventReporter.EventType.BATTERY_STATUS).report(charging + "," + level);
			}

			received = true;

			Agent.getInstance().onBatteryChanged();
			if (Agent.getInstance().isRunning() && Agent.getInstance().getSender().getPendingCount() > 0) {
				Agent.getInstance().getSender().sendPending(null);
			}
		}
		catch (Exception e) {
			DebugLog.error("Exception getting battery info - " + e.getMessage());
			// level may already hold the new value here, since it is assigned before the steps
			// that can throw.
			received = false;
		}
	}
}
