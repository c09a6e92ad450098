/*
 * Persists app settings and account values in one private SharedPreferences file named after the
 * app's package, through a single shared instance. Each setter writes one key and calls apply(),
 * so getters see the new value at once while the disk write finishes in the background. A missing
 * key gives a fixed default that differs by method: null, an empty string, false, or true for the
 * first-install flag. The primary account number is written only while no account id is stored or
 * no primary number is set yet, so the order of setAccountId and setPrimaryAccountNumber calls
 * matters.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Set;

/**
 * Manager that controls shared preference data saving and reading
 */
public class WHDataStorageManager {

    /**
     * Process-wide instance; shareManager reuses it and newManager replaces it with one that
     * reopens the preferences file.
     */
    private static WHDataStorageManager dataStorageManager;
    private Context context;
    private SharedPreferences sharedPref;

    private static String WH_PHONE_NUMBER_KEY = "WH_PHONE_NUMBER_KEY";
    private static String WH_IS_QUICK_BET_ENABLED_KEY = "WH_IS_QUICK_BET_ENABLED_KEY";
    private static String WH_QUICK_BET_DEFAULT_AMOUNT_KEY = "WH_QUICK_BET_DEFAULT_AMOUNT_KEY";
    private static String WH_PRIMARY_ACCOUNT_NUMBER = "WH_PRIMARY_ACCOUNT_NUMBER";
    private static String WH_DID_READ_TERMS_AND_AGREEMENT_KEY = "WH_DID_READ_TERMS_AND_AGREEMENT_KEY";
    private static String WH_IS_FIRST_INSTALLED_KEY = "WH_IS_FIRST_INSTALLED_KEY";
    private static String WH_IS_TUTORIAL_SHOWD_KEY = "WH_IS_TUTORIAL_SHOWD_KEY";
    private static String WH_ACCOUNT_ID_KEY = "WH_ACCOUNT_ID_KEY";
    private static String WH_DISPLAYED_MESSAGE_INFO_ID_KEY = "WH_DISPLAYED_MESSAGE_INFO_ID_KEY";
    private static String WH_LOGO_LAST_UPDATED_AT = "WH_LOGO_LAST_UPDATED_AT";
    private static String WH_IS_FINGERPRINT_ENABLED = "WH_IS_FINGERPRINT_ENABLED";
    private static String WH_LAST_LOGIN_ACCOUNT_NUMBER = "WH_LAST_LOGIN_ACCOUNT_NUMBER";
    private static String WH_ACCOUNT_PASSWORD = "WH_ACCOUNT_PASSWORD";
    private static String WH_ENTERED_VERSION_NUMBER = "WH_ENTERED_VERSION_NUMBER";
    /**
     * The stored key text differs from the constant's name, and saved values use the text on the
     * right, so changing that text would make earlier saved URLs unreadable.
     */
    private static String WH_SELECTED_CONFIG_URL = "WH_BACK_OFFICE_CONFIG_URL";

    /**
     * The first call must pass a non-null context, since it is dereferenced to build the instance.
     * Later calls may pass null and keep the stored context; a non-null one replaces only the kept
     * application context, while sharedPref still points at the file opened when the instance was
     * built.
     */
    public static WHDataStorageManager shareManager(Context context) {
        if (dataStorageManager == null) {
            dataStorageManager = new WHDataStorageManager(context.getApplicationContext());
        } else if (context != null) {
            dataStorageManager.context = context.getApplicationContext();
        }
        return dataStorageManager;
    }

    /**
     * Always builds a new instance and makes it the shared one, so later shareManager calls return
     * it; references to the previous instance keep using their own preferences handle.
     */
    public static WHDataStorageManager newManager(Context context) {
        dataStorageManager = new WHDataStorageManager(context.getApplicationContext());
        return dataStorageManager;
    }

    private WHDataStorageManager(Context context) {
        this.context = context;
        initPreferences();
    }

