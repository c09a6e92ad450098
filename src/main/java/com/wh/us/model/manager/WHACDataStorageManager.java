/*
 * Keeps the values a user enters during account creation, along with progress flags, in one
 * private SharedPreferences file so they survive between screens and app restarts. Callers get the
 * shared instance through shareManager, then use paired setters and getters that each map to one
 * fixed key. Every setter goes through one of two private setKeyWithValue overloads. Getters read
 * straight from the preferences and default to null for strings and false for booleans. The
 * address is split across five keys and rebuilt on read, and the step and terms flags are cleared
 * together by resetStepsCompleted.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wh.us.model.accountcreation.WHACAddress;

public class WHACDataStorageManager {
    /**
     * These key strings are the names stored in the preferences file; renaming any of them makes
     * values saved under the old name unreadable through this class.
     */
    private static String WH_AC_FIRST_NAME_KEY = "WH_AC_FIRST_NAME_KEY";
    private static String WH_AC_LAST_NAME_KEY = "WH_AC_LAST_NAME_KEY";
    private static String WH_AC_IS_MANUAL_ID = "WH_AC_IS_MANUAL_ID";
    private static String WH_AC_ID_NUMBER_KEY = "WH_AC_ID_NUMBER_KEY";
    private static String WH_AC_DOB_KEY = "WH_AC_DOB_KEY";
    private static String WH_AC_ID_EXP_DATE_KEY = "WH_AC_ID_EXP_DATE_KEY";
    private static String WH_AC_STREET1_KEY = "WH_AC_STREET1_KEY";
    private static String WH_AC_STREET2_KEY = "WH_AC_STREET2_KEY";
    private static String WH_AC_CITY_KEY = "WH_AC_CITY_KEY";
    private static String WH_AC_STATE_KEY = "WH_AC_STATE_KEY";
    private static String WH_AC_ZIP_KEY = "WH_AC_ZIP_KEY";
    private static String WH_AC_SELFIE_KEY = "WH_AC_SELFIE_KEY";
    private static String WH_AC_ID_FRONT_IMAGE_KEY = "WH_AC_ID_FRONT_IMAGE_KEY";
    private static String WH_AC_SSN_KEY = "WH_AC_SSN_KEY";
    private static String WH_AC_MOBILE_NUMBER_KEY = "WH_AC_MOBILE_NUMBER_KEY";
    private static String WH_AC_EMAIL_KEY = "WH_AC_EMAIL_KEY";
    private static String WH_AC_PASSWORD_KEY = "WH_AC_PASSWORD_KEY";
    private static String WH_AC_TOS_KEY = "WH_AC_TOS_KEY";
    /**
     * Prefix for per-item checkbox flags, with the item index appended to it, so index 3 is stored
     * under "WH_AC_CHECKED3".
     */
    private static String WH_AC_TOS_ITEM_CHECKED = "WH_AC_CHECKED";
    private static String WH_AC_PROMO_CODE = "WH_AC_PROMO_CODE";
    private static String WH_AC_APPROVAL_TOKEN_KEY = "WH_AC_APPROVAL_TOKEN_KEY";
    private static String WH_AC_APPLICATION_START_TIME_KEY = "WH_AC_APPLICATION_START_TIME_KEY";
    private static String WH_AC_REGISTRATION_TIME_KEY = "WH_AC_REGISTRATION_TIME_KEY";
    private static String WH_AC_SUBMISSION_PENDING_KEY = "WH_AC_SUBMISSION_PENDING_KEY";
    private static String WH_AC_REWARDS_KEY = "WH_AC_REWARDS_KEY";
    private static String WH_AC_TOS_STEP_COMPLETE_KEY = "WH_AC_TOS_STEP_COMPLETE_KEY";
    private static String WH_AC_ID_STEP_COMPLETE_KEY = "WH_AC_ID_STEP_COMPLETE_KEY";
    private static String WH__AC_IS_INFO_VALID_KEY = "WH_AC_IS_INFO_VALID_KEY";
    private static String WH_AC_SSN_STEP_COMPLETE_KEY = "WH_AC_SSN_STEP_COMPLETE_KEY";
    private static String WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY = "WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY";
    private static String WH_AC_PASSWORD_STEP_COMPLETE_KEY = "WH_AC_PASSWORD_STEP_COMPLETE_KEY";
    private static String WH_AC_MAP_STEP_COMPLETE_KEY = "WH_AC_MAP_STEP_COMPLETE_KEY";

    /**
     * The single shared instance, created on the first shareManager call and kept for the life of
     * the process.
     */
    private static WHACDataStorageManager accountCreationDataStorageManager = null;

    private SharedPreferences sharedPref;
    private Context context;

    /**
     * Returns the single instance, creating it on first use from the application context so that
     * no activity is held. Later calls with a non-null context only swap the stored context;
     * sharedPref was opened once in the constructor and is not reopened.
     */
    public static WHACDataStorageManager shareManager(Context context) {
        if (accountCreationDataStorageManager == null) {
            accountCreationDataStorageManager = new WHACDataStorageManager(context.getApplicationContext());
        } else if (context != null) {
            accountCreationDataStorageManager.context = context.getApplicationContext();
        }
        return accountCreationDataStorageManager;
    }

    /**
     * Private so that instances come only from shareManager.
     */
    private WHACDataStorageManager(Context context) {
        this.context = context;
        initPreferences();
    }

    //PRIVATE METHODS
    private void initPreferences() {
        // The file name is the app's package name, so every value here lives in that one
        // preferences file, which is shared with any other code that opens a file by the same
        // name.
        String packagePath = context.getApplicationContext().getPackageName();
        // MODE_PRIVATE limits file access to this app.
        sharedPref = context.getSharedPreferences(packagePath, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getter
     * called right afterwards already sees the new value. Passing null removes the key, after
     * which the matching getter returns its default.
     */
    private void setKeyWithValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value).apply();
    }

    /**
     * Boolean counterpart of the string setter, with the same apply() timing.
     */
    private void setKeyWithValue(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value).apply();
    }

    //Public MEthods:
    public String getFirstNameString() {
        return sharedPref.getString(WH_AC_FIRST_NAME_KEY, null);
    }

    public void setFirstNameString(String firstName) {
        setKeyWithValue(WH_AC_FIRST_NAME_KEY, firstName);
    }

    public String getLastNameString() {
        return sharedPref.getString(WH_AC_LAST_NAME_KEY, null);
    }

    public void setLastNameString(String lastName) {
        setKeyWithValue(WH_AC_LAST_NAME_KEY, lastName);
    }

    public void setIsManualID(boolean isManualID) {
        setKeyWithValue(WH_AC_IS_MANUAL_ID, isManualID);
    }

    public boolean getIsManualId() {
        // Returns false when the flag has never been stored.
        return sharedPref.getBoolean(WH_AC_IS_MANUAL_ID, false);
    }

    public String getIDNumberString() {
        return sharedPref.getString(WH_AC_ID_NUMBER_KEY, null);
    }

    public void setIDNumberString(String IDNumberString) {
        setKeyWithValue(WH_AC_ID_NUMBER_KEY, IDNumberString);
    }

    public String getDOBString() {
        return sharedPref.getString(WH_AC_DOB_KEY, null);
    }

    public void setDOBString(String dobString) {
        setKeyWithValue(WH_AC_DOB_KEY, dobString);
    }

    public String getExpDateString() {
        return sharedPref.getString(WH_AC_ID_EXP_DATE_KEY, null);
    }

    /**
     * Returns false until setInfoValid(true) has been called.
     */
    public boolean getInfoValid() {
        return sharedPref.getBoolean(WH__AC_IS_INFO_VALID_KEY, false);
    }

    public void setInfoValid(boolean isValid) {
        setKeyWithValue(WH__AC_IS_INFO_VALID_KEY, isValid);
    }

    public void setExpDateString(String expDateString) {
        setKeyWithValue(WH_AC_ID_EXP_DATE_KEY, expDateString);
    }

    /**
     * Rebuilds the address from five separate keys. Street1 marks whether an address was saved: if
     * it is absent the method returns null, even when city, state or zip are stored. Otherwise the
     * remaining fields are copied as found and may be null.
     */
    public WHACAddress getAddress() {
        WHACAddress address = new WHACAddress();
        String street1 = sharedPref.getString(WH_AC_STREET1_KEY, null);
        String street2 = sharedPref.getString(WH_AC_STREET2_KEY, null);
        String city = sharedPref.getString(WH_AC_CITY_KEY, null);
        String state = sharedPref.getString(WH_AC_STATE_KEY, null);
        String zip = sharedPref.getString(WH_AC_ZIP_KEY, null);
        if (street1 == null) {
            return null;
        } else {
            address.setStreet1(street1);
            address.setStreet2(street2);
            address.setCity(city);
            address.setState(state);
            address.setZip(zip);
        }
        return address;
    }

    /**
     * Writes each address field to its own key. A null address stores null for all five, which
     * removes them, so getAddress then returns null. Each field is written by a separate apply()
     * call rather than one combined edit.
     */
    public void setAddressString(WHACAddress address) {
        if (address == null) {
            setKeyWithValue(WH_AC_STREET1_KEY, null);
            setKeyWithValue(WH_AC_STREET2_KEY, null);
            setKeyWithValue(WH_AC_CITY_KEY, null);
            setKeyWithValue(WH_AC_STATE_KEY, null);
            setKeyWithValue(WH_AC_ZIP_KEY, null);
        } else {
            setKeyWithValue(WH_AC_STREET1_KEY, address.getStreet1());
            setKeyWithValue(WH_AC_STREET2_KEY, address.getStreet2());
            setKeyWithValue(WH_AC_CITY_KEY, address.getCity());
            setKeyWithValue(WH_AC_STATE_KEY, address.getState());
            setKeyWithValue(WH_AC_ZIP_KEY, address.getZip());
        }
    }

    public void setSelfieImageString(String selfieImageString) {
        setKeyWithValue(WH_AC_SELFIE_KEY, selfieImageString);
    }

    public String getSelfieImageString() {
        return sharedPref.getString(WH_AC_SELFIE_KEY, null);
    }

    public void setIdFrontImageBase64String(String idFrontImageString) {
        setKeyWithValue(WH_AC_ID_FRONT_IMAGE_KEY, idFrontImageString);
    }

    public String getIdFrontImageBase64String() {
        return sharedPref.getString(WH_AC_ID_FRONT_IMAGE_KEY, null);
    }

    public void setSSNString(String ssnString) {
        setKeyWithValue(WH_AC_SSN_KEY, ssnString);
    }

    public String getSSNString() {
        return sharedPref.getString(WH_AC_SSN_KEY, null);
    }

    public void setMobileNumber(String mobileNumber) {
        setKeyWithValue(WH_AC_MOBILE_NUMBER_KEY, mobileNumber);
    }

    public String getMobileNumberString() {
        return sharedPref.getString(WH_AC_MOBILE_NUMBER_KEY, null);
    }

    public void setEmailString(String emailString) {
        setKeyWithValue(WH_AC_EMAIL_KEY, emailString);
    }

    public String getEmailString() {
        return sharedPref.getString(WH_AC_EMAIL_KEY, null);
    }

    public void setPassword(String password) {
        setKeyWithValue(WH_AC_PASSWORD_KEY, password);
    }

    public String getPassword() {
        return sharedPref.getString(WH_AC_PASSWORD_KEY, null);
    }

    public void setIsTOSAccepted(Boolean isTOSAccepted) {
        setKeyWithValue(WH_AC_TOS_KEY, isTOSAccepted);
    }

    /**
     * Each terms item gets its own flag, keyed by the prefix plus the index. Any int is accepted,
     * but resetStepsCompleted clears only indices 0 through 9.
     */
    public void setTosCheckedValues(int index, Boolean checked) {
        setKeyWithValue(WH_AC_TOS_ITEM_CHECKED + index, checked);
    }

    /**
     * Returns false for an index that was never set or has been cleared.
     */
    public boolean getTosCheckedValue(int index) {
        return sharedPref.getBoolean(WH_AC_TOS_ITEM_CHECKED + index, false);
    }

    public boolean isTOSAccepted() {
        return sharedPref.getBoolean(WH_AC_TOS_KEY, false);
    }

    public void setPromoCode(String promoCode) {
        setKeyWithValue(WH_AC_PROMO_CODE, promoCode);
    }

    public String getPromoCode() {
        return sharedPref.getString(WH_AC_PROMO_CODE, null);
    }

    public void setApprovalToken(String approvalToken) {
        setKeyWithValue(WH_AC_APPROVAL_TOKEN_KEY, approvalToken);
    }

    public String getApprovalToken() {
        return sharedPref.getString(WH_AC_APPROVAL_TOKEN_KEY, null);
    }

    public String getApplicationStartTime() {
        return sharedPref.getString(WH_AC_APPLICATION_START_TIME_KEY, null);
    }

    public void setApplicationStartTime(String applicationStartTime) {
        setKeyWithValue(WH_AC_APPLICATION_START_TIME_KEY, applicationStartTime);
    }

    public String getRegistrationTime() {
        return sharedPref.getString(WH_AC_REGISTRATION_TIME_KEY, null);
    }

    public void setSubmissionPending(boolean isPending) {
        setKeyWithValue(WH_AC_SUBMISSION_PENDING_KEY, isPending);
    }

    /**
     * Returns false when no pending flag has been stored.
     */
    public boolean isSubmissionPending() {
        return sharedPref.getBoolean(WH_AC_SUBMISSION_PENDING_KEY, false);
    }

    public void setRegistrationTime(String registrationTime) {
        setKeyWithValue(WH_AC_REGISTRATION_TIME_KEY, registrationTime);
    }

    public String getRewardsNumber() {
        // Unlike the other string getters, this one falls back to an empty string rather than null
        // when nothing has been stored.
        return sharedPref.getString(WH_AC_REWARDS_KEY, "");
    }

    public void setRewardsNumber(String rewardsNumber) {
        setKeyWithValue(WH_AC_REWARDS_KEY, rewardsNumber);
    }

    // Steps: 1 = contact info, 2 = ID verification, 4 = map
    public void setStepCompleted(int step, boolean isCompleted) {
        // Only step numbers 1, 2 and 4 map to a key; for any other value, such as 3, nothing is
        // written.
        if (step == 2) {
            setKeyWithValue(WH_AC_ID_STEP_COMPLETE_KEY, isCompleted);
        } else if (step == 1) {
            setKeyWithValue(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, isCompleted);
        } else if (step == 4) {
            setKeyWithValue(WH_AC_MAP_STEP_COMPLETE_KEY, isCompleted);
        }
    }

    public boolean isStepComplete(int step) {
        // Starts as false so that an unmapped step number such as 3 reports as not complete.
        boolean completed = false;
        if (step == 2) {
            completed = sharedPref.getBoolean(WH_AC_ID_STEP_COMPLETE_KEY, false);
        } else if (step == 1) {
            completed = sharedPref.getBoolean(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, false);
        } else if (step == 4) {
            completed = sharedPref.getBoolean(WH_AC_MAP_STEP_COMPLETE_KEY, false);
        }
        return completed;
    }

    /**
     * Clears all six step flags, including the TOS, SSN and password ones that setStepCompleted
     * has no number for. It then clears the first ten terms-item checkboxes and the overall
     * acceptance flag. Form values such as names, address, images and contact details are left as
     * they are.
     */
    public void resetStepsCompleted() {
        setKeyWithValue(WH_AC_TOS_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_ID_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_SSN_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_PASSWORD_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_MAP_STEP_COMPLETE_KEY, false);
        // Clears ten items, indices 0 through 9; an item stored at index 10 or above keeps its
        // value.
        for (int i = 0; i < 10; i++) {
            setKeyWithValue(WH_AC_TOS_ITEM_CHECKED + i, false);
        }
        // Clears overall acceptance after the individual items, so isTOSAccepted reports false
        // along with every item in that range.
        setKeyWithValue(WH_AC_TOS_KEY, false);
    }
}
