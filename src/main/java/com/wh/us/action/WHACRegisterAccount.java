/*
 * Builds and sends an account-registration POST from the sign-up data held by WHACManager and the
 * settings held by WHEnvironmentManager, then turns the server's reply into callbacks on a
 * WHDataRefreshListener. processAccountRegistration creates the downloader, sets its URL, JSON
 * body, allowed status codes and optional header, and starts it. The downloader then calls back
 * doOnPreExecute, doOnPostExecute or downloadWithError. On an error reply the server's message is
 * stored with setSubmissionErrorMessage before the listener is told. On a 202 reply the returned
 * uuid is stored as the approval token, so listeners read these values from WHACManager after the
 * callback.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHACRegisterAccount implements WHDownloadTaskListener {
    public static final String TAG = WHACRegisterAccount.class.getSimpleName();

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Kept as a field rather than a local because downloadWithError reads the error body back from
     * it; it is null until processAccountRegistration runs.
     */
    private WHDownloader downloader;

    public WHACRegisterAccount(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * Each call builds a fresh downloader, so the body reflects WHACManager's data at the moment
     * of the call, and calling again sends a new request.
     */
    public void processAccountRegistration() {
        initDownloader();
        downloader.processRequest();
    }

    private void initDownloader() {
        downloader = new WHDownloader(this, activity);
        String registrationsBaseUrl = WHEnvironmentManager.shared().getRegistrationsV2BaseUrl();
        String registrationPath = "registrations";
        // The base URL must end with a path separator, since "registrations" is appended directly
        // with no slash in between.
        String urlString = registrationsBaseUrl + registrationPath;
        downloader.setRequestURLString(urlString);
        downloader.setPostParamsString(getAccountSignUpPostParams());
        downloader.setRequestType(WHHttpRequestType.POST);
        // 202, 422, 400 and 500 are all registered as allowed, so these replies reach
        // doOnPostExecute with their body; there 422, 400 and 500 are read as errors carrying the
        // server's message.
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_ACCEPTED);
        downloader.addAllowStatusCode(422);
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);

        // The header is sent only when a community group is configured; an empty group string
        // leaves it off the request.
        if (!WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase("")) {
            downloader.addToRequestHeaders("X-WHUS-Community-Group", WHEnvironmentManager.shared().getCommunityGroup());
        }
    }

    /**
     * Assembles the request body: top-level contact and credential fields plus nested id, address
     * and location objects and a documents array. Each of the two try blocks catches any exception
     * and carries on, so a failure partway through yields a body missing the later fields rather
     * than no body. For example, a null selected location stops the first block before the ID
     * image is added, leaving documents empty.
     */
    private String getAccountSignUpPostParams() {
        JSONObject idObject = new JSONObject();
        JSONObject addrObject = new JSONObject();
        JSONArray documentsArray = new JSONArray();
        JSONObject locObject = new JSONObject();

        JSONObject frontIdDoc = new JSONObject();
        JSONObject selfieDoc = new JSONObject();
        try {
            // create json object
            idObject.put("number", WHACManager.shareManager(activity).getIDNumberString());
            idObject.put("type", WHACManager.shareManager(activity).getIDType());
            idObject.put("firstName", WHACManager.shareManager(activity).getFirstNameString());
            idObject.put("lastName", WHACManager.shareManager(activity).getLastNameString());
            //format date correctly for server
            idObject.put("birthDate", WHACManager.shareManager(activity).getDOBFormattedString());
            idObject.put("expiryDate", WHACManager.shareManager(activity).getExpFormattedString());

            // With no stored address the address object stays empty and is still sent as {}.
            WHACAddress addr = WHACManager.shareManager(activity).getAddress();
            if (addr != null) {
                addrObject.put("streetAddress1", addr.getStreet1());
                // streetAddress2 is left out entirely, rather than sent empty, when the second
                // line is blank.
                if (!WHUtility.isEmpty(addr.getStreet2())) {
                    addrObject.put("streetAddress2", addr.getStreet2());
                }
                addrObject.put("city", addr.getCity());
                // State is uppercased, e.g. "nv" becomes "NV"; a null state throws here and skips
                // the rest of this block.
                addrObject.put("state", addr.getState().toUpperCase());
                addrObject.put("zipCode", addr.getZip());
                addrObject.put("country", "US");
            }

            // get the location id, must be an int value
            if (WHEnvironmentManager.shared().getRegistrationLocationID().equalsIgnoreCase("")) {
                locObject.put("id", WHACManager.shareManager(activity).getSelectedLocation().getIdInt());
            } else {
                locObject.put("id", WHEnvironmentManager.shared().getRegistrationLocationIDInt());
            }
            // The government ID front image is always the first document; the selfie is appended
            // second only when tethered registrations are enabled.
            frontIdDoc.put("data", WHACManager.shareManager(activity).getIDFrontImageB64String());
            frontIdDoc.put("type", "governmentId");
            frontIdDoc.put("format", "jpg");
            documentsArray.put(frontIdDoc);

            if (WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
                selfieDoc.put("data", WHACManager.shareManager(activity).getSelfieImageB64String());
                selfieDoc.put("type", "selfie");
                selfieDoc.put("format", "jpg");
                documentsArray.put(selfieDoc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built in its own try so the top-level fields are still written even if the nested
        // objects above were left incomplete.
        JSONObject object = new JSONObject();
        try {
            String ssN = WHACManager.shareManager(activity).getSSNString();
            String rewardsNumber = WHACManager.shareManager(activity).getRewardsNumber();
            object.put("ssn", ssN);
            object.put("phone", WHACManager.shareManager(activity).getMobileNumber());
            object.put("email", WHACManager.shareManager(activity).getEmail());
            object.put("password", WHACManager.shareManager(activity).getPassword());
            object.put("id", idObject);
            object.put("address", addrObject);
            object.put("location", locObject);
            object.put("documents", documentsArray);
            object.put("promoCode", WHACManager.shareManager(activity).getPromoCode());
            // playerRewards appears only when a rewards number was entered; an empty string leaves
            // the key out.
            if (!rewardsNumber.equals("")) {
                object.put("playerRewards", rewardsNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * An alternative body layout: name, address and photo sit flat inside the id object alongside
     * a combined "city state zip" string, the selfie is a top-level field and the location goes
     * under location_id. It uses the unformatted date getters and prefixes the SSN string with
     * "00000".
     */
    private String getAccountSignUpPostParamsv1() {
        JSONObject idObject = new JSONObject();
        try {
            idObject.put("number", WHACManager.shareManager(activity).getIDNumberString());
            idObject.put("firstName", WHACManager.shareManager(activity).getFirstNameString());
            idObject.put("lastName", WHACManager.shareManager(activity).getLastNameString());
            WHACAddress addr = WHACManager.shareManager(activity).getAddress();
            if (addr != null) {
                idObject.put("streetAddress", addr.getStreet1());
                if (!WHUtility.isEmpty(addr.getStreet2())) {
                    idObject.put("streetAddress2", addr.getStreet2());
                }
                idObject.put("city", addr.getCity());
                idObject.put("state", addr.getState());
                idObject.put("zip", addr.getZip());
                // For example, city "Reno", state "NV" and zip "89501" give "Reno NV 89501".
                String addyString = String.format("%s %s %s", addr.getCity(), addr.getState(), addr.getZip());
                idObject.put("address", addyString);
            }
            idObject.put("birthDate", WHACManager.shareManager(activity).getDOBString());
            idObject.put("expiryDate", WHACManager.shareManager(activity).getExpDateString());
            idObject.put("photo", WHACManager.shareManager(activity).getIDFrontImageB64String());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("ssn", "00000" + WHACManager.shareManager(activity).getSSNString());
            object.put("phone", WHACManager.shareManager(activity).getMobileNumber());
            object.put("email", WHACManager.shareManager(activity).getEmail());
            object.put("password", WHACManager.shareManager(activity).getPassword());
            object.put("id", idObject);
            object.put("selfie", WHACManager.shareManager(activity).getSelfieImageB64String());
            object.put("location_id", WHACManager.shareManager(activity).getSelectedLocation().getId());
            object.put("promoCode", WHACManager.shareManager(activity).getPromoCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Does nothing; this class reacts to replies only through doOnPostExecute and
     * downloadWithError.
     */
    @Override
    public void downloadDidFinish(String data) {

    }

    /**
     * Prefers the "error" field of a JSON error body. If the body isn't JSON or lacks that field,
     * the raw body text is stored as the message. The message is saved before the listener is
     * called, so the listener can read it from WHACManager.
     */
    @Override
    public void downloadWithError(int errorCode) {
        String errorMessage = downloader.getErrorResponse();
        try {
            JSONObject jsonObject = new JSONObject(errorMessage);

            if (jsonObject.has("error")) {
                errorMessage = jsonObject.getString("error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WHACManager.shareManager(activity).setSubmissionErrorMessage(errorMessage);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }

    }

    @Override
    public void doOnPostExecute(int responseCode, String data) {
        Log.i(TAG, "doOnPostExecute: : " + responseCode + " data: " + data);
        try {
            // Parsing comes first, so a non-JSON body jumps straight to the catch block below
            // whatever the status.
            JSONObject object = new JSONObject(data);

            // The server message is stored only if present, otherwise any earlier submission error
            // message stays; the return skips dataRefreshDidFinish.
            if (responseCode == 422 || responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.i(TAG, "doOnPostExecute: error: " + object.optString("error"));
                if (object.has("error")) {
                    WHACManager.shareManager(activity).setSubmissionErrorMessage(object.getString("error"));
                }
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(responseCode, TAG);
                }
                return;
            }

            // success
            if (responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                Log.i(TAG, "doOnPostExecute: success: " + responseCode + " data: ");
                if (object.has("uuid")) {
                    WHACManager.shareManager(activity).setApprovalToken(object.getString("uuid"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // With a non-JSON body, 422, 400 and 500 still report an error, while any other code
            // falls through to dataRefreshDidFinish; e.g. a 202 with an empty body finishes with
            // no approval token set.
            if (responseCode == 422 || responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(responseCode, TAG);
                }
                return;
            }
        }
        // Reached on every non-error path, including a 202 whose body had no uuid.
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
