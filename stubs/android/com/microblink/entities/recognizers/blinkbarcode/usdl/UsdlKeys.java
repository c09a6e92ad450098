// Stand-in for Microblink BlinkID's UsdlKeys (the SDK is not served; see README "Stand-ins").
package com.microblink.entities.recognizers.blinkbarcode.usdl;

/** The fields of a US driver's licence barcode that the app reads. */
public enum UsdlKeys {
    CustomerIdNumber,
    AddressStreet,
    AddressStreet2,
    AddressCity,
    AddressJurisdictionCode,
    AddressPostalCode
}
