/*
 * Answers device and app description queries (hardware model, OS release, IDs, SIM country and
 * operator, data connectivity, roaming, language, Wi-Fi MAC, location settings, package name,
 * version and launcher labels) by reading Android Build constants and system services through the
 * shared context from AppContext. The class keeps no state other than its lazily created
 * singleton, so every call reads fresh values from the system. Most service lookups are wrapped in
 * try/catch: a failure is logged through DebugLog and turned into a fallback such as null, an
 * empty string or false. Connection type and location settings are delegated to the
 * ConnectionMonitor and LocationStatusListener singletons.
 */
package com.garsazo.platform.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.zda.ml.enums.ConnectionState;

@SuppressLint("DefaultLocale")
public class DeviceInfo implements DeviceInfoSource {

    /**
     * The single shared object; it stays null until the first getInstance call creates it.
     */
    private static DeviceInfo instance = null;

    /**
     * Protected so that outside callers normally go through getInstance, while subclasses can
     * still be created.
     */
    protected DeviceInfo() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance;
     * every later call returns the same object.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Appends a multi-line, human-readable dump of one NetworkInfo to str, used only for debug
     * logging in isDataConnected. Type, state, reason and extra-info lines are indented by two
     * spaces and the boolean flags by one, e.g. "  Type=MOBILE (LTE)" then "  State=CONNECTED
     * (CONNECTED)" then " isAvailable=true". Subtype, reason and extra info are written only when
     * non-empty.
     */
    private void appendNetworkInfo(NetworkInfo info, StringBuilder str) {
        str.append("  Type=").append(info.getTypeName());
        String subTypeName = info.getSubtypeName();
        if (!StringUtils.isEmpty(subTypeName)) {
            str.append(" (").append(subTypeName).append(')');
        }
        str.append('\n');

        str.append("  State=").append(info.getState());
        str.append(" (").append(info.getDetailedState()).append(")\n");

        str.append(" isAvailable=").append(info.isAvailable()).append("\n");
        str.append(" isConnected=").append(info.isConnected()).append("\n");
        str.append(" isConnectedOrConnecting=").append(info.isConnectedOrConnecting()).append("\n");
        str.append(" isFailover=").append(info.isFailover()).append("\n");
        str.append(" isRoaming=").append(info.isRoaming()).append("\n");

        String reason = info.getReason();
        if (!StringUtils.isEmpty(reason)) {
            str.append("  Reason=").append(reason).append('\n');
        }

        String extraInfo = info.getExtraInfo();
        if (!StringUtils.isEmpty(extraInfo)) {
            str.append("  Extra info=").append(extraInfo).append('\n');
        }
    }

