/*
 * A collection of static helpers for Android screens: device and network identity, location and
 * Bluetooth prompts, call and error dialogs, date, points and money formatting, wager checks,
 * phone-number typing aids, image and Base64 conversion, and lifecycle checks. The class holds no
 * instance state. The only shared mutable state is the list of network names and two weak
 * references to the last Bluetooth and location dialogs. Those references stop a second copy of
 * the same prompt from stacking on screen. Most helpers return an empty string, null, false or a
 * default on missing input rather than throwing.
 */
package com.wh.us.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.Image;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.google.gson.Gson;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.activities.WHPermissionActivity;
import com.wh.us.activities.WHPhoneEntryActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.activities.WHTermsAndAgreementActivity;
import com.wh.us.misc.WHInValidWagerType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings ("unused")
public class WHUtility
{
	/** TAG for logs. */
	@SuppressWarnings ("CanBeFinal")
	private static String TAG = "WHUtility";
	
	// Held weakly so a dismissed dialog, and the context it holds, can be reclaimed; a cleared
	// reference reads as null and lets a new dialog be shown.
	private static WeakReference<AlertDialog> lastBluetoothDisabledMsg = null;
	private static WeakReference<AlertDialog> lastGpsDisabledMsg = null;
	
	// Public and mutable: it is built as an anonymous subclass that fills itself in its
	// initializer, so callers may add or remove names at run time, and isInsecureNetwork sees the
	// change.
	public static List<String> INSECURE_NETWORKS = new ArrayList<String> ()
	{
		{
			add ("Sample-Corp-dev");
			add ("Sample-Corp-integ");
		}
	};
	
	/** Date strings styles. */
	
	/** Style of date coming from server. */
	static String EVENT_START_TIME_FROM_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/** Style of date used in UI. */
	static String EVENT_START_DATE_TO_FORMAT = "MMM dd, yyyy";
	
	// A 12-hour clock with an AM/PM marker, so a parsed 14:05 is shown as "2:05 PM" under the US
	// locale used by the formatters.
	private static String EVENT_START_TIME_TO_FORMAT = "h:mm a";
	// The abbreviated day name, such as "Mon".
	private static String EVENT_START_DAY_OF_WEEK_TO_FORMAT = "EEE";
	
	/***
	 * The only way to uniquely identify a Device is by using getDeviceId() method of TelephonyManager class. This method
	 * returns the unique device ID, for example, the IMEI for GSM and the MEID or ESN for CDMA phones. This sample gets
	 * the data which it thinks is unique in the device. Please note that it is not guaranteed to be unique in all the
	 * Devices. It basically works in most of the cases.
	 * @param context context the context for the application.
	 * @return string of the device ID read from the device.
	 */
	public static String getDeviceId (Context context)
	{
		// Each of the four parts starts empty, so an unavailable source leaves an empty slot
		// between the '|' separators instead of dropping out.
		String androidPhoneDeviceId = "";
		// Above Android 9 the first part is taken from the Android ID setting; on older releases
		// it comes from the TelephonyManager device ID.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			// The first part is read only when READ_PHONE_STATE is granted; without it the part
			// stays empty on every release.
			if (ContextCompat.checkSelfPermission (context, Manifest.permission.READ_PHONE_STATE) ==
			    PackageManager.PERMISSION_GRANTED &&
			    ContextCompat.checkSelfPermission (context, Manifest.permission.READ_PHONE_STATE) ==
			    PackageManager.PERMISSION_GRANTED) {
				androidPhoneDeviceId = Settings.Secure.getString (context.getContentResolver (),
				                                                  Settings.Secure.ANDROID_ID);
			}
		} else {
			if (ContextCompat.checkSelfPermission (context, Manifest.permission.READ_PHONE_STATE) ==
			    PackageManager.PERMISSION_GRANTED &&
			    ContextCompat.checkSelfPermission (context, Manifest.permission.READ_PHONE_STATE) ==
			    PackageManager.PERMISSION_GRANTED) {
				final TelephonyManager telephonyManager =
						(TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					//noinspection deprecation
					androidPhoneDeviceId = telephonyManager.getDeviceId ();
				}
			}
		}
		
		// The MAC address is read from the current Wi-Fi connection info and stays empty when
		// there is no WifiManager or no connection info.
		final WifiManager wifiManager =
				(WifiManager) context.getApplicationContext ().getSystemService (Context.WIFI_SERVICE);
		String macAddress = "";
		if (wifiManager != null) {
			final WifiInfo wInfo = wifiManager.getConnectionInfo ();
			if (wInfo != null) {
				//noinspection MissingPermission
				macAddress = wInfo.getMacAddress ();
			}
		}
		String serialNumber = "";
		// The platform reports an unavailable serial as "unknown", and that value is turned into
		// an empty part.
		if ( ! android.os.Build.SERIAL.equals ("unknown")) {
			serialNumber = android.os.Build.SERIAL;
		}
		String androidId = Settings.System.getString (context.getContentResolver (),
		                                              Settings.Secure.ANDROID_ID);
		// The result always has four '|'-separated fields in the order phone ID, Android ID,
		// serial, MAC, so a device missing everything but the serial gives "||serial|".
		String deviceId = androidPhoneDeviceId + "|" + androidId + "|" + serialNumber + "|" + macAddress;
		
