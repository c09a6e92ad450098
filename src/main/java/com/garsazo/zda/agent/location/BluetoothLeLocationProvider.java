/*
 * Collects Bluetooth LE devices in fixed-length scan cycles and hands the most recent completed
 * cycle to a LocationFix. startUpdates registers this object as the adapter's listener.
 * onDeviceSeen adds each reported device to pendingScan, and a repeating timer calls
 * finishScanCycle, which promotes pendingScan to lastScan and starts an empty collection. applyTo
 * and hasFixWithin read only lastScan, so devices appear one full cycle after scanning starts. The
 * object monitor guards start and stop state, and lock guards the two collections; code that takes
 * both takes the monitor first.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.common.util.BleDeviceCollection;
import com.garsazo.common.util.BleDeviceCollection.Policy;
import com.garsazo.platform.Platform;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BleListener;
import com.garsazo.platform.device.BleSensor;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.zda.agent.Agent;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothLeLocationProvider implements BleListener, LocationProvider {

   private BleSensor bleAdapter = null;
   /**
    * Devices gathered in the cycle in progress. It is null after stop and while a retry is
    * pending, and onDeviceSeen drops devices while it is null.
    */
   private BleDeviceCollection pendingScan = null;
   /**
    * The last completed cycle. It is replaced whole at each cycle end and set to null on every
    * start.
    */
   private BleDeviceCollection lastScan = null;
   /**
    * Guards pendingScan and lastScan, so adapter callbacks and timer threads can reach them
    * without the provider monitor.
    */
   private Object lock = new Object();
   private boolean listening = false;
   /**
    * True only when startUpdates turned the adapter on, so stop turns off only an adapter this
    * provider enabled.
    */
   private boolean enabledByProvider = false;
   private Timer retryTimer = null;
   private Timer scanTimer = null;
   private DeviceCache deviceCache = new DeviceCache();
   /**
    * Copied into each fix by applyTo. startUpdates sets it, and finishScanCycle sets it to 0 when
    * a cycle completes.
    */
   private int status = 3;

   public BluetoothLeLocationProvider () {
      bleAdapter = Platform.getInstance().getBleSensor();
   }

   /**
    * Runs on the scan timer thread and takes only lock. It does nothing after stop (listening
    * false) or while a retry is pending (pendingScan null), and lastScan then keeps its previous
    * cycle.
    */
   private void finishScanCycle () {
      synchronized (lock) {
         if (listening && pendingScan != null) {
            lastScan = pendingScan;
            pendingScan = new BleDeviceCollection(Policy.KEEP_STRONGEST);
            status = 0;
            DebugLog.info("BluetoothLeLocationProvider: Scan cycle complete, found "
               + lastScan.size() + " devices");
         }
      }
   }

   /**
    * Makes one attempt 5000 ms later and reschedules itself on each failure, creating a new Timer
    * every time and cancelling the previous one. retryTimer refers only to the latest one.
    */
   private void scheduleRetry () {
      DebugLog.info("BluetoothLeLocationProvider: BT4 is off or scan failed, retrying in 5s");
      if (retryTimer != null) {
         retryTimer.cancel();
      }
      retryTimer = new Timer();
      retryTimer.schedule(new TimerTask() {
         public void run () {
            // Holding the provider monitor keeps a retry from interleaving with startUpdates or
            // stop. The listening check drops a task that was already running when stop cancelled
            // its timer.
            synchronized (BluetoothLeLocationProvider.this) {
               if (!listening) {
                  return;
               }
               synchronized (lock) {
                  // A fresh collection is in place before register, so devices reported right
                  // after registration are kept.
                  pendingScan = new BleDeviceCollection(Policy.KEEP_STRONGEST);
               }
               if (bleAdapter == null || !bleAdapter.isAvailable() || !bleAdapter.register(BluetoothLeLocationProvider.this)) {
                  synchronized (lock) {
                     // Reset to null on failure, so nothing is gathered until a later attempt
                     // registers.
                     pendingScan = null;
                  }
                  // Called from this timer's own thread. Cancelling the current timer does not end
                  // the task that is running, and a new timer holds the next attempt.
                  scheduleRetry();
               }
            }
         }
      }, 5000);
   }

   @Override
   synchronized public void startUpdates (int desiredAccuracy) {
      if (bleAdapter == null) {
         status = 5;
         return;
      }

      if (!isAvailable()) {
         status = 2;
         return;
      }

      if (!listening) {
         // Stays 7 until the first completed cycle sets 0, unless a later step sets 2 or 3.
         status = 7;
         int setting = Agent.getInstance().settings().getSetting(1022);
         // A setting 1022 value of 0 keeps BLE off. A value of 2 also lets this provider turn the
         // adapter on, and any other nonzero value uses the adapter only if it is already on.
         if (setting == 0) {
            status = 1;
            return;
         }
         listening = true;

         synchronized (lock) {
            // Cleared so that a restart cannot report devices from the previous session, because
            // stop keeps lastScan.
            lastScan = null;
            pendingScan = new BleDeviceCollection(Policy.KEEP_STRONGEST);
         }

         try {
            boolean btEnabled = bleAdapter.isAvailable();
            if (!btEnabled && setting == 2) {
               btEnabled = bleAdapter.enable();
               enabledByProvider = btEnabled;
            }
            if (!btEnabled) {
               status = 2;
            }
            // If the adapter is off or register fails, retries every 5 s take over. The cycle
            // timer below is started either way.
            if (!btEnabled || !bleAdapter.register(this)) {
               synchronized (lock) {
                  pendingScan = null;
               }
               scheduleRetry();
            }
            // Cycle length in seconds, clamped to 1..60; it stays 10 only if reading the setting
            // throws. For example, a setting of 0 becomes 1 (the timer fires every 1000 ms), and
            // 90 becomes 60 (every 60000 ms).
            int scanDuration = 10;
            try {
               scanDuration = Agent.getInstance().settings().getSettingOrDefault(0);
               if (scanDuration < 1) {
                  scanDuration = 1;
               }
               if (scanDuration > 60) {
                  scanDuration = 60;
               }
            } catch (Exception e) {
               DebugLog.error("Exception getting BLE scan duration aux param - " + e.getMessage());
            }
            DebugLog.info("BluetoothLeLocationProvider: Scan cycle duration = " + scanDuration + "s");
            if (scanDuration > 0) {
               // A new timer is created on each start; stop cancels it.
               scanTimer = new Timer();
               scanTimer.scheduleAtFixedRate(new TimerTask() {
                  public void run () {
                     finishScanCycle();
                  }
               }, (long) scanDuration * 1000, (long) scanDuration * 1000);
            }
         } catch (Exception e) {
            DebugLog.error("Exception starting listening for bluetooth LE updates - " + e.getMessage());
            status = 3;
         }
      }
   }

   @Override
   public void onDeviceSeen (BleDevice device) {
      synchronized (lock) {
         if (pendingScan != null && device != null) {
            pendingScan.add(device);
         }
      }
   }

   @Override
   synchronized public void applyTo (LocationFix fix, boolean fillCache) {
      fix.setBeaconStatus(status);

      if (listening) {
         synchronized (lock) {
            fix.setBeacons(lastScan);
            if (fillCache && lastScan != null) {
               deviceCache.add(lastScan.iterator());
            }
         }
      }
   }

   @Override
   public boolean isAvailable () {
      return SimInfo.isReady();
   }

   @Override
   public boolean hasFixWithin (long ms) {
      synchronized (lock) {
         if (listening && lastScan != null) {
            return deviceCache.hasFixWithin(lastScan.iterator(), ms);
         }
      }
      return false;
   }

   @Override
   public void onTick (int desiredAccuracy) {
      // Nothing needed
   }

   @Override
   synchronized public boolean isIdle () {
      return !listening || (lastScan != null || bleAdapter == null || !bleAdapter.isAvailable());
   }

   @Override
   synchronized public void stop () {
      listening = false;
      if (retryTimer != null) {
         retryTimer.cancel();
      }
      if (scanTimer != null) {
         scanTimer.cancel();
      }
      synchronized (lock) {
         pendingScan = null;
      }

      if (bleAdapter != null) {
         bleAdapter.unregister(this);

         if (enabledByProvider) {
            bleAdapter.disable();
            enabledByProvider = false;
         }
      }
   }

   @Override
   public double getAccuracy () {
      return Double.NaN;
   }

   @Override
   public void clear () {
      deviceCache.clear();
   }

}