    /**
     * Android ID value that getAndroidId rejects; it is compared ignoring case.
     */
    private static final String BROKEN_DROID_ANDROID_ID = "9774d56d682e549c";

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#setConnectionState(com.garsazo
     * .zda.ml.enums.ConnectionState)
     */
    @Override
    public void setConnectionState(ConnectionState connectionState) {
        // Ignores the incoming state and always stores 2 in the given object's value field; a null
        // argument throws NullPointerException.
        connectionState.value = 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getModel()
     */
    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getManufacturer()
     */
    @Override
    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getOsVersion()
     */
    @Override
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getOsRelease()
     */
    @Override
    public String getOsRelease() {
        // Returns the same Build.VERSION.RELEASE string as getOsVersion.
        return android.os.Build.VERSION.RELEASE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getAndroidId()
     */
    @Override
    public String getAndroidId() {
        // Reads ANDROID_ID from secure settings through the app's content resolver; the result can
        // be null.
        String androidId = android.provider.Settings.Secure.getString(AppContext.getContext().getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);

        // The null check comes first so equalsIgnoreCase is never called on null; a match is
        // replaced by null, so callers see it the same way as a missing ID.
        if (androidId != null && androidId.equalsIgnoreCase(BROKEN_DROID_ANDROID_ID)) {
            /*
            This is a fix for a known problem device.
            */
            DebugLog.info("Detected known faulty ANDROID_ID, setting to null");
            androidId = null;
        }

        return androidId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getDeviceId()
     */
    @Override
    public String getDeviceId() {
        // Always null here, as are getSerialNumber and getSubscriberId.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getSerialNumber()
     */
    @Override
    public String getSerialNumber() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getSignalLevel()
     */
    @Override
    public int getSignalLevel() {
        // Always -1; no signal measurement is read.
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getHomeCountryCode()
     */
    @Override
    public String getHomeCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager content = (TelephonyManager) AppContext.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
            // Upper-cases the SIM country ISO code with a fixed English locale so the result does
            // not depend on the device locale, e.g. "us" becomes "US". A missing telephony service
            // or a null ISO string throws inside the try, and the catch returns "".
            countryCode = content.getSimCountryIso().toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            DebugLog.info("Failed to get home country code - " + e.getMessage());
            countryCode = "";
        }
        return countryCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getSubscriberId()
     */
    @Override
    public String getSubscriberId() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getHomeNetworkName()
     */
    @Override
    public String getHomeNetworkName() {
        String networkName = null;

        try {
            TelephonyManager content = (TelephonyManager) AppContext.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
            // SIM operator name straight from TelephonyManager; any exception yields null.
            networkName = content.getSimOperatorName();
        } catch (Exception e) {
            DebugLog.info("Failed to get home network name - " + e.getMessage());
            networkName = null;
        }

        return networkName;
    }

    @Override
    public int getConnectionType() {
        // Delegates entirely to the ConnectionMonitor singleton; no system service is queried
        // here.
        int networkType = ConnectionMonitor.getInstance().getConnectionType();
        return networkType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#isDataConnected()
     */
    @Override
    public boolean isDataConnected() {

        // Reported as connected if the state could not be determined
        boolean dataConnected = true;

        // dataConnected starts as true, so an exception before any check reports connected; once
        // it has been set to false it stays false, even if later debug logging throws.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // With no active network at all, the device counts as disconnected.
            if (activeNetworkInfo == null) {
                // If there is no data network we aren't connected
                DebugLog.info("No active data network");
                dataConnected = false;
            } else {
                // We are connected if the live connection is connected or
                // connecting
                if (!activeNetworkInfo.isConnectedOrConnecting()) {
                    DebugLog.info("Active data network is not connected");
                    // Only a network that is neither connected nor connecting counts as
                    // disconnected; a network that is still connecting is reported as connected.
                    dataConnected = false;

                    // if debugging output info on the connection
                    if (DebugMode.isEnabled()) {
                        StringBuilder str = new StringBuilder();
                        str.append("Active connection info:\n");
                        appendNetworkInfo(activeNetworkInfo, str);
                        DebugLog.debug(str.toString());
                    }
                }
            }

            // if not connected, display the debug info
            if (!dataConnected && DebugMode.isEnabled()) {
                StringBuilder str = new StringBuilder();
                // When disconnected with DebugMode on, every known network is also dumped and
                // numbered from 1; if getAllNetworkInfo returns null, an empty string is logged.
                NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    str.append("All network connections:\n");
                    int index = 1;
                    for (NetworkInfo info : allNetworkInfo) {
                        str.append(index).append(":\n");
                        appendNetworkInfo(info, str);
                        index++;
                    }
                }
                DebugLog.debug(str.toString());
            }

        } catch (Exception e) {
            String msg = "Failed to determine data connectivity status - " + e.getMessage();
            DebugLog.error(msg);
        }

        return dataConnected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#isRoaming()
     */
    @Override
    public boolean isRoaming() {

        // Stays false unless an active network exists and reports roaming; no active network or an
        // exception also gives false.
        boolean isRoaming = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                isRoaming = activeNetworkInfo.isRoaming();
            }

        } catch (Exception e) {
            DebugLog.info("Failed to determine whether we're roaming - " + e.getMessage());
        }
        return isRoaming;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getLanguage()
     */
    @Override
    public String getLanguage() {
        String language = null;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            language = locale.getLanguage();
        }
        // Falls back to "en" when the default locale's language code is null or empty.
        if (StringUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#getMacAddress()
     */
    @Override
    public String getMacAddress() {
        String macAddr = null;

        try {
            // MAC address of the current Wi-Fi connection info; any failure in the lookup chain
            // returns null.
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentInfo = wifiManager.getConnectionInfo();
            macAddr = currentInfo.getMacAddress();
        } catch (Exception e) {
            DebugLog.info("Failed to get device MAC address - " + e.getMessage());
            macAddr = null;
        }

        return macAddr;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#isGpsEnabled()
     */
    @Override
    public boolean isGpsEnabled() {
        // Delegated to the LocationStatusListener singleton, as is isNetworkLocationEnabled.
        return LocationStatusListener.getInstance().isGpsEnabled();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garsazo.platform.device.DeviceInfoSource#isNetworkLocationEnabled()
     */
    @Override
    public boolean isNetworkLocationEnabled() {
        return LocationStatusListener.getInstance().isNetworkLocationEnabled();
    }

    @Override
    public String getApplicationId(){
        String myPackageName = null;
        try {
            // Package name of the running app; null if the context lookup throws.
            myPackageName = AppContext.getContext().getPackageName();
        } catch (Exception e) {
            DebugLog.error("Error getting application ID - " + e.getMessage());
        }
        return myPackageName;
    }

    @Override
    public String getAppVersion(){
        String version = null;
        
        // Builds versionName followed by versionCode in parentheses, e.g. versionName "2.3.1" and
        // versionCode 57 give "2.3.1 (57)"; any failure, such as the package lookup throwing,
        // leaves null.
        try {
            //Get application context
            Context ctx = AppContext.getContext();
            //Get the package manager
            PackageManager pkgManager = ctx.getPackageManager();
            //Get the package name
            String pkgName = ctx.getPackageName();
            
            //Get the full package info
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
            
            //Build the version string
            version = pkgInfo.versionName + " (" + pkgInfo.versionCode + ")";
        } catch (Exception e) {
            DebugLog.error("Error getting application version - " + e.getMessage());
        }
        
        return version;
    }
    
    @Override
    public String getAppName(){
        String appName = null;
        
        try {
            //Get application context
            Context ctx = AppContext.getContext();  
            
            //Get the package manager
            PackageManager pkgManager = ctx.getPackageManager();
            
            //Get the package name
            String pkgName = ctx.getPackageName();
            
            //String builder to hold the app names
            StringBuilder appNamesDelimStr = new StringBuilder();
            
            //Create intent for retrieving launchable activities
            Intent launchableIntent = new Intent(Intent.ACTION_MAIN, null);
            // MAIN plus LAUNCHER matches the home-screen entry points of all installed apps; the
            // loop below keeps only this package's entries.
            launchableIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            //Get all launchable activities
            List<ResolveInfo> launchableActivityInfo = 
                pkgManager.queryIntentActivities(launchableIntent, 0);
            // Sorting the whole list by display name before filtering makes the joined labels come
            // out in display-name order.
            Collections.sort(launchableActivityInfo,
                new ResolveInfo.DisplayNameComparator(pkgManager));
            
            //Loop through the list of launchable activities, outputting 
            //any that are in our package
            for (ResolveInfo info : launchableActivityInfo) {
                if (info.activityInfo != null){
                    // Skips launcher activities that belong to other packages.
                    if (info.activityInfo.packageName.equals(pkgName)) {
                        
                        String curAppName = info.activityInfo.loadLabel(pkgManager).toString();
                        
                        if (curAppName != null) {
                            //Put a comma between names that aren't the 1st one in the list                            
                            if(appNamesDelimStr.length() > 0){appNamesDelimStr.append(',');}
                            // A comma goes before every name after the first, so two launcher
                            // activities labelled Alpha and Beta give "Alpha,Beta".
                            appNamesDelimStr.append(curAppName);
                        }
                    }
                }
            }
            
            // Empty string if this package has no launcher activity; null only when an exception
            // stopped the method earlier.
            appName = appNamesDelimStr.toString();
            
        } catch (Exception e) {
            DebugLog.error("Error getting application name - " + e.getMessage());
        }
        
        return appName;
    }
}