		Log.i (TAG, "DeviceId:" +
		            deviceId + " androidPhoneDeviceId:" +
		            androidPhoneDeviceId + " androidId:" +
		            androidId + " serialNumber:" +
		            serialNumber + " macAddress:" +
		            macAddress);
		
		return deviceId;
	}
	
	// Returns the SSID exactly as WifiInfo reports it, which may still carry surrounding quotes,
	// and returns null only when there is no WifiManager.
	public static String getDeviceSSID (Context context)
	{
		String deviceSSID = null;
		
		WifiInfo info = getConnectionInfo (context);
		if (info == null) {
			return null;
		}
		
		deviceSSID = info.getSSID ();
		return deviceSSID;
	}
	
	// The SSID is returned only after the supplicant has finished associating (COMPLETED), so a
	// network still connecting yields null; the double quotes Android wraps around UTF-8 SSIDs are
	// removed so the name can be compared as plain text.
	private static String getWifiSSID (Context context)
	{
		WifiInfo info = getConnectionInfo (context);
		if ((info != null) &&
		    (info.getSupplicantState () == SupplicantState.COMPLETED)) {
			return info.getSSID ().replaceAll ("\"", "");
		}
		
		return null;
	}
	
	// Matches the unquoted SSID of a completed Wi-Fi connection against INSECURE_NETWORKS with
	// List.contains, which is an exact, case-sensitive comparison.
	public static boolean isInsecureNetwork (Context context)
	{
		String currentSSID = getWifiSSID (context);
		return ((currentSSID != null) &&
		        INSECURE_NETWORKS.contains (currentSSID));
	}
	
	// Goes through the application context for the Wi-Fi service rather than the caller's context.
	private static WifiInfo getConnectionInfo (Context context)
	{
		WifiManager wifiManager =
				(WifiManager) context.getApplicationContext ().getSystemService (Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		
		return wifiManager.getConnectionInfo ();
	}
	
	// Checks only the GPS provider, so a device with network location on but GPS off reports
	// false; a missing LocationManager also gives false.
	public static boolean isGPSEnable (Context context)
	{
		LocationManager locationManager =
				(LocationManager) context.
						getSystemService (Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		
		return locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
	}
	
	// A null or empty number shows no dialog at all.
	public static void askForCall (final Context context, final String callTitle, final String phoneNumberString)
	{
		if (isEmpty (phoneNumberString)) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		builder.setMessage (phoneNumberString);
		builder.setTitle (callTitle);
		builder.setPositiveButton ("Call Now", new DialogInterface.OnClickListener ()
		{
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				Intent intent = new Intent (Intent.ACTION_CALL);
				intent.setData (Uri.parse ("tel:" + phoneNumberString));
				// The CALL_PHONE permission is checked only when "Call Now" is tapped; if it is
				// not granted the tap does nothing and no request is made.
				if (ActivityCompat.checkSelfPermission (context, Manifest.permission.CALL_PHONE) !=
				    PackageManager.PERMISSION_GRANTED) {
					return;
				}
				context.startActivity (intent);
			}
		});
		
		builder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener ()
		{
			@Override
			public void onClick (DialogInterface dialog, int id)
			{
				dialog.cancel ();
			}
		});
		
		AlertDialog alert = builder.create ();
		alert.show ();
	}
	
	// True only while the SIM reports SIM_STATE_READY; absent, locked or not-ready SIMs and a
	// missing TelephonyManager give false.
	public static boolean isTelephoneEnabled (Context context)
	{
		final TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return false;
		}
		return telephonyManager.getSimState () ==
		       TelephonyManager.SIM_STATE_READY;
	}
	
	// The message comes from the app's string resources, and the dialog can be dismissed by back
	// or outside touch as well as by "Ok".
	public static void popupGPSTimeoutDialog (final Context context)
	{
		String gpsErrorMessage = context.getString (R.string.gps_error_message);
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		builder.setMessage (gpsErrorMessage);
		builder.setTitle ("GPS Error");
		builder.setCancelable (true);
		builder.setNeutralButton ("Ok", new DialogInterface.OnClickListener ()
		{
			@Override
			public void onClick (DialogInterface dialog, int id)
			{
				dialog.cancel ();
			}
		});
		
		AlertDialog alert = builder.create ();
		alert.show ();
	}
	
	// Only a stored value of exactly 1 counts as enabled; a missing setting reads as the default
	// 0, and releases below Jelly Bean always report false.
	@SuppressWarnings ("deprecation")
	public static boolean isDevelopmentSettingEnabled (Context context)
	{
		int developerMode = 0;
		
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
		    (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			developerMode = Settings.Secure.getInt (context.getContentResolver (),
			                                        Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED , 0);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			developerMode = Settings.Secure.getInt (context.getContentResolver (),
			                                        Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED , 0);
		} else {
			developerMode = 0;
		}

		return (developerMode == 1);
	}
	
	// The view supplies the window token, so it must be attached to a window for the keyboard to
	// close; a missing input service is ignored.
	public static void hideKeyboard (Context ctx, View view)
	{
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService (Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		
		imm.hideSoftInputFromWindow (view.getWindowToken (), 0);
	}
	
	// Formats points with a leading sign; traced through the String overload, 7.0 becomes "+7",
	// -3.5 becomes "-3½", 0.5 becomes "+½" and 0.0 becomes "+0".
	public static String prettyPoints (final double pts)
	{
		String ptsStr = String.valueOf (pts);
		return prettyPoints (ptsStr, false);
	}
	
	// Trailing ".5" is replaced by the ½ character and trailing ".0" is dropped, then a lone
	// leading zero is removed: "0½" becomes "½" and "-0½" becomes "-½".
	private static String prettyPoints (final String pts, final boolean overUnder)
	{
		String rc = pts;
		
		if (rc != null) {
			int len = rc.length ();
			if (len > 0) {
				if (len >= 2) {
					if (rc.endsWith (".5")) {
						String prettyPts = Character.toString ('\u00BD'); // displays as "1/2"
						if (2 == len) {
							rc = prettyPts;
						} else {
							rc = rc.substring (0, len - 2) + prettyPts;
						}
					} else if (rc.endsWith (".0")) {
						if (2 == len) {
							rc = "0";
						} else {
							rc = rc.substring (0, len - 2);
						}
					}
				}
				
				// The zero removal runs only on the two-character unsigned or three-character
				// signed forms, where that leading 0 is the only zero, so replace("0", "") cannot
				// strip digits from longer values such as "10½".
				if (rc.contains ("-")) {
					if ((rc.length () == 3) &&
					    (rc.charAt (1) == '0')) {
						rc = rc.replace ("0", "");
					}
				} else if ((rc.length () == 2) &&
				           (rc.charAt (0) == '0')) {
					rc = rc.replace ("0", "");
				}

				//
				// Over/under values do not get a '+' sign on positive digits,
				// so just return here when specified.
				//
				if (overUnder) {
					// With overUnder set the value is returned unsigned, for example "0.5" gives
					// "½" rather than "+½".
					return rc;
				}
				
				// Determine if the first character of the points is a plus or minus.
				char first = rc.charAt (0);
				
				// If it is not a plus or minus and the first char is a valid digit,
				// add a plus.
				if ((first != '-') &&
				    (first != '+') &&
				    ((Character.isDigit (first)) ||
				     (first == '\u00BD'))) {
					// A plus is added only before a digit or ½, so text that already starts with a
					// sign or some other character is left as is.
					rc = "+" + rc;
				}
			}
		}
		return rc;
	}
	
	// Returns the default display width in pixels as a double, or 0 when no WindowManager is
	// available.
	public static double getScreenWidth (Context context)
	{
		double width = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return width;
		}
		Display defaultDisplay = windowManager.getDefaultDisplay ();
		Point point = new Point ();
		defaultDisplay.getSize (point);
		
		width = point.x;
		
		return width;
	}
	
	// Resolves the theme's actionBarSize attribute and converts it to whole pixels with the
	// current display metrics; a theme without that attribute gives 0.
	public static double getActionBarHeight (Context context)
	{
		double actionBarHeight = 0;
		TypedValue typedValue = new TypedValue ();
		boolean attributeResolved = context.getTheme ().resolveAttribute (android.R.attr.actionBarSize,
		                                                                  typedValue,
		                                                                  true);
		if (attributeResolved) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize (typedValue.data,
			                                                          context.getResources ().getDisplayMetrics ());
		}
		
		return actionBarHeight;
	}
	
	@SuppressWarnings ("unused")
	public static String getDateStringFromDateAndTimeString (String dateString)
	{
		return formatDateString (dateString, EVENT_START_TIME_FROM_FORMAT, EVENT_START_DATE_TO_FORMAT);
	}
	
	// Parses with the first pattern and formats with the second, both in the default time zone so
	// the clock time is not shifted. A ParseException is printed and an empty string returned.
	// DateFormat.parse(String) may stop before the end of the text, so trailing parts such as
	// fractional seconds are ignored.
	static String formatDateString (String dateString, String dateFormat1, String dateFormat2)
	{
		String  dateStrFinal = "";
		Date    dateVal ;
		
		try {
	        
	        SimpleDateFormat    formatter = new SimpleDateFormat(dateFormat1, Locale.ENGLISH);
	        dateVal = formatter.parse(dateString);
	
	        SimpleDateFormat newFormat = new SimpleDateFormat(dateFormat2, Locale.US);
			dateStrFinal = newFormat.format(dateVal);
	    } catch (ParseException ex) {
	        ex.printStackTrace ();
	    }
		
		return dateStrFinal;
	}
	
	public static String getTimeStringFromDateAndTimeString (String dateString)
	{
		return formatDateString (dateString, EVENT_START_TIME_FROM_FORMAT, EVENT_START_TIME_TO_FORMAT);
	}
	
	// Reformats a server date-time such as "...T14:05:00" into month/day/year with slashes; null,
	// empty or unparsable input gives "".
	public static String getDateStringWithSlashesFromISO8601String (String dateString)
	{
		String timeString = "";
		
		if (isEmpty (dateString)) {
			return timeString;
		}
		
		try {
	        //noinspection SimpleDateFormat
	        SimpleDateFormat    formatter = new SimpleDateFormat(EVENT_START_TIME_FROM_FORMAT, Locale.US);
			Date date = formatter.parse (dateString);
			SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			timeString = newFormat.format (date);
	    } catch (ParseException ex) {
			ex.printStackTrace ();
	    }
		
		return timeString;
	}
	
	// Same parse as above, but outputs only the 12-hour time, for example "...T14:05:00" gives
	// "2:05 PM"; null or empty input gives "" without parsing.
	public static String getTimeStringFromISO8601String (String dateString)
	{
		String timeString = "";
		
		if (isEmpty (dateString)) {
			return timeString;
		}
		
		try {
	        //noinspection SimpleDateFormat
	        SimpleDateFormat    formatter = new SimpleDateFormat(EVENT_START_TIME_FROM_FORMAT, Locale.US);
	        Date date = formatter.parse(dateString);
	        SimpleDateFormat newFormat = new SimpleDateFormat(EVENT_START_TIME_TO_FORMAT, Locale.US);
			timeString = newFormat.format(date);
	    } catch (ParseException ex) {
			ex.printStackTrace ();
	    }
		
		return timeString;
	}
	
	public static String getDayNameInWeekStringFromDateAndTimeString (String dateString)
	{
		return formatDateString (dateString, EVENT_START_TIME_FROM_FORMAT, EVENT_START_DAY_OF_WEEK_TO_FORMAT);
	}
	
	// Only the leading yyyy-MM-dd part is parsed, giving midnight of that day; the difference from
	// now is truncated to whole days toward zero. A date whose midnight is less than 24 hours away
	// in either direction gives 0, so it is not bold. Unparsable text gives false.
	public static boolean shouldBoldDate (String dateString)
	{
		boolean ret = false;
		
		Calendar calendar = Calendar.getInstance ();

		try {
			//noinspection SimpleDateFormat
			SimpleDateFormat    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = formatter.parse (dateString);
			Calendar storedDate = Calendar.getInstance ();
			storedDate.setTime (date);
			long diff = calendar.getTimeInMillis () - storedDate.getTimeInMillis();
			
			// Bold the date only when it is at least a whole day away from now.
			long dayDiff = TimeUnit.MILLISECONDS.toDays (diff);
			if (dayDiff != 0) {
				ret = true;
			}
			
	    } catch (ParseException ex) {
			ex.printStackTrace ();
	    }
		
		return ret;
	}
	
	// The exact opposite of shouldBoldDate for any parsable date: true when the stored midnight is
	// within 24 hours of now in either direction. For example, at 15:00 today's date gives 15
	// hours, which is 0 days. Unparsable text gives false here as well.
	public static boolean shouldBoldTime (String dateString)
	{
		boolean ret = false;
		
		Calendar calendar = Calendar.getInstance ();

		try {
			//noinspection SimpleDateFormat
			SimpleDateFormat    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = formatter.parse (dateString);
			Calendar storedDate = Calendar.getInstance ();
			storedDate.setTime (date);
			long diff = calendar.getTimeInMillis () - storedDate.getTimeInMillis();
			
			long dayDiff = TimeUnit.MILLISECONDS.toDays (diff);
			if (dayDiff == 0) {
				ret = true;
			}
			
	    } catch (ParseException ex) {
			ex.printStackTrace ();
	    }
		
		return ret;
	}
	
	// Commas are removed before parsing, so "1,234.5" gives "1234.50". There is no grouping, and
	// two decimals are always shown, rounded by DecimalFormat's default half-even mode. Empty or
	// non-numeric input gives "".
	public static String getPrettyDollarAmount (String dollarAmount)
	{
		if (dollarAmount.isEmpty ()) {
			return "";
		}
		
		double tmp;
		try {
			tmp = Double.parseDouble (dollarAmount.replace (",", ""));
		} catch (NumberFormatException e) {
			return "";
		}
		DecimalFormat formatter = new DecimalFormat ("#############0.00");
		return formatter.format (tmp);
	}
	
	// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
	// density 2.625 gives 26.25 + 0.5, which is 26.
	public static int getPixelFromDpValue (Context context, double dpValue)
	{
		final float scale = context.getResources ().getDisplayMetrics ().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	// Example: "$1234567.5" has its '$' set aside, is padded to "1234567.50", gets commas as
	// "1,234,567.50" and becomes "$1,234,567.50". With removeCentsIfZero, "12" becomes "12.00",
	// then "12", then "$12". Null or empty input is returned unchanged.
	public static String forceTwoDecimalPlacesAndAddFinancialCommas (final String amount, final boolean removeCentsIfZero)
	{
		String rc = amount;
		
		if ((rc != null) &&
		    (rc.length () != 0)) {
			// If there is a $ sign indicating dollars, factor it out
			int index = rc.indexOf ('$');
			String dollarSign = null;
			if (index >= 0) {
				// Everything up to and including the first '$' is kept as the prefix, so text
				// before the sign, such as a minus in "-$5", stays in front of it.
				dollarSign = rc.substring (0, index + 1);
				rc = rc.substring (index + 1);
			}
			
			// Insure 2 decimals are all that we have.
			rc = forceDecimalPlaces (rc, 2);
			
			// Add the commas the the string.
			int earlier = rc.lastIndexOf ('.');
			// Commas are added only when a '.' is present after position 0 and the integer part
			// has no comma yet, so already grouped input is not grouped twice.
			if (earlier > 0) {
				String first = rc.substring (0, earlier);
				index = first.lastIndexOf (',');
				if (index < 0) {
					String end = rc.substring (earlier);
					//noinspection RedundantCast
					earlier = first.length ();
					
					// Groups of three are peeled off the right of the integer part. The stop
					// length is 4 when the part starts with '-' so the sign is never separated:
					// "-1234" becomes "-1,234", not "-,1,234".
					while (earlier > (first.startsWith ("-") ? 4 : 3)) {
						int prev = earlier - 3;
						end = "," + first.substring (prev) + end;
						first = first.substring (0, prev);
						earlier = first.length ();
					}
					rc = first + end;
				}
			}
			
			// Tack the dollar sign back on
			if ((dollarSign != null) &&
			    (dollarSign.length () != 0)) {
				rc = dollarSign + rc;
			}
			
			// Cents are dropped only when they are zero: ".00" is removed, and the shorter ".0"
			// and bare "." endings are removed as well.
			if (removeCentsIfZero) {
				if (rc != null) {
					int len = rc.length ();
					if (rc.endsWith (".00")) {
						rc = rc.substring (0, len - 3);
					} else if (rc.endsWith (".0")) {
						rc = rc.substring (0, len - 2);
					} else if (rc.charAt (len - 1) == '.') {
						rc = rc.substring (0, len - 1);
					}
				}
			}
			
			// Add a '$' as the first character when none was factored out.
			if (dollarSign == null) {
				// A '$' is added at the front only when the input had none; an input "$5" keeps
				// its own sign in its original place.
				rc = "$" + rc;
			}
		}
		
		return rc;
	}
	
	
	// Truncates to placesNeeded decimals, adds a point if none exists, then pads with zeros: "5"
	// with 2 gives "5.00" and "5.5" gives "5.50".
	private static String forceDecimalPlaces (final String number, final int placesNeeded)
	{
		if (number == null) {
			return null;
		}
		
		// Truncate the string first.
		String rc = limitDigitsFollowingDecimal (number, placesNeeded);
		
		// If we have cents, then we need to figure out how many places following
		// the decimal point to pad.
		int places = placesNeeded;
		
		// Get some detailed info about what we are dealing with.
		int earlier = rc.lastIndexOf ('.');
		// With no decimal point, all placesNeeded digits are padded after the newly added point.
		if (earlier < 0) {
			rc += ".";
		} else {
			// Get the number of digits following the decimal that is less than the
			// requested number of places to format.
			int currentLen = number.length ();
			// The count of digits already after the point is taken from the original string's
			// length and subtracted from the places still to pad; a negative result pads nothing.
			int diff = currentLen - earlier - 1;
			places -= diff;
		}
		
		// Now actually pad it.
		if (places > 0) {
			int index = 0;
			while (index < places) {
				rc += "0";
				++index;
			}
		}
		
		return rc;
	} //forceDecimalPlaces
	
	/** Attempt to make string at most input indicated after decimal point.
	 *
	 * If the input does not have a decimal point in it or it has
	 * less characters than the indicated limit, no change occurs, otherwise
	 * we truncate to the given limit.
	 * @param number           given number string.
	 * @param limitAfterDecimal maximum after the decimal point that is allowed.
	 * @return the manipulation string or the original string if nothing needs to be done can be returned.
	 */
	public static String limitDigitsFollowingDecimal (final String number, final int limitAfterDecimal)
	{
		String rc = number;
		
		if (rc == null) {
			return null;
		}
		
		// How far along are we with the decimal point?  It matters now.
		int earlier = rc.lastIndexOf ('.');
		if (earlier >= 0) {
			int currentLen = rc.length ();
			// The cut point lies limitAfterDecimal characters past the last '.': "3.14159" with 2
			// cuts at index 4 and gives "3.14". A limit of 0 keeps the bare point, as in "3.".
			int decimalSpot = earlier + limitAfterDecimal + 1;
			if (currentLen > decimalSpot) {
				rc = rc.substring (0, decimalSpot);
			}
		}
		
		return rc;
	}
	
	/** Builds a URL-encoded key=value string joined by '&' from the given parameters.
	 */
	public static String getPostDataStringFromHashMap (HashMap<String, String> params) throws UnsupportedEncodingException
	{
		// Keys and values are encoded as UTF-8 form data, so spaces become '+'. The pairs follow
		// the HashMap's iteration order, which is unspecified.
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

		}

		return result.toString ();
	}
	
	@SuppressWarnings ("CanBeFinal")
	public static void showSessionExpiredToastMessage (Context context)
	{
		// The text comes from the auth-error resource and is shown for Toast.LENGTH_LONG.
		String body = context.getString (R.string.auth_error_message_body);
		Toast toast = Toast.makeText (context, body, Toast.LENGTH_LONG);
		toast.show ();
	}
	
	
	/** Non-insane version of isEmpty for strings.
	 * @param item the string of interest
	 * @return true if the string is null or a zero length string
	 */
	public static boolean isEmpty (String item)
	{
		return (item == null) || (item.isEmpty ());
	}
	
	// True when the running API level is strictly greater than the given level; the next method
	// also accepts equality.
	public static boolean isApiNumberBiggerThan (int firstThis)
	{
		return (android.os.Build.VERSION.SDK_INT > firstThis);
	}
	
	public static boolean isApiNumberBiggerOrEqualTo (int firstThis)
	{
		return (android.os.Build.VERSION.SDK_INT >= firstThis);
	}
	
	/** Should we move back to the splash screen.
	 *
	 * @param thisActivity The currently displayed activity to check
	 * @return true if we should move to the splash screen.
	 */
	public static boolean shouldNavigateToSplash (Activity thisActivity)
	{
		// Move to the splash screen if nothing is passed in.
		if (thisActivity == null) {
			return true;
		}
		
		// The splash, permission, terms and phone-entry screens never redirect, so the onboarding
		// flow cannot loop back to splash while it runs.
		if ( (thisActivity instanceof WHSplashActivity) ||
		     (thisActivity instanceof WHPermissionActivity) ||
		     (thisActivity instanceof WHTermsAndAgreementActivity) ||
		     (thisActivity instanceof WHPhoneEntryActivity)) {
			return false;
		}
		
		// Developer settings enabled outside of developer mode also lead to the splash screen.
		boolean developerSettingsBlocked = (WHUtility.isDevelopmentSettingEnabled (thisActivity)) &&
		                                   (! WHConstant.isDeveloperMode (thisActivity));
		
		// Any missing session, accounts or position URL, or a missing phone number, redirects to
		// splash. These checks run before the developer-settings result is used, so they win
		// regardless of that flag.
		if (WHUtility.isEmpty (WHEnvironmentManager.shared ().getSessionApiBasedUrl ())) {
			return true;
		}
		if (WHUtility.isEmpty (WHEnvironmentManager.shared ().getAccountsApiBaseUrl ())) {
			return true;
		}
		
		if (WHUtility.isEmpty (WHEnvironmentManager.shared ().getPositionUrl ())) {
			return true;
		}
		
		// A phone number is required.
		if (WHUtility.isEmpty (WHEnvironmentManager.shared ().getPhoneNumber (thisActivity))) {
			return true;
		}
		
		return developerSettingsBlocked;
	}
	
	// Null or empty text is INVALID. Text that cannot be parsed is logged and treated as 0.0. The
	// minimum is checked before the balance: with a minimum of 1.0 and balance 50, "0.5" gives
	// LOWER_THAN_MIN, "75" gives WAGER_OVER_BALANCE and "50" is VALID.
	public static WHInValidWagerType isValidWager (Activity activity, String betAmt)
	{
		if (isEmpty (betAmt)) {
			return WHInValidWagerType.INVALID;
		}
		
		WHInValidWagerType validityType = WHInValidWagerType.VALID;
		double allegroCurrent = WHUserInfo.shared ().getBalanceCurrent ();
		double minBetAmount = WHEnvironmentManager.shared ().getMinBetAmount ();
		double wagerValue = 0.0;
		try {
			wagerValue = Double.parseDouble (betAmt);
		} catch (Exception e) {
			Log.e (TAG, "Failed parsing wager string: " + betAmt, e);
		}
		if (minBetAmount > wagerValue) {
			validityType = WHInValidWagerType.LOWER_THAN_MIN;
		} else if (wagerValue > allegroCurrent) {
			validityType = WHInValidWagerType.WAGER_OVER_BALANCE;
		}
		
		return validityType;
	}
	
	public static int getCurrentYear ()
	{
		// Uses the default time zone and locale of the device.
		Calendar calendar = Calendar.getInstance ();
		return calendar.get (Calendar.YEAR);
	}
	
	// Lowercases the whole string in the US locale, then uppercases the first character with the
	// default locale: "hELLO" becomes "Hello". Null or empty input gives null.
	public static String setFirstCaseUpperCase (String toBeCapitalized)
	{
		if (isEmpty (toBeCapitalized)) {
			return null;
		}
		
		String lowerCase = toBeCapitalized.toLowerCase (Locale.US);
		String capitalized = null;
		try {
			capitalized = lowerCase.substring (0, 1).toUpperCase () + lowerCase.substring (1);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return capitalized;
	}
	
	// Reads plane 0 to its end, which advances the buffer's position, and decodes the bytes as a
	// compressed image. This suits formats such as JPEG that keep all data in one plane;
	// undecodable bytes give a null bitmap.
	public static Bitmap convertImageToBitmap (Image image)
	{
		final ByteBuffer buffer = image.getPlanes ()[0].getBuffer ();
		byte[] bytes = new byte[buffer.remaining ()];
		buffer.get (bytes);
		final Bitmap bitmap = BitmapFactory.decodeByteArray (bytes, 0, bytes.length);
		return bitmap;
	}
	
	// Returns a new bitmap rotated about the origin with bilinear filtering. Angles that are not
	// multiples of 90 enlarge the bounds to fit the rotated image.
	public static Bitmap rotateBitmap (Bitmap input, float rolateDegree)
	{
		Matrix matrix = new Matrix ();
		matrix.postRotate (rolateDegree);
		Bitmap myCustomImage = Bitmap.createBitmap (input, 0, 0, input.getWidth (), input.getHeight (), matrix, true);
		return myCustomImage;
	}
	
	// Compresses as JPEG at the given quality (0 to 100) and encodes with Base64.DEFAULT, which
	// breaks the output into lines; a null bitmap gives null.
	public static String convertBitmapToBase64String (Bitmap bitmap, int qualityOfSavedImage)
	{
		if (bitmap == null) {
			return null;
		}
		
		String imageData;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();
		bitmap.compress (Bitmap.CompressFormat.JPEG, qualityOfSavedImage, byteArrayOutputStream);
		imageData = Base64.encodeToString (byteArrayOutputStream.toByteArray (), Base64.DEFAULT);
		return imageData;
	}
	
	// The caller's options object is changed: inSampleSize is forced to 4, so a 400x400 image
	// decodes at 100x100. Options must not be null whenever the string is non-null.
	public static Bitmap convertBase64StringToBitmap (String imageDataString, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		if (imageDataString != null) {
			byte[] decodedBytes = Base64.decode (imageDataString.getBytes (), Base64.DEFAULT);
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeByteArray (decodedBytes, 0, decodedBytes.length, options);
		}
		return bitmap;
	}
	
	// The caller passes the text length after the keystroke. At 3 characters "123" becomes "12/3",
	// and at 5 characters "12/34" becomes "12/34/", giving MM/dd/ input as the user types.
	public static void addDateCharacterAtPositionIfNecessary (int length, Editable string)
	{
		// Check where to put slashes inside the edit text
		if (length == 3) {
			string.insert (2, "/");
		}
		if (length == 5) {
			string.insert (5, "/");
		}
	}
	
	// Builds "(555) 123-" as digits arrive: 1 character gets the opening parenthesis, 4 or 5 get
	// ") " at index 4 unless a ')' exists, and 9 gets a dash. The dash goes at index 9 when the
	// space is present and at index 8 otherwise, as in "(555)1234" becoming "(555)123-4".
	public static void addPhoneCharacterAtPositionIfNecessary (int length, Editable string)
	{
		// Add parentheses, dash etc based on the length of the string inside the edit text
		if (length == 1) {
			string.insert (0, "(");
		}
		if (length == 4) {
			if ( ! string.toString ().contains (")")) {
				string.insert (4, ") ");
			}
		}
		if (length == 5) {
			if ( ! string.toString ().contains (")")) {
				string.insert (4, ") ");
			}
		}
		if (length == 9) {
			if (string.toString ().contains (" ")) {
				string.insert (9, "-");
			} else {
				string.insert (8, "-");
			}
		}
	}
	
	// "5551234567" becomes "(555) 123-4567". Each insert index counts the characters added before
	// it, and input shorter than six characters makes the last insert throw
	// StringIndexOutOfBoundsException.
	public static String addPhoneCharactersToCleanedMobileNumber (String tempMobile)
	{
		StringBuilder tempSb = new StringBuilder (tempMobile);
		tempSb.insert (0, "(");
		tempSb.insert (4, ") ");
		tempSb.insert (9, "-");
		return tempSb.toString ();
	}
	
	// Removes every dash, space and parenthesis, undoing the formatting above: "(555) 123-4567"
	// becomes "5551234567". Other characters are kept.
	public static String cleanMobileNumber (String tempMobile)
	{
		if (tempMobile.contains ("-")) {
			tempMobile = tempMobile.replace ("-", "");
		}
		if (tempMobile.contains (" ")) {
			tempMobile = tempMobile.replace (" ", "");
		}
		if (tempMobile.contains ("(")) {
			tempMobile = tempMobile.replace ("(", "");
		}
		if (tempMobile.contains (")")) {
			tempMobile = tempMobile.replace (")", "");
		}
		return tempMobile;
	}
	
	// Returns the first non-loopback IPv4 address in interface enumeration order, which may be any
	// active interface. It returns null when none exists or when listing the interfaces fails.
	public static String getLocalIpAddress ()
	{
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces (); en.hasMoreElements ();) {
				NetworkInterface NetInterface = en.nextElement ();
				for (Enumeration<InetAddress> enumInetAddress = NetInterface.getInetAddresses (); enumInetAddress.hasMoreElements ();) {
					InetAddress inetAddress = enumInetAddress.nextElement ();
					if (( ! inetAddress.isLoopbackAddress ()) && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress ();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace ();
		}
		return null;
	}
	
	public static boolean isBluetoothReady()
	{
		// A device without Bluetooth hardware has no default adapter and counts as not ready.
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null)
			return false;
		
		return ba.isEnabled();
	}
	
	@SuppressWarnings ("unused")
	public static void displayEnableBluetoothMessage (AlertDialog bluetoothDisabledMsg, final Context ctx)
	{
		// A dialog that is passed in, or else the last one shown here, stops a second one from
		// appearing while it is showing.
		if ((bluetoothDisabledMsg == null) && (lastBluetoothDisabledMsg != null)) {
			// When the caller passes no dialog, the weakly held last one is used. The new dialog
			// replaces that reference, so only the most recent one is tracked.
			bluetoothDisabledMsg = lastBluetoothDisabledMsg.get ();
		}
		if ((bluetoothDisabledMsg != null) &&
		    (bluetoothDisabledMsg.isShowing())) {
			return;
		}
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder.setTitle (ctx.getResources ().getString (R.string.error_no_bluetooth_enabled));
		dialogBuilder.setMessage (ctx.getResources ().getString (R.string.enable_bluetooth, ctx.getResources().getString(R.string.app_name)));
		// The dialog cannot be dismissed by back or outside touch. Its only button closes it and
		// opens the system Bluetooth settings.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setNeutralButton (ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent gpsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				ctx.startActivity(gpsIntent);
			}
		});
		bluetoothDisabledMsg = dialogBuilder.create ();
		lastBluetoothDisabledMsg = new WeakReference<AlertDialog> (bluetoothDisabledMsg);
		bluetoothDisabledMsg.show ();
	}
	
	@SuppressWarnings ("unused")
	public static void displayLocationDisabledError (AlertDialog gpsDisabledMsg, final Context context)
	{
		// Works like the Bluetooth prompt but with its own weak reference, so one location dialog
		// and one Bluetooth dialog can be shown at the same time.
		if ((gpsDisabledMsg == null) && (lastGpsDisabledMsg != null)) {
			gpsDisabledMsg = lastGpsDisabledMsg.get ();
		}
		if ((gpsDisabledMsg != null) &&
		    (gpsDisabledMsg.isShowing())) {
			return;
		}
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle (context.getResources ().getString (R.string.error_gps_not_enabled));
		dialogBuilder.setMessage (context.getResources ().getString (R.string.enable_gps, context.getResources ().getString(R.string.app_name)));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setNeutralButton (context.getResources ().getString (R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(gpsIntent);
			}
		});
		gpsDisabledMsg = dialogBuilder.create ();
		lastGpsDisabledMsg = new WeakReference<AlertDialog> (gpsDisabledMsg);
		gpsDisabledMsg.show ();
	}
	
	// A linear scan; an empty array gives false.
	public static boolean arrayContains (final int[] values, final int check)
	{
		for (int value : values) {
			if (value == check) {
				return true;
			}
		}
		
		return false;
	}
	
	// Null or empty text gives the default without logging, and text that fails to parse is logged
	// and also gives the default; "abc" with default 0 gives 0.0.
	public static double parseDouble (String str, double defval)
	{
		try {
			return isEmpty (str) ? defval : Double.parseDouble(str);
		} catch (Exception ex) {
			Log.e (TAG, "Failed to parse value: " + str + ", using default: " + defval);
			return defval;
		}
	}
	
	// Decimal text such as "12.5" fails Integer.parseInt and returns the default.
	public static int parseInteger (final String str, int defval)
	{
		try {
			return isEmpty (str) ? defval : Integer.parseInt (str);
		} catch (Exception ex) {
			Log.e (TAG, "Failed to parse value: " + str + ", using default: " + defval);
			return defval;
		}
	}
	
	/**
	 * Creates a deep copy of passed object
	 * @param obj     object to be copied
	 * @param objType object type
	 * @param <T>     generic return parameter
	 * @return return deep copy of obj parameter
	 */
	public static <T> T deepCopy (T obj, Class<T> objType)
	{
		// The copy is made by a round trip through Gson JSON. Fields Gson skips, such as transient
		// ones, come back with their default values, and any failure is logged and gives null.
		T ret = null;
		
		try {
			Gson gson = new Gson ();
			String jsonString = gson.toJson (obj, objType);
			ret = gson.fromJson (jsonString, objType);
		} catch (Exception ex) {
			Log.e (TAG, "Error performing deep copy", ex);
		}
		
		return ret;
	}
	
	public static boolean isFragmentReadyToHandleViewUpdates (Activity ofActivity, Fragment thisFragment)
	{
		// Handle null || unadded cases
		if (ofActivity == null) {
			return false;
		}
		
		// Handle lifecycle state cases where onDestroy has been called or pending.
		boolean activityReady;
		// Activity.isDestroyed is used above API 17. On older releases only a WHBaseActivity's
		// isFinished flag can mark the activity not ready.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activityReady = ! ofActivity.isDestroyed ();
		} else if (((ofActivity instanceof WHBaseActivity) &&
		            ((WHBaseActivity) ofActivity).isFinished)) {
			activityReady = false;
		} else { //noinspection RedundantIfStatement
			activityReady = true;
		}
		// The fragment must be non-null and added as well as the activity being ready; a detached
		// fragment gives false even while its activity is alive.
		if ((thisFragment == null) ||
		    (! thisFragment.isAdded ())) {
			return false;
		}
		
		return activityReady;
	}
}
