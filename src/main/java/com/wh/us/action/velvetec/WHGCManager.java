/*
 * Starts background VelveTec work in two ways: startUpdating configures a new VelveTec client for
 * continuous updates, and startTimedChecks runs a WHGCLocator chain with this object as its
 * listener. Each geo packet the client delivers goes to a new WHGCPacketValidator that also
 * reports to this object, so validation outcomes have no effect here. Any setup failure in
 * startUpdating is kept for getException. Client failures other than disabled Bluetooth are
 * ignored.
 */
package com.wh.us.action.velvetec;

import android.content.Context;
import android.util.Log;

import com.awi.cbscore.R;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.VelveTecClientStopUpdatingListener;
import com.velvetec.client.IVelveTecClient;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.manager.WHDataStorageManager;

import java.util.Set;

/**
 * Process-wide holder for background VelveTec updating. Its WHDataRefreshListener and
 * WHLocationUpdatedListener callbacks do nothing.
 */
public class WHGCManager implements VelveTecClientListener, VelveTecClientDeviceConfigListener, VelveTecClientStopUpdatingListener, WHDataRefreshListener, WHLocationUpdatedListener {

    public  String TAG = "WHGCManager";


    private Context context;
    private VelveTecClient velveTecClient;
    private WHGCLicenseGetter license;
    private Exception exception;
    private WHBaseActivity baseActivty;

    /**
     * Created on the first sharedManager call and kept for the life of the process.
     */
    private static WHGCManager manager;
    /**
     * Arguments matter only on the first call; later calls return the first instance with its
     * original license getter, context and activity.
     */
    public static WHGCManager sharedManager(WHGCLicenseGetter _license, Context context, WHBaseActivity baseActivity){
        if(manager==null){
            manager = new WHGCManager(_license, context, baseActivity);
        }
        return  manager;
    }

    /**
     * Public, so instances outside sharedManager can also be made; they do not become the shared
     * one.
     */
    public WHGCManager(WHGCLicenseGetter _license, Context _context, WHBaseActivity baseActivity) {
        license = _license;
        context = _context;
        baseActivty = baseActivity;
    }

    @Override
    public void dataRefreshDidFinish(String tag) {

    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {

    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void locationDidUpdated(boolean validated, String msg) {

    }

    @Override
    public void locationUpdateProgress(String msg) {

    }

    @Override
    public void locationUpdateWithError(int error) {

    }

    /**
     * Uses whatever license the held WHGCLicenseGetter currently has; the getter is not run here.
     */
    public boolean startUpdating(){
        try {
            String userId = WHDataStorageManager.shareManager(baseActivty).getAccountId();
            // Each call builds a new client and replaces the reference to the previous one.
            velveTecClient = new VelveTecClient(context);
            velveTecClient.setEventListener(this);
            velveTecClient.setDeviceConfigEventListener(this);
            velveTecClient.setStopUpdatingListener(this);
            velveTecClient.setLicense(license.getLicense());
            velveTecClient.setUserId(userId);
            velveTecClient.setGeolocationReason("BACKGROUND CHECK");
            velveTecClient.startUpdating();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            // Kept for getException and not cleared by a later successful call.
            exception = e;
        }
        return false;
    }

    public void startTimedChecks(){
       // A new locator per call; its success side effects (stored recheck time, alarm, Handler
       // recheck) still happen even though the callbacks here do nothing.
       WHGCLocator locator = new WHGCLocator(baseActivty,this);
       locator.doGeoLocate("BACKGROUND CHECK");
    }

    public Exception getException(){
        return exception;
    }

    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> serviceTypes) {
        return false;
   }

    @Override
    public void onStopUpdating(com.velvetec.client.Error error, String message) {
        // Only logs the stop; nothing is restarted.
        Log.d(TAG, "Stop Updating Error: " +error.getCode()+"\nMessage: " + message);

    }

    @Override
    public void onGeolocationAvailable(String geoPacket) {
         // A new validator per packet, reporting to this object's empty callbacks.
         WHGCPacketValidator validator = new WHGCPacketValidator(baseActivty,this);
         validator.setGeoPacket(geoPacket);
         validator.doValidate();
    }

    @Override
    public void onGeolocationFailed(com.velvetec.client.Error error, String errorMessage) {
        // Only a disabled-Bluetooth error shows a dialog, through the activity given at creation.
        if(error.getCode() == com.velvetec.client.Error.DISABLED_BLUETOOTH.getCode()){
            baseActivty.showErrorDialog(context.getString(R.string.error_no_bluetooth_enabled));
        }

    }

    public void setSDKLicenseAndSendGeoPacket(String login){
    }
}
