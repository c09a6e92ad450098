package com.wh.us.utils;

import android.util.Patterns;

import com.wh.us.model.manager.WHEnvironmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Input checks and formats of the account creation.
 */
public class WHACUtility {

    private static final String AC_DATE_FORMAT = "MM/dd/yyyy";

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Ten digits once the separators the phone field adds, "(555) 123-4567", are removed.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && WHUtility.cleanMobileNumber(phoneNumber).matches("\\d{10}");
    }

    /**
     * The PIN's length lies within the configured minimum and maximum, and it holds only digits
     * for a numeric password type, or only letters and digits otherwise.
     */
    public static boolean isValidPassword(String password) {
        WHEnvironmentManager environment = WHEnvironmentManager.shared();
        if (password == null || password.length() < environment.getMinPasswordCharacters()
                || password.length() > environment.getMaxPasswordCharacters()) {
            return false;
        }
        return password.matches(environment.isPasswordTypeNumeric() ? "\\d+" : "[A-Za-z0-9]+");
    }

    public static boolean isValidFourDigitSSN(String ssn) {
        return ssn != null && ssn.matches("\\d{4}");
    }

    /**
     * A stored date (MM/dd/yyyy, or its digits alone as MMddyyyy) shown as MM/dd/yyyy; "" for none,
     * and other text as it is.
     */
    public static String getFormatACDate(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(date.contains("/") ? AC_DATE_FORMAT : "MMddyyyy");
        format.setLenient(false);
        try {
            Date parsed = format.parse(date);
            return new SimpleDateFormat(AC_DATE_FORMAT).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
