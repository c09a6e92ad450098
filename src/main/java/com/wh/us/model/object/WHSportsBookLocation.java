/*
 * Holds a sportsbook's address, contact texts, coordinates and two WHBeacon values, set through
 * setters. toDisplayString builds the shown address from street, city, state and zip, and getIdInt
 * turns the text id into a number.
 */
package com.wh.us.model.object;

/**
 * A sportsbook: its address, position and the two beacons that mark it.
 */
public class WHSportsBookLocation {

    private String id;
    private String country;
    private String city;
    private String state;
    private String zip;
    private String streetAddress;
    private String name;
    private String phone;
    private String website;
    private String errorMessage;
    private double latitude;
    private double longitude;
    private WHBeacon primaryBeacon;
    private WHBeacon secondaryBeacon;

    public String getId() {
        return id;
    }

    /**
     * The id as a number, for requests that send it as one.
     */
    public int getIdInt() {
        // Integer.parseInt throws NumberFormatException when id is null or not a plain integer, so
        // call this only after setId with digits; "42" gives 42, "4a" throws.
        return Integer.parseInt(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public WHBeacon getPrimaryBeacon() {
        return primaryBeacon;
    }

    public void setPrimaryBeacon(WHBeacon primaryBeacon) {
        this.primaryBeacon = primaryBeacon;
    }

    public WHBeacon getSecondaryBeacon() {
        return secondaryBeacon;
    }

    public void setSecondaryBeacon(WHBeacon secondaryBeacon) {
        this.secondaryBeacon = secondaryBeacon;
    }

    /**
     * The address on two lines: street, then "city, state zip"; parts that are missing are left out.
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        if (streetAddress != null) {
            builder.append(streetAddress).append('\n');
        }
        if (city != null) {
            builder.append(city);
            if (state != null) {
                // The comma goes in only when both city and state are present, so a city alone
                // ends without one: city "C" with no state gives "C".
                builder.append(", ");
            }
        }
        if (state != null) {
            builder.append(state);
        }
        if (zip != null) {
            // The space before zip is always added; trim removes it when zip is the only part, so
            // zip "Z" alone gives "Z".
            builder.append(' ').append(zip);
        }
        // trim also drops the newline left when only the street is set. With street "S", city "C",
        // state "ST" and zip "Z" the result is "S", a newline, then "C, ST Z"; with nothing set it
        // is "".
        return builder.toString().trim();
    }
}
