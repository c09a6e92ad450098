/*
 * Fetches the account's voluntary limits from the accounts API and keeps them as current spend,
 * deposit and daily login-time limits, plus display text for limit changes that are pending.
 * loadData hands this object to a WHDownloader as its listener, so results come back through the
 * WHDownloadTaskListener callbacks below rather than as a return value. On HTTP 200 with a body,
 * parseJsonData fills the fields and then reports dataRefreshDidFinish under TAG to the
 * WHDataRefreshListener. Any other outcome reaches the listener as dataRefreshWithError. The
 * getters return the last parsed values, so callers should read them after the finish callback.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class WHGetSelfLimits implements WHDownloadTaskListener{
    /**
     * Every listener call from this class passes this tag, and the log lines use it, so listeners
     * shared by several loaders can tell which one reported.
     */
    public static String TAG = "WHGetSelfLimits";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;

    /**
     * Deposit limits, read from current.deposit.daily/weekly/monthly.maxValue. They stay 0 until a
     * response containing those keys is parsed.
     */
    private int dailyLimit = 0;
    private int weeklyLimit = 0;
    private int monthlyLimit = 0;

    /**
     * Spend limits, read from current.spending.daily/weekly/monthly.maxValue, and 0 until set.
     */
    private int dailySpendLimit = 0;
    private int weeklySpendLimit = 0;
    private int monthlySpendLimit = 0;

    /**
     * Read from current.loginTime.daily.maxValue. The pending counterpart is shown divided by 3600
     * in pendingTime.
     */
    private int dailyTimeLimit = 0;
    /**
     * Display text built by parseJsonData, one line per pending period, each line ending in ".\n".
     * Each string is empty when nothing of its kind is pending.
     */
    private String pendingTime = "";
    private String pendingDeposits;
    private String pendingSpending;
    private boolean updateAvailable;
    private String updatedAvailableAt;

    /**
     * The pending strings start empty rather than null, so their getters return "" before any
     * load. The listener may be null, and every callback checks for that before using it.
     */
    public WHGetSelfLimits(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        pendingDeposits = "";
        pendingSpending = "";
    }

    public String getPendingTime() {
        return pendingTime;
    }

    public int getDailyTimeLimit() {
        return dailyTimeLimit;
    }

    public String getPendingDeposits() {
        return pendingDeposits;
    }

    public String getPendingSpending() {
        return pendingSpending;
    }

    public int getDailySpendLimit() {
        return dailySpendLimit;
    }

    public int getWeeklySpendLimit() {
        return weeklySpendLimit;
    }

    public int getMonthlySpendLimit() {
        return monthlySpendLimit;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getWeeklyLimit() {
        return weeklyLimit;
    }

    public int getMonthlyLimit() {
        return monthlyLimit;
    }

    public String getUpdatedAvailableAt() { return updatedAvailableAt; }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /**
     * A new downloader is built on each call, so repeated calls send separate requests. The
     * session token header is sent under the key held in the string resource.
     */
    public void loadData() {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestURLString(getFeatureUrlString());
        downloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        downloader.processRequest();
    }

    /**
     * With account number 123 the URL is the accounts v2 base URL followed by
     * "accounts/123/voluntaryLimits". The base URL must therefore end with a slash.
     */
    private String getFeatureUrlString() {
        return WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber() + "/voluntaryLimits";
    }

    @Override
    public void downloadDidFinish(String data) {
        // Reported once the body is parsed (doOnPostExecute).
    }

    /**
     * Failures reported by the downloader are passed on with the downloader's own code, tagged
     * with TAG.
     */
    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "status code: " + statusCode + " data: " + data);
        // Only status 200 with a non-null body is parsed. Any other status, including other 2xx
        // codes, is passed to the listener as the error code. A 200 with a null body is reported
        // as error 200.
        if (data != null && statusCode == HttpURLConnection.HTTP_OK) {
            try {
                parseJsonData(data);
            } catch (JSONException e) {
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(-202, TAG);
                }
                e.printStackTrace();
            }
        } else if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    /**
     * A field is only assigned when its key is present, so a missing key leaves the value from an
     * earlier load. The two pending strings are reset here because they are built with +=.
     * pendingTime is also reset here, so it is empty when "loginTime" is absent.
     */
    private void parseJsonData(String data) throws JSONException {
        JSONObject j = new JSONObject(data);
        pendingDeposits = "";
        pendingSpending = "";
        pendingTime = "";
        // Each section has its own catch-all. A bad value stops the rest of that section, but
        // values assigned before it stay. For example, a non-integer spending.weekly.maxValue
        // skips the monthly spend, deposit and loginTime reads, while the pending section still
        // runs.
        if (j.has("current")) {
            try {
                JSONObject current = j.getJSONObject("current");
                if (current.has("spending")) {
                    JSONObject spending = current.getJSONObject("spending");
                    // The "} if" chains are separate ifs, not else-ifs, so every period present in
                    // the JSON is read.
                    if (spending.has("daily")) {
                        JSONObject daily = spending.getJSONObject("daily");
                        dailySpendLimit = daily.getInt("maxValue");
                    } if (spending.has("weekly")) {
                        JSONObject weekly = spending.getJSONObject("weekly");
                        weeklySpendLimit = weekly.getInt("maxValue");
                    } if (spending.has("monthly")) {
                        JSONObject monthly = spending.getJSONObject("monthly");
                        monthlySpendLimit = monthly.getInt("maxValue");
                    }
                } if (current.has("deposit")) {
                    JSONObject deposit = current.getJSONObject("deposit");
                    if (deposit.has("daily")) {
                        JSONObject daily = deposit.getJSONObject("daily");
                        dailyLimit = daily.getInt("maxValue");
                    } if (deposit.has("weekly")) {
                        JSONObject weekly = deposit.getJSONObject("weekly");
                        weeklyLimit = weekly.getInt("maxValue");
                    } if (deposit.has("monthly")) {
                        JSONObject monthly = deposit.getJSONObject("monthly");
                        monthlyLimit = monthly.getInt("maxValue");
                    }
                } if (current.has("loginTime")) {
                    JSONObject loginTime = current.getJSONObject("loginTime");
                    if (loginTime.has("daily")) {
                        JSONObject daily = loginTime.getJSONObject("daily");
                        dailyTimeLimit = daily.getInt("maxValue");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } if (j.has("pending")) {
            try {
                JSONObject pending = j.getJSONObject("pending");
                if (pending.has("spending")) {
                    JSONObject spending = pending.getJSONObject("spending");
                    if (spending.has("daily")) {
                        JSONObject daily = spending.getJSONObject("daily");
                        // A maxValue of 0 is displayed as "No Limit". Other amounts are divided by
                        // 100 with integer division and given a fixed ".00". For example, 12550
                        // becomes "$125.00" and 99 becomes "$0.00".
                        if (daily.getInt("maxValue") == 0) {
                            // effectiveAt is formatted twice, once by the date helper and once by
                            // the time helper, and the two results are joined with a space, giving
                            // "Daily Limit: No Limit, effective <date> <time>.\n".
                            pendingSpending += "Daily Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(daily.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(daily.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingSpending += "Daily Limit: $" + String.valueOf(daily.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(daily.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(daily.getString("effectiveAt")) + ".\n";
                        }
                    } if (spending.has("weekly")) {
                        // Same format as the daily line, appended after it, so the text lists
                        // daily, weekly and monthly in that order.
                        JSONObject weekly = spending.getJSONObject("weekly");
                        if (weekly.getInt("maxValue") == 0) {
                            pendingSpending += "Weekly Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(weekly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(weekly.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingSpending += "Weekly Limit: $" + String.valueOf(weekly.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(weekly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(weekly.getString("effectiveAt")) + ".\n";
                        }
                    } if (spending.has("monthly")) {
                        JSONObject monthly = spending.getJSONObject("monthly");
                        if (monthly.getInt("maxValue") == 0) {
                            pendingSpending += "Monthly Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(monthly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(monthly.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingSpending += "Monthly Limit: $" + String.valueOf(monthly.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(monthly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(monthly.getString("effectiveAt")) + ".\n";
                        }
                    }
                } if (pending.has("deposit")) {
                    // Deposit changes use the same wording and amount arithmetic as spending, but
                    // go into pendingDeposits.
                    JSONObject deposit = pending.getJSONObject("deposit");
                    if (deposit.has("daily")) {
                        JSONObject daily = deposit.getJSONObject("daily");
                        if (daily.getInt("maxValue") == 0) {
                            pendingDeposits += "Daily Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(daily.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(daily.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingDeposits += "Daily Limit: $" + String.valueOf(daily.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(daily.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(daily.getString("effectiveAt")) + ".\n";
                        }
                    } if (deposit.has("weekly")) {
                        JSONObject weekly = deposit.getJSONObject("weekly");
                        if (weekly.getInt("maxValue") == 0) {
                            pendingDeposits += "Weekly Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(weekly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(weekly.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingDeposits += "Weekly Limit: $" + String.valueOf(weekly.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(weekly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(weekly.getString("effectiveAt")) + ".\n";
                        }
                    } if (deposit.has("monthly")) {
                        JSONObject monthly = deposit.getJSONObject("monthly");
                        if (monthly.getInt("maxValue") == 0) {
                            pendingDeposits += "Monthly Limit: No Limit, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(monthly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(monthly.getString("effectiveAt")) + ".\n";
                        } else {
                            pendingDeposits += "Monthly Limit: $" + String.valueOf(monthly.getInt("maxValue") / 100) + ".00, effective " + WHUtility.getDateStringWithSlashesFromISO8601String(monthly.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(monthly.getString("effectiveAt")) + ".\n";
                        }
                    }
                } if (pending.has("loginTime")) {
                    JSONObject loginTime = pending.getJSONObject("loginTime");
                    if (loginTime.has("daily")) {
                        JSONObject daily = loginTime.getJSONObject("daily");
                        // Assigned with = rather than appended, since there is only one daily
                        // entry. maxValue/3600 uses integer division, so 7200 shows as "2" and
                        // 5400 as "1", with no unit text after the number.
                        pendingTime = "Daily Time Limit: " + String.valueOf(daily.getInt("maxValue")/3600) + " will be set at " + WHUtility.getDateStringWithSlashesFromISO8601String(daily.getString("effectiveAt")) + " " + WHUtility.getTimeStringFromISO8601String(daily.getString("effectiveAt")) + ".\n";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached whenever the top-level JSON parsed, even if a nested section failed inside its
        // own catch. The finish callback can therefore come with partly updated fields.
        if (dataRefreshListener != null) {
            Log.i(TAG, "finished parsing Data");
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    /**
     * Fired before the request runs, so listeners can show progress under this class's TAG.
     */
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