    /**
     * The package name is the file name and MODE_PRIVATE limits access to this app; every key in
     * this class lives in this one file.
     */
    private void initPreferences() {
        String packageName = context.getApplicationContext().getPackageName();
        sharedPref = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public String getPhoneNumber() {
        return sharedPref.getString(WH_PHONE_NUMBER_KEY, null);
    }

    public void setPhoneNumber(String phoneNumber) {
        sharedPref.edit().putString(WH_PHONE_NUMBER_KEY, phoneNumber).apply();
    }

    public boolean isQuickBetEnabled() {
        return sharedPref.getBoolean(WH_IS_QUICK_BET_ENABLED_KEY, false);
    }

    public void setIsQuickBetEnabled(boolean isEnabled) {
        sharedPref.edit().putBoolean(WH_IS_QUICK_BET_ENABLED_KEY, isEnabled).apply();
    }

    public String getDefaultQuickBetAmountString() {
        return sharedPref.getString(WH_QUICK_BET_DEFAULT_AMOUNT_KEY, null);
    }

    public void setDefaultQuickBetAmountString(String amount) {
        sharedPref.edit().putString(WH_QUICK_BET_DEFAULT_AMOUNT_KEY, amount).apply();
    }

    public void setIsFingerprintEnabled(boolean isEnabled) {
        sharedPref.edit().putBoolean(WH_IS_FINGERPRINT_ENABLED, isEnabled).apply();
    }

    public boolean getIsFingerprintEnabled() {
        return sharedPref.getBoolean(WH_IS_FINGERPRINT_ENABLED, false);
    }

    /**
     * Stores accountno only if no account id exists yet or the primary number is still empty.
     * Example: with account id "A1" and primary "123" saved, passing "456" leaves "123"; with no
     * account id saved, "456" replaces it.
     */
    public void setPrimaryAccountNumber(String accountno) {
        String accountId = getAccountId();
        String primary = getPrimaryAccountNumber();
        if ( (accountId == null) || (primary.equals("")) ) {
            sharedPref.edit().putString(WH_PRIMARY_ACCOUNT_NUMBER, accountno).apply();
        }
    }

    /**
     * accountno must be non-null because equals is called on it; the stored primary defaults to an
     * empty string, so any non-empty number gives false until a primary is saved.
     */
    public Boolean isPrimaryAccountNumber(String accountno) {
        String primary = getPrimaryAccountNumber();
        return (accountno.equals(primary));
    }

    public String getPrimaryAccountNumber() {
        return sharedPref.getString(WH_PRIMARY_ACCOUNT_NUMBER, "");
    }

    public void setLastLoginAccountNumber(String accountno) {
        sharedPref.edit().putString(WH_LAST_LOGIN_ACCOUNT_NUMBER, accountno).apply();
    }

    public String getLastLoginAccountNumber() {
        return sharedPref.getString(WH_LAST_LOGIN_ACCOUNT_NUMBER, "");
    }

    public void setAccountPassword(String password) {
        sharedPref.edit().putString(WH_ACCOUNT_PASSWORD, password).apply();
    }

    public String getAccountPassword() {
        return sharedPref.getString(WH_ACCOUNT_PASSWORD, "");
    }

    public boolean isDidReadTermsAndAgreement() {
        return sharedPref.getBoolean(WH_DID_READ_TERMS_AND_AGREEMENT_KEY, false);
    }

    public void setDidReadTermsAndAgreement(boolean isAgreed) {
        sharedPref.edit().putBoolean(WH_DID_READ_TERMS_AND_AGREEMENT_KEY, isAgreed).apply();
    }

    /**
     * Defaults to true, so a fresh install reads true until setIsFirstInstall(false) is called.
     */
    public boolean isFirstInstall() {
        return sharedPref.getBoolean(WH_IS_FIRST_INSTALLED_KEY, true);
    }

    public void setIsFirstInstall(boolean isFirstInstalled) {
        sharedPref.edit().putBoolean(WH_IS_FIRST_INSTALLED_KEY, isFirstInstalled).apply();
    }

    public boolean isTutorialShown() {
        return sharedPref.getBoolean(WH_IS_TUTORIAL_SHOWD_KEY, false);
    }

    public void setIsTutorialShown(boolean isTutorialShown) {
        sharedPref.edit().putBoolean(WH_IS_TUTORIAL_SHOWD_KEY, isTutorialShown).apply();
    }

    public String getAccountId() {
        return sharedPref.getString(WH_ACCOUNT_ID_KEY, null);
    }

    public void setAccountId(String accountId) {
        sharedPref.edit().putString(WH_ACCOUNT_ID_KEY, accountId).apply();
    }

    public String getLogoLastUpdatedAt() {
        return sharedPref.getString(WH_LOGO_LAST_UPDATED_AT, null);
    }

    public void setLogoLastUpdatedAt(String lastUpdatedAt) {
        sharedPref.edit().putString(WH_LOGO_LAST_UPDATED_AT, lastUpdatedAt).apply();
    }

    /**
     * Returns null, not an empty set, until a set has been saved.
     */
    public Set<String> getDidReadMessageInfoIds() {
        return sharedPref.getStringSet(WH_DISPLAYED_MESSAGE_INFO_ID_KEY, null);
    }

    public void setDidReadMessageInfoIds(Set<String> ids) {
        sharedPref.edit().putStringSet(WH_DISPLAYED_MESSAGE_INFO_ID_KEY, ids).apply();
    }

    /**
     * The caller chooses the key, so logo entries share the file with the fixed keys above and
     * must not reuse their text.
     */
    public void setLogoImage(String base64String, String key) {
        sharedPref.edit().putString(key, base64String).apply();
    }

    /**
     * A missing or empty entry gives null without decoding. Otherwise the text is read as standard
     * Base64 and the bytes decoded as an image; BitmapFactory returns null for bytes that are not
     * a supported image, and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public Bitmap getLogoImageBitmap(String key) {
        String logoString = sharedPref.getString(key, "");
        if (logoString.equalsIgnoreCase("")) {
            return  null;
        } else {
            byte[] imageAsBytes = Base64.decode(logoString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }

    }

    public void setEnteredVersionNumber(String versionNumber) {
        sharedPref.edit().putString(WH_ENTERED_VERSION_NUMBER, versionNumber).apply();
    }

    public String getEnteredVersionNumber() {
        return sharedPref.getString(WH_ENTERED_VERSION_NUMBER, "");
    }

    public void setVelveTecLicense(String license) {

    }

    public String getVelveTecLicense() {
        return "";
    }

    public void setVelveTecLicenseExpire(String license) {

    }

    public String getVelveTecLicenseExpire() {
        return "";
    }

    public void setSelectedConfigUrl(String url) { sharedPref.edit().putString(WH_SELECTED_CONFIG_URL, url).apply(); }

    public String getSelectedConfigUrl() { return sharedPref.getString(WH_SELECTED_CONFIG_URL, "");}

}
