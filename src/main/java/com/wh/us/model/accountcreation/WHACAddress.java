package com.wh.us.model.accountcreation;

/**
 * The postal address entered or scanned during account creation.
 */
public class WHACAddress {

    private String street1;
    private String street2;
    private String city;
    private String state;
    private String zip;

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /** The address as it reads: street, the second street line when there is one, city, state and zip. */
    @Override
    public String toString() {
        String street = street2 == null || street2.isEmpty() ? street1 : street1 + ", " + street2;
        return street + ", " + city + ", " + state + " " + zip;
    }
}
