/*
 * Validates a US phone number string in three checks, each returning false on failure.
 */
package com.wh.us.utils;

import android.util.Patterns;

public class WHTextFormatHelper
{
    public static boolean isValidUSPhoneNumber(String incomingPhoneNumString)
    {
        if(WHUtility.isEmpty(incomingPhoneNumString))
        {
            return false;
        }
        if (!Patterns.PHONE.matcher(incomingPhoneNumString).matches())
        {
            return false;
        }
        // Every character counts, so 555-123-4567 (12 characters) is rejected.
        if (incomingPhoneNumString.length() != 10)
        {
            return false;
        }
        return true;
    }
}
