// Stand-in for Microblink BlinkID's date result (the SDK is not served; see README "Stand-ins").
package com.microblink.results.date;

/** A date field of a scan result. */
public final class DateResult {

    private final Date date;

    public DateResult(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
