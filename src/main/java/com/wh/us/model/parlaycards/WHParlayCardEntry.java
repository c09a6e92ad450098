/*
 * Holds one parlay card entry's number, description, status and a timestamp string. The getters
 * turn the timestamp into a display date, a display time or an integer id. Both getDate and
 * getTime read the same stored date field, and each returns the raw text when parsing fails.
 */
package com.wh.us.model.parlaycards;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WHParlayCardEntry {

        private String parlayCardSelectionNumber;
        private String parlayCardSelectionDescription;
        private String parlayCardSelectionStatus;
        private String date;
        private String time;

    public String getParlayCardSelectionNumber() {
        return parlayCardSelectionNumber;
    }

    public void setParlayCardSelectionNumber(String parlayCardSelectionNumber) {
        this.parlayCardSelectionNumber = parlayCardSelectionNumber;
    }

    public String getParlayCardSelectionDescription() {
        return parlayCardSelectionDescription;
    }

    public void setParlayCardSelectionDescription(String parlayCardSelectionDescription) {
        this.parlayCardSelectionDescription = parlayCardSelectionDescription;
    }

    public String getParlayCardSelectionStatus() {
        return parlayCardSelectionStatus;
    }

    public void setParlayCardSelectionStatus(String parlayCardSelectionStatus) {
        this.parlayCardSelectionStatus = parlayCardSelectionStatus;
    }



    /**
     * Parses the stored text as yyyy-MM-dd'T'HH:mm:ss followed by a numeric offset such as -0500.
     * It reformats the result as "dd MMM yyyy" in the device's default time zone and locale.
     */
    public String getDate() {

        String out = date;
        try {
            DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            Date inputDate = iso8601Format.parse(date);

            DateFormat mmDDYYYYFormat = new SimpleDateFormat("dd MMM yyyy");


            out = mmDDYYYYFormat.format(inputDate);

        }catch(Exception e)
        {
            e.printStackTrace();
        }


        return out;
    }

    /**
     * Writes the same field as setDate, so either setter replaces the timestamp both getters read.
     */
    public void setOriginalDate(String date) {
        this.date = date;
    }
    public String getOriginalDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parses the stored date field, not the time field, and formats it as 12-hour "hh:mm:ss" with
     * an AM/PM marker. On failure it returns the raw date text.
     */
    public String getTime() {
        String out = date;
        try {
            DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            Date inputDate = iso8601Format.parse(date);

            DateFormat mmDDYYYYFormat = new SimpleDateFormat("hh:mm:ss aa");


            out = mmDDYYYYFormat.format(inputDate);

        }catch(Exception e)
        {
            e.printStackTrace();
        }


        return out;
    }

    public void setTime(String time) {

        this.time = time;
    }

    /**
     * Returns the entry number as an int, or 0 when the number is null or not a whole number.
     */
    public int getEntryID()
    {
        int out= 0;
        try {
            out = Integer.parseInt(parlayCardSelectionNumber);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return out;
    }

    public void getFormattedDateTime()
    {

    }
}
