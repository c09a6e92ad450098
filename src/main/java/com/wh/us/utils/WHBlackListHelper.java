/*
 * Matches each installed package name against a list of blocked name fragments,
 * case-insensitively. getInstalledApps collects the package names from PackageManager. isInList
 * decides each match by substring containment. checkInstalledApps joins every match into one
 * report string.
 */
package com.wh.us.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;
import java.util.ListIterator;

public class WHBlackListHelper {

  /**
   * Returns null when the list is null or empty or nothing matches. Otherwise it returns one "\n-
   * name" line per match in install-list order. For example, matches "com.a.x" and "com.b.y" give
   * "\n- com.a.x\n- com.b.y", including the leading newline.
   */
  public static String checkInstalledApps(final Context context, final List<String> blackApps) {
    if (null == blackApps) {
      Log.w("checkInstalledApps", "blackApps null");
      return null;
    }
    int blackAppsCount = blackApps.size();
    if (blackAppsCount < 1) {
      Log.i("checkInstalledApps", "blackApps empty " + blackAppsCount);
      return null;
    }

    String[] installedApps = getInstalledApps(context);
    int installedAppsCount = installedApps.length;
    Log.i("checkInstalledApps", "Detected " + installedAppsCount + " installed applications:");
    String reason = null;
    for (int i = 0; i < installedAppsCount; ++i) {
      String installedApp = installedApps[i];
      if (isInList(installedApp, blackApps)) {
        Log.w("checkInstalledApps", "  " + i + ". '" + installedApp + "' is incompatible!");
        // reason starts out null so callers can tell "no match" apart from a report. It becomes a
        // string only on the first hit.
        if (null == reason) {
          reason = "";
        }
        reason += "\n- " + installedApp;
      } else {
        Log.i("checkInstalledApps", "  " + i + ". '" + installedApp + "'");
      }
    }
    return reason;
  }

  public static String[] getInstalledApps(final Context context) {
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    int n = packages.size();
    Log.i("getInstalledApps", "Detected " + n + " installed applications:");
    // The array is sized to the list and filled in iteration order, so the two always have the
    // same length.
    String[] packageNames = new String[n];
    int i = 0;
    ListIterator<ApplicationInfo> iterator = packages.listIterator();
    while (iterator.hasNext()) {
      packageNames[i] = iterator.next().packageName;
      ++i;
    }
    return packageNames;
  }

  public static boolean isInList(final String name, final List<String> list) {
    if (WHUtility.isEmpty(name)) {
      Log.w("isInList", "name empty.");
      return false;
    }
    String tag = "isInList(" + name + ")";
    if (null == list) {
      Log.w(tag, "list null");
      return false;
    }
    int n = list.size();
    if (n < 1) {
      Log.w(tag, "list empty " + n);
      return false;
    }
    String lowerName = name.toLowerCase();
    // An item matches when it appears anywhere in the name. For example, item "Spy" lowercases to
    // "spy" and matches "com.example.spyapp". Empty items are skipped, and the first hit returns
    // true immediately.
    for (int i = 0; i < n; ++i) {
      String listItem = list.get(i);
      if (WHUtility.isEmpty(listItem)) {
        Log.w(tag, "" + i + ". listItem empty");
      } else {
        String itemLower = listItem.toLowerCase();
        if (lowerName.contains(itemLower)) {
          Log.i(tag, "" + i + ". '" + listItem + "' matches!");
          return true;
        }
      }
    }
    return false;
  }
}
