/*
 * Holds GPS tracking limits in a lazily created singleton and stores each in milliseconds. Setters
 * take seconds, or minutes for the query rate, and multiply. Getters substitute a default when the
 * stored value is not positive and write that default back. The constructor sets max age to 60 s,
 * accuracy to 500 m, query rate to 2 minutes and timeout to 120 s. The border values get no
 * constructor default: the border timeout getter falls back to 120000 ms, and the border query
 * rate reads 0 until it is set.
 */
package com.wh.us.model.manager;

public class WHLocationTrackingConfiguration {

    /**
     * These defaults are in seconds, minutes and meters; they are converted only where each is
     * used.
     */
    private static final double DEFAULT_MAX_AGE_IN_SECONDS = 60;
    private static final double DEFAULT_QUERY_RATE_MINUTES = 2;
    private static final double DEFAULT_TIMEOUT_IN_SECONDS = 120;

    private static final double DEFAULT_MAX_ACCURACY_IN_METERS = 500;

    private long gpsMaxAge;
    private double gpsMaxAccuracy;
    private long gpsQueryRate;
    private long gpsTimeout;

    private long gpsTimeoutAtBorder;
    private long gpsQueryRateAtBorder;

    private static WHLocationTrackingConfiguration locationTrackingConfig;

    public static WHLocationTrackingConfiguration shareConfiguration() {

        if (locationTrackingConfig == null) {
            locationTrackingConfig = new WHLocationTrackingConfiguration();
        }

        return locationTrackingConfig;
    }

    protected WHLocationTrackingConfiguration() {

        setGpsMaxAge(DEFAULT_MAX_AGE_IN_SECONDS);
        setGpsMaxAccuracy(DEFAULT_MAX_ACCURACY_IN_METERS);
        // The query rate is in minutes, so the default of 2 becomes 120000 ms.
        setGpsQueryRate(DEFAULT_QUERY_RATE_MINUTES);
        setGpsTimeout(DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public long getGpsTimeoutInMilliseconds() {

        // A non-positive timeout falls back to 120 * 1000 = 120000 ms. For example, after
        // setGpsTimeout(0) this returns 120000 and keeps it.
        gpsTimeout = (long)(gpsTimeout > 0 ? gpsTimeout : DEFAULT_TIMEOUT_IN_SECONDS * 1000);
        return gpsTimeout;
    }

    public void setGpsTimeout(double gpsTimeoutInSeconds) {

        // The cast truncates to whole milliseconds, so 1.5 s becomes 1500 while 0.0004 s becomes
        // 0, which the getter then replaces with the default.
        gpsTimeout = (long)( gpsTimeoutInSeconds * 1000);
    }

    public long getGpsTimeoutAtBorderInMilliseconds() {

        gpsTimeoutAtBorder = (long)(gpsTimeoutAtBorder > 0 ? gpsTimeoutAtBorder : DEFAULT_TIMEOUT_IN_SECONDS * 1000);
        return gpsTimeoutAtBorder;
    }

    /**
     * Takes seconds and multiplies by 1000; for example, 90 becomes 90000 ms.
     */
    public void setGpsTimeoutAtBorderInMilliSeconds(double gpsTimeoutAtBorder) {

        this.gpsTimeoutAtBorder = (long)(gpsTimeoutAtBorder * 1000);
    }


    public double getGpsMaxAccuracyInMeters() {

        // A zero or negative accuracy falls back to 500 m.
        gpsMaxAccuracy = (gpsMaxAccuracy > 0 ? gpsMaxAccuracy : DEFAULT_MAX_ACCURACY_IN_METERS);
        return gpsMaxAccuracy;
    }

    public void setGpsMaxAccuracy(double gpsMaxAccuracyInMeters) {

        gpsMaxAccuracy = gpsMaxAccuracyInMeters;
    }

    public long getGpsQueryRateInMilliseconds() {

        // The fallback is 2 * 60 * 1000 = 120000 ms.
        gpsQueryRate = (long)(gpsQueryRate > 0 ? gpsQueryRate : DEFAULT_QUERY_RATE_MINUTES * 60 * 1000);
        return gpsQueryRate;
    }

    public void setGpsQueryRate(double gpsQueryRateInMinutes) {

        gpsQueryRate = (long)( gpsQueryRateInMinutes * 60 * 1000);
    }

    public long getGpsMaxAgeInMilliseconds() {

        // WHLocationManager.updateLocation compares fix age against this value, so a non-positive
        // setting falls back to 60000 ms.
        gpsMaxAge = (long)(gpsMaxAge > 0 ? gpsMaxAge : DEFAULT_MAX_AGE_IN_SECONDS * 1000);
        return gpsMaxAge;
    }

    public void setGpsMaxAge(double gpsMaxAgeInSeconds) {

        gpsMaxAge = (long)( gpsMaxAgeInSeconds * 1000);
    }

    public long getGpsQueryRateAtBorder() {

        return gpsQueryRateAtBorder;
    }

    /**
     * Seconds, multiplied by 1000 like the other setters; it reads 0 until set.
     */
    public void setGpsQueryRateAtBorder(double gpsQueryRateAtBorder) {

        this.gpsQueryRateAtBorder = (long)(gpsQueryRateAtBorder * 1000);
    }
}
