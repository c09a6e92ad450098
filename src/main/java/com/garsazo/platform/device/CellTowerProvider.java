package com.garsazo.platform.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

/**
 * An implementation of DeviceInfoProvider that reads cell tower information from the TelephonyManager.
 */
public class CellTowerProvider implements DeviceInfoProvider {

    /** Whether or not device cell towers are supported by the device */
    private boolean cellTowerSupported = false;

    /**
     * Constructor
     */
    public CellTowerProvider() {
        // The flag is loaded from settings first, and the telephony feature is checked only when
        // the stored value is false. Once true it is saved, and this class never sets it back to
        // false. An exception keeps whatever value was loaded.
        try {
            loadCellSupported();
            if (!cellTowerSupported) {
                PackageManager pkgManager = AppContext.getContext().getPackageManager();
                boolean telephonySupport = pkgManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if (telephonySupport) {
                    cellTowerSupported = true;
                    saveCellSupported();
                }
            }
        } catch (Exception e) {
            DebugLog.error("Exception updating cell tower supported state - " + e.getMessage());
        }
    }

    /**
     * Map a TelephonyManager network type onto the network type value
     * reported in a CellInfo.
     */
    private int mapNetworkType(int networkTypeRaw) {

        // Unlisted raw types, including unknown, give 0. The case order is free to change. The
        // numbers are the CellInfo codes, not the TelephonyManager constants, and EHRPD is 4 even
        // though it is listed later.
        int networkType = 0;

        switch (networkTypeRaw) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                networkType = 1;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_CDMA: {
                networkType = 2;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_EDGE: {
                networkType = 3;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                networkType = 5;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                networkType = 6;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                networkType = 7;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_GPRS: {
                networkType = 8;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_HSDPA: {
                networkType = 9;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_HSPA: {
                networkType = 10;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_HSUPA: {
                networkType = 12;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_EHRPD: {
                networkType = 4;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                networkType = 11;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_IDEN: {
                networkType = 13;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_LTE: {
                networkType = 14;
                break;
            }

            case TelephonyManager.NETWORK_TYPE_UMTS: {
                networkType = 15;
                break;
            }

            default:
                break;

        }

        return networkType;
    }

    /**
     * Load current last known cell tower supported flag from the settings.
     */
    private void loadCellSupported() {
        // If reading fails the flag keeps its prior value, which is false during construction.
        try {
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);
            cellTowerSupported = prefs.getBoolean("CellSupported", false);
        } catch (Exception e) {
            DebugLog.error("Exception reading cell tower supported state - " + e.getMessage());
        }
    }

    /**
     * Save current cell tower supported flag to the settings.
     */
    private void saveCellSupported() {
        try {
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEd = prefs.edit();
            prefsEd.putBoolean("CellSupported", cellTowerSupported);
            // commit writes synchronously and blocks the caller until the write finishes. Its
            // success result is not checked.
            prefsEd.commit();
        } catch (Exception e) {
            DebugLog.error("Exception writing cell tower supported state - " + e.getMessage());
        }
    }

    /**
     * Checks to see if the device is in airplane mode.  Cell tower info will
     * not be available if that is the case.
     */
    @SuppressLint("NewApi")
    private boolean isAirplaneModeOn() {
        Context ctx = AppContext.getContext();
        int apiVersion = Build.VERSION.SDK_INT;
        ContentResolver resolver = ctx.getContentResolver();

        // From API 17 the airplane mode setting is in Settings.Global, and older releases only
        // have it in Settings.System. A missing setting reads as 0, meaning off.
        if (apiVersion >= 17) {
            return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Get information about the cell tower the device is currently using.
     *
     * @return
     * A CellInfo object, one with all values set to -1 if cell towers are
     * supported but no information is available, or null
     */
    @Override
    public CellInfo getCellInfo() {

        // if airplane mode is enabled, bail out now
        if (isAirplaneModeOn()) {
            // This returns null even when towers are supported, unlike the all -1 block returned
            // at the end.
            return null;
        }

        // The -1 values are sentinels. A cellId other than -1 after the try block is how a partial
        // read is detected below.
        int cellId = -1;
        int locationAreaCode = -1;
        int mobileCountryCode = -1;
        int mobileNetworkCode = -1;
        int networkType = -1;
        int mappedNetworkType = 0;
        int simId = -1;

        try {
        TelephonyManager content = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        
        CellLocation loc = content.getCellLocation();
        
        if (loc != null) {
            if (loc instanceof GsmCellLocation) {
                GsmCellLocation gsmLoc = (GsmCellLocation) loc;
                String operator = content.getNetworkOperator();

                // The operator string is the 3-digit MCC followed by the MNC, so "310260" gives
                // MCC 310 and MNC 260. A string shorter than 3 characters or one with non-digits
                // throws, and that exception is caught below.
                if (!StringUtils.isEmpty(operator)) {
                    // cellId is set before the operator is parsed, so a parse failure still
                    // returns a partial CellInfo below.
                    cellId = gsmLoc.getCid();
                    locationAreaCode = gsmLoc.getLac();
                    mobileCountryCode = Integer.valueOf(operator.substring(0, 3));
                    mobileNetworkCode = Integer.valueOf(operator.substring(3));

                    simId = SimInfo.getSimId();
                    networkType = content.getNetworkType();
                    mappedNetworkType = mapNetworkType(networkType);
                    return new CellInfo(cellId, mobileNetworkCode, locationAreaCode, mobileCountryCode, simId, mappedNetworkType);
                } else {
                	DebugLog.info("Failed to get cellId info");
                }
                
            } else if (loc instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLoc = (CdmaCellLocation) loc;

                cellId = cdmaLoc.getBaseStationId();

                locationAreaCode = cdmaLoc.getNetworkId();
                // CDMA has no country code, so 0 is reported. The network id goes into the area
                // code field and the system id into the network code field.
                mobileCountryCode = 0;
                mobileNetworkCode = cdmaLoc.getSystemId();
                simId = SimInfo.getSimId();
                networkType = content.getNetworkType();
                mappedNetworkType = mapNetworkType(networkType);
                
                return new CellInfo(cellId, mobileNetworkCode, locationAreaCode, mobileCountryCode, simId, mappedNetworkType);
                
            } else {
                DebugLog.info("Unknown telephony type : " + loc.getClass().getName());
            }
        }

        } catch (Exception e) {
            DebugLog.error("Failed to refresh cellular info - " + e.getMessage());
        }
        
        /*
        A cell id here means reading the rest of the cell information failed
        part way, so return what we have. If the previous state says we don't
        support cell towers, we will update the saved setting.
        */
        if (cellId != -1) {
            // A cell id that was actually read proves towers are supported, so the saved flag is
            // raised.
            if (!cellTowerSupported) {
                cellTowerSupported = true;
                saveCellSupported();
            }
            // networkType is still -1 if the failure came before getNetworkType, and
            // mapNetworkType(-1) gives 0.
            return new CellInfo(cellId, mobileNetworkCode, locationAreaCode, mobileCountryCode, simId,
                mapNetworkType(networkType));
        }

        /*
        If the device can do cell towers but currently we don't get
        any cell tower information then submit a block with "unknown" info
        */
        if (cellTowerSupported) {
            // The network type here is -1, not the 0 that mapNetworkType produces for unknown
            // types.
            return new CellInfo(-1,
                -1, -1, -1, -1, -1);
        }

        // This is reached only when no cell id was read and towers have never been recorded as
        // supported.
        return null;
    }

}
