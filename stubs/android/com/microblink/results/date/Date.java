// Stand-in for Microblink BlinkID's results Date (the SDK is not served; see README "Stand-ins").
package com.microblink.results.date;

/** A date read from a document, written as dd.MM.yyyy. */
public final class Date {

    private final int day;
    private final int month;
    private final int year;

    public Date(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%02d.%02d.%04d.", day, month, year);
    }
}
