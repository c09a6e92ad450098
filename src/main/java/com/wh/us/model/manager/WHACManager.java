/*
 * Keeps the state of a multi-step account creation flow in one lazily created singleton. Most
 * fields are passed through to WHACDataStorageManager so they persist, while messages, selected
 * locations, IDs and the device location stay only in memory. Callers get the instance through
 * shareManager, which refreshes the context that every storage and resource lookup relies on.
 * Steps are tracked as numbered completion flags, and their count comes from a string-array
 * resource. The delete methods clear related groups of fields together, and
 * deleteAccountCreationDataIfStale expires them on two separate clocks built from stored
 * timestamps and limits from WHEnvironmentManager.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.awi.cbscore.R;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

public class WHACManager {

    /**
     * Single shared instance, created on the first shareManager call and not replaced afterwards.
     */
    private static WHACManager accountCreationManager;
    /**
     * The fields from here down live only in memory on the singleton and are lost when the process
     * ends, unlike the values reached through WHACDataStorageManager.
     */
    private String approvalMessage;
    private String approvalErrorMessage;
    private String geolocateErrorMessage;
    private String submissionErrorMessage;
    private WHSportsBookLocation downloadedLocationToVerify;
    private boolean isManualID = false;
    private boolean isLocationVerified;
    private boolean isLocationVerifiedOnSubmission;
    private WHSportsBookLocation selectedLocation;
    /**
     * Application context set by each shareManager call; every storage and resource access in this
     * class goes through it, so it must be set before any of them run.
     */
    private Context context;
    private String awID;
    private String locationID;
    private Location currentLocation;
    private int currentStep;


    /**
     * Clears the personal, ID, selfie, promo and rewards data and resets the step flags. It leaves
     * the first name, password, awID, pending flag and approval token to the other delete methods.
     * The rewards number is set to an empty string rather than null.
     */
    public void deleteSubmissionData(){
        WHACDataStorageManager.shareManager(context).setSelfieImageString(null);
        setSSNString(null);
        setEmail(null);
        setMobileNumber(null);
        setLastNameString(null);
        setAddress(null);
        setDOBString(null);
        setIDNumberString(null);
        setIDExpDateString(null);
        setIsManualId(false);
        setPromoCode(null);
        setInfoValid(false);
        WHACDataStorageManager.shareManager(context).setRewardsNumber("");
        WHACDataStorageManager.shareManager(context).setIdFrontImageBase64String(null);
        WHACDataStorageManager.shareManager(context).resetStepsCompleted();
    }

    public void deleteAccountCreationTokens(){
        setSubmissionPending(false);
        setApprovalToken(null);
    }

    /**
     * Clears the fields captured from the ID document; the stored front image is cleared by
     * passing a null bitmap to setIDFrontImage rather than by writing the stored string directly.
     */
    public void deleteIDData(){
        setIDFrontImage(null);
        setFirstNameString(null);
        setLastNameString(null);
        setAddress(null);
        setDOBString(null);
        setIDNumberString(null);
        setIDExpDateString(null);
    }

    public void deleteAccountCreationCredentials(){
        setPassword(null);
        setAwID(null);
        setFirstNameString(null);
    }

    /**
     * None of the three calls directly touches TOS acceptance, the TOS checkbox values, the stored
     * timestamps or the in-memory fields.
     */
    public void deleteAllAccountCreationData() {
        deleteSubmissionData();
        deleteAccountCreationTokens();
        deleteAccountCreationCredentials();
    }

    /**
     * The two checks are independent. Submission data expires relative to the application start
     * time, while credentials and tokens expire relative to the registration time, so one group
     * can be cleared without the other.
     */
    public void deleteAccountCreationDataIfStale(){
        if(isAccountCreationDataStale()) {
            deleteSubmissionData();
        }
        if(isAccountCreationApprovalWaitTimeExceeded()) {
            deleteAccountCreationCredentials();
            deleteAccountCreationTokens();
        }
    }

    /**
     * Measures from the time written by setRegistrationTimeToNow against the maximum approval wait
     * time from the environment config.
     */
    private boolean isAccountCreationApprovalWaitTimeExceeded() {
        int maxWaitTime = WHEnvironmentManager.shared().getAccountCreationMaxApprovalWaitTime();
        String registrationTime = WHACDataStorageManager.shareManager(context).getRegistrationTime();
        return isTimeDifferenceGreaterThanMaxAge(registrationTime,maxWaitTime);
    }

    /**
     * Measures from the time written by setAccountCreationStartTimeToNow against a separate
     * maximum age.
     */
    private boolean isAccountCreationDataStale(){
        int maxAge = WHEnvironmentManager.shared().getAccountCreationDataMaxAge();
        String startTime = WHACDataStorageManager.shareManager(context).getApplicationStartTime();
        return isTimeDifferenceGreaterThanMaxAge(startTime, maxAge);
    }

    /**
     * maxAge is in seconds. Returns false when no time is stored or maxAge is 0, so a max age of 0 turns expiry off. A
     * stored time that is not a decimal long makes Long.parseLong throw NumberFormatException.
     */
    private boolean isTimeDifferenceGreaterThanMaxAge(String startTime, int maxAge){
        // Example: maxAge 600 gives a limit of 600000 ms, so a start time stored 700000 ms ago
        // returns true and one stored 500000 ms ago returns false. The 1000L makes the
        // multiplication long, so a large maxAge cannot overflow int.
        if (startTime!=null &&
                maxAge!=0 &&
                ((System.currentTimeMillis()-Long.parseLong(startTime))>maxAge*1000L) ){
            return true;
        } else {
            return false;
        }
    }
    public void setAccountCreationStartTimeToNow(){
        // Stored as a decimal string of epoch milliseconds, the format that
        // isTimeDifferenceGreaterThanMaxAge parses back.
        WHACDataStorageManager.shareManager(context).setApplicationStartTime(Long.toString(System.currentTimeMillis()));
    }
    public void setRegistrationTimeToNow() {
        WHACDataStorageManager.shareManager(context).setRegistrationTime(Long.toString(System.currentTimeMillis()));
    }
    /**
     * Treats the application as started as soon as any contact field or TOS acceptance has been
     * stored.
     */
    public boolean isApplicationStarted() {
        return containsAnyContactInfo();
    }

    public String getAwID(){
        return awID;
    }
    public void setAwID(String awID){
        this.awID = awID;
    }
    public String getApprovalMessage(){
        return approvalMessage;
    }

    public void setApprovalMessage(String approvalMessage){
        this.approvalMessage = approvalMessage;
    }

    public String getApprovalErrorMessage() {
        return approvalErrorMessage;
    }

    public void setApprovalErrorMessage(String approvalErrorMessage) {
        this.approvalErrorMessage = approvalErrorMessage;
    }

    public String getGeolocateErrorMessage() {
        return geolocateErrorMessage;
    }

    public void setGeolocateErrorMessage(String geolocateErrorMessage) {
        this.geolocateErrorMessage = geolocateErrorMessage;
    }

    public WHSportsBookLocation getDownloadedLocationToVerify(){
        return downloadedLocationToVerify;
    }
    public void setDownloadedLocationToVerify(WHSportsBookLocation downloadedLocationToVerify){
        this.downloadedLocationToVerify = downloadedLocationToVerify;
    }
    public boolean isLocationVerified(){
        return this.isLocationVerified;
    }
    public void setLocationVerified(boolean locationVerified){
        this.isLocationVerified = locationVerified;
    }

    public void setPromoCode(String code){
        WHACDataStorageManager.shareManager(context).setPromoCode(code);
    }

    public String getPromoCode() {
        return WHACDataStorageManager.shareManager(context).getPromoCode();
    }

    public String getRewardsNumber(){ return WHACDataStorageManager.shareManager(context).getRewardsNumber(); }

    public WHSportsBookLocation getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(WHSportsBookLocation selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public boolean isLocationVerifiedOnSubmission(){
        return isLocationVerifiedOnSubmission;
    }
    public void setLocationVerifiedOnSubmission(boolean locationVerified){
        this.isLocationVerifiedOnSubmission = locationVerified;
    }

    public String getLocationCheckToken(){
        // Comes from a string resource, so it needs a non-null context.
        String str = context.getString(R.string.location_check_token);
        return str;
    }
    public String getSubmissionErrorMessage() {
        return submissionErrorMessage;
    }

    public void setSubmissionErrorMessage(String submissionErrorMessage) {
        this.submissionErrorMessage = submissionErrorMessage;
    }

    /**
     * The instance is created lazily, once. Every call replaces its context with the caller's
     * application context, so no activity is kept; later storage and resource lookups use it.
     */
    public static WHACManager shareManager(Context context) {
        if (accountCreationManager == null) {
            accountCreationManager = new WHACManager();

        }
        accountCreationManager.context = context == null ? null : context.getApplicationContext();
        return accountCreationManager;
    }

    public String getIDNumberString() {
        return WHACDataStorageManager.shareManager(context).getIDNumberString();
    }

    public void setIDNumberString(String idNumberString) {
        WHACDataStorageManager.shareManager(context).setIDNumberString(idNumberString);
    }

    public String getDOBString() {
        return  WHACDataStorageManager.shareManager(context).getDOBString();
    }

    /**
     * Strips every slash, so a stored "01/02/1990" becomes "01021990". A null stored date would
     * make replace throw NullPointerException, so call this only after a date has been saved.
     */
    public String getDOBFormattedString(){
        String dobStr=getDOBString();
        dobStr=dobStr.replace("/","");
        return dobStr;
    }

    public void setDOBString(String dobString) {
        WHACDataStorageManager.shareManager(context).setDOBString(dobString);


    }

    public String getExpDateString() {
        return  WHACDataStorageManager.shareManager(context).getExpDateString();
    }

    public boolean getInfoValid() {
        return  WHACDataStorageManager.shareManager(context).getInfoValid();
    }

    public void setInfoValid(boolean state) {
        WHACDataStorageManager.shareManager(context).setInfoValid(state);
    }
    /**
     * Applies the same slash stripping to the ID expiry date and has the same need for a non-null
     * stored value.
     */
    public String getExpFormattedString(){
        String expDateStr=getExpDateString();
        expDateStr=expDateStr.replace("/","");
        return expDateStr;
    }


    public void setIDExpDateString(String idExpDateString) {
        WHACDataStorageManager.shareManager(context).setExpDateString(idExpDateString);
    }

    public WHACAddress getAddress() {
        return  WHACDataStorageManager.shareManager(context).getAddress();
    }

    public void setAddress(WHACAddress address) {
        WHACDataStorageManager.shareManager(context).setAddressString(address);
    }
    public void setFirstNameString(String firstname){ WHACDataStorageManager.shareManager(context).setFirstNameString(firstname);}
    public String getFirstNameString(){ return WHACDataStorageManager.shareManager(context).getFirstNameString();}
    public void setLastNameString(String lastName){ WHACDataStorageManager.shareManager(context).setLastNameString(lastName);}
    public String getLastNameString(){ return WHACDataStorageManager.shareManager(context).getLastNameString();}
    /**
     * Images are kept in storage as Base64 strings encoded with the shared camera quality
     * constant; getIDFrontImage decodes them back with default BitmapFactory options.
     */
    public void setIDFrontImage(Bitmap idFrontImage) {
        String b64Image = WHUtility.convertBitmapToBase64String(idFrontImage, WHConstant.WH_CAMERA_JPEG_QUALITY);
        WHACDataStorageManager.shareManager(context).setIdFrontImageBase64String(b64Image);
    }


    /**
     * An empty string counts as not saved. If the stored value is null, the equals call throws and
     * the catch leaves the result false, as it does for any other exception from the lookup.
     */
    public boolean isIDFrontImageSaved() {
        boolean isSaved = false;
        try {
            isSaved = !WHACDataStorageManager.shareManager(context).getIdFrontImageBase64String().equals("");
        } catch (Exception e) {
            //Do nothing, because isSaved will default to false
        }
        return isSaved;
    }

    /**
     * Decodes the whole stored string on every call, so callers such as containsFullIDInfo pay
     * that cost each time.
     */
    public Bitmap getIDFrontImage() {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        String idImageString = WHACDataStorageManager.shareManager(context).getIdFrontImageBase64String();
        return WHUtility.convertBase64StringToBitmap(idImageString, bitmapOptions);
    }


    public String getIDFrontImageB64String() {
        return WHACDataStorageManager.shareManager(context).getIdFrontImageBase64String();
    }

    public void setSelfieImage(Bitmap selfieImage){
        String b64Image = WHUtility.convertBitmapToBase64String(selfieImage, WHConstant.WH_CAMERA_JPEG_QUALITY);
        WHACDataStorageManager.shareManager(context).setSelfieImageString(b64Image);
    }
    public String getSelfieImageB64String(){
        return WHACDataStorageManager.shareManager(context).getSelfieImageString();
    }

    public void setSubmissionPending(boolean pending) {
        WHACDataStorageManager.shareManager(context).setSubmissionPending(pending);
    }

    public boolean isSubmissionPending() {
        return WHACDataStorageManager.shareManager(context).isSubmissionPending();
    }

    public void setSSNString(String ssnString){
        WHACDataStorageManager.shareManager(context).setSSNString(ssnString);
    }

    public String getSSNString(){
        return WHACDataStorageManager.shareManager(context).getSSNString();
    }

    public void setMobileNumber(String mobileNumber){
        WHACDataStorageManager.shareManager(context).setMobileNumber(mobileNumber);
    }

    public String getMobileNumber(){
        return WHACDataStorageManager.shareManager(context).getMobileNumberString();
    }

    public void setEmail(String email){
        WHACDataStorageManager.shareManager(context).setEmailString(email);
    }

    public String getEmail(){
        return WHACDataStorageManager.shareManager(context).getEmailString();
    }

    public boolean getIsManualId(){
        return WHACDataStorageManager.shareManager(context).getIsManualId();
    }

    public void setIsManualId(boolean isManualID){
        WHACDataStorageManager.shareManager(context).setIsManualID(isManualID);
    }

    public void setPassword(String password){
        WHACDataStorageManager.shareManager(context).setPassword(password);
    }

    public String getPassword(){
        return WHACDataStorageManager.shareManager(context).getPassword();
    }

    /**
     * Step numbers index the flags in storage and follow positions in the step list resource; the
     * counting loops below start at 1.
     */
    public void setStepCompleted(int step) {
        WHACDataStorageManager.shareManager(context).setStepCompleted(step, true);
    }

    /**
     * Clears the step's saved values before dropping its flag, so a step marked incomplete keeps
     * no old input; only steps 1 and 2 have values to clear.
     */
    public void setStepIncomplete(int step) {
        clearStepValues(step);
        WHACDataStorageManager.shareManager(context).setStepCompleted(step, false);
    }

    public boolean isStepComplete(int step) {
        return WHACDataStorageManager.shareManager(context).isStepComplete(step);
    }

    public void setLocationID(String locationID){
        this.locationID = locationID;
    }
    public String getLocationID(){
        return this.locationID;
    }
    public void setApprovalToken(String approvalToken){
        WHACDataStorageManager.shareManager(context).setApprovalToken(approvalToken);
    }

    public String getApprovalToken() {
        return WHACDataStorageManager.shareManager(context).getApprovalToken();
    }

    /**
     * Step 1 clears the contact fields and password, and step 2 clears the ID document data. Any
     * other step number falls through without clearing anything, and TOS acceptance is not reset
     * here.
     */
    private void clearStepValues(int step) {
        switch (step) {
            case 1: {
                setMobileNumber(null);
                setEmail(null);
                setSSNString(null);
                setPassword(null);
                break;
            }
            case 2: {
                deleteIDData();
                break;
            }
        }
    }

    /**
     * Derived from the stored step flags on each call.
     */
    public int getCurrentStep() {
        return getFirstIncompleteStep();
    }
    public void setCurrentStep(int currentStep){
        this.currentStep = currentStep;
    }

    /**
     * Counts steps 1 through the last position, skipping position 0 of the step list. Example: a
     * list of 4 entries checks steps 1, 2 and 3, so the result ranges from 0 to 3.
     */
    public int getNumberOfStepsCompleted() {
        int count = 0;
        for (int i = 1; i < getNumberOfAccountCreationSteps(); i += 1) {
            if (isStepComplete(i)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Scans from step 1 upward and returns the first step not complete, or the last position when
     * every step is complete. Example: with 4 entries, step 1 done and step 2 not gives 2. All
     * three done gives 3, the same value as when only step 3 is left.
     */
    public int getFirstIncompleteStep() {
        int earliestPendingStep = getPositionOfLastStepInAccountCreation();
        for (int i = 1; i < getNumberOfAccountCreationSteps(); i++) {
            if (!isStepComplete(i)) {
                earliestPendingStep = i;
                break;
            }
        }
        return earliestPendingStep;
    }

    /**
     * True when every step from 1 to the last position is complete, because only then does the
     * count reach that position; step 0 plays no part.
     */
    public boolean isAllStepsCompleted() {
        return getNumberOfStepsCompleted() == getPositionOfLastStepInAccountCreation();
    }

    /**
     * Includes position 0 of the resource array, so the last usable step number is one less than
     * this.
     */
    public int getNumberOfAccountCreationSteps() {
        return context.getResources().getTextArray(R.array.account_creation_step_list).length;
    }
    public int getPositionOfLastStepInAccountCreation(){
        return getNumberOfAccountCreationSteps()-1;
    }

    public void setCurrentLocation(Location lastKnownLocation) {
        currentLocation = lastKnownLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public boolean isTosAccepted() {
        return WHACDataStorageManager.shareManager(context).isTOSAccepted();
    }

    public void setTosAccepted(boolean isTOSAccepted) {
        WHACDataStorageManager.shareManager(context).setIsTOSAccepted(isTOSAccepted);
    }

    public void setTosCheckedValue(int checkboxCount, boolean condition) {
        WHACDataStorageManager.shareManager(context).setTosCheckedValues(checkboxCount, condition);
    }

    public boolean getTosCheckedValue(int checkboxCount) {
        return WHACDataStorageManager.shareManager(context).getTosCheckedValue(checkboxCount);
    }

    /**
     * True if any one of the four contact fields is non-empty or TOS is accepted;
     * isApplicationStarted relies on this.
     */
    public boolean containsAnyContactInfo() {
        boolean inputHasContactInfo =  !WHUtility.isEmpty(getEmail()) ||
                !WHUtility.isEmpty(getMobileNumber()) ||
                !WHUtility.isEmpty(getPassword()) ||
                !WHUtility.isEmpty(getSSNString()) ||
                isTosAccepted();
        return inputHasContactInfo;
    }

    /**
     * Stricter than containsAnyContactInfo: each field must pass its WHACUtility validator and TOS
     * must be accepted. Evaluation stops at the first check that fails.
     */
    public boolean containsFullContactInfo() {
        boolean inputHasFullContactInfo =  WHACUtility.isValidEmail(getEmail()) &&
                WHACUtility.isValidPhoneNumber(getMobileNumber()) &&
                WHACUtility.isValidPassword(getPassword()) &&
                WHACUtility.isValidFourDigitSSN(getSSNString()) &&
                isTosAccepted();
        return inputHasFullContactInfo;
    }

    /**
     * Requires every ID text field to be non-empty, an address to be stored and the front image to
     * decode to a non-null bitmap. The image check runs last, so the decode happens only if every
     * earlier check passes.
     */
    public boolean containsFullIDInfo() {
        boolean inputHasFullIDInfo = !WHUtility.isEmpty(getFirstNameString()) &&
                !WHUtility.isEmpty(getLastNameString()) &&
                getAddress() != null &&
                !WHUtility.isEmpty(getDOBString()) &&
                !WHUtility.isEmpty(getIDNumberString()) &&
                !WHUtility.isEmpty(getExpDateString()) &&
                getIDFrontImage() != null;
        return inputHasFullIDInfo;

    }

    public boolean isInfoValid(){
        return getInfoValid();
    }

    /**
     * Reports the same ID type whatever has been stored.
     */
    public String getIDType(){
        String idtype;
        idtype="driversLicense";
        return idtype;
    }
}
