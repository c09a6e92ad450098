package com.garsazo.platform.device;

import com.garsazo.common.util.DeviceFilter;

/**
 * One WiFi network as seen in a scan. There are no setters, so every field is fixed at
 * construction.
 */
public class WifiNetwork {

    /** The BSSID (mac address) of this WiFi network */
    private String  bssid= null;    
    /**
     * The numeric form of bssid from DeviceFilter.parseMacAddress, computed once in the
     * constructor. Changing bssid handling means recomputing it there.
     */
    private long    bssidHash = 0;

    /** The SSID (name) of this WiFi network */
    private String  ssid = null;
    
    /** The mode (adhoc or infrastructure) of this WiFi network */
    private String  mode = null;
    
    /** The capabilities (security) of this WiFi network */
    private String  capabilities = null; 

    /** The signal strength of this WiFi network */
    private int     rssi = -1;
    
    /** The frequency of this WiFi network, or -1 if unknown */
    private int frequency = -1;
    
    
    /**
     * Constructor with parameters
     * 
     * @param bssid
     * String with mac address of wifi device
     * 
     * @param ssid
     * Name of the network
     * 
     * @param mode
     * String with wifi mode type info
     * 
     * @param capabilities
     * String with wifi capabilities info
     * 
     * @param rssi
     * Wifi signal strength
     * 
     * @param frequency
     * Wifi frequency
     */
    public WifiNetwork(String bssid, String ssid, String mode, String capabilities, int rssi, int frequency) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.mode = mode;
        this.capabilities = capabilities;
        this.rssi = rssi;
        this.frequency = frequency;
        
        //Convert mac address into a number
        this.bssidHash = DeviceFilter.parseMacAddress(bssid);
    }
    
    /**
     * Get the BSSID (MAC address) of this WiFi network
     * 
     *  @return
     *  The BSSID of the network as a String
     */
    public String getBssid() {
        return bssid;
    }
   
    /**
     * Get the BSSID hash (long MAC address) of this WiFi network.
     * 
     * @return
     * The BSSID as a long
     */
    public long getBssidHash(){
    	return bssidHash;
    }

    /**
     * Get the SSID (logical name) of this WiFi network
     * 
     *  @return
     *  The SSID of the network as a String
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Get the mode type of this WiFi network
     * 
     *  @return
     *  1 for adhoc, 0 for infrastructure, -1 otherwise
     */
    public int getModeType() {
        // The match is case-insensitive. A null mode or any other string gives -1.
        if (mode != null) {
			if (mode.equalsIgnoreCase("adhoc"))
				return 1;
			else if (mode.equalsIgnoreCase("infrastructure"))
				return 0;
		}
        return -1;
	}
    
    /**
     * Get the capabilities (security) of this WiFi network
     * 
     *  @return
     *  The security of the network as a String
     */
    public String getCapabilities() {
        return capabilities;
    }

    /**
     * Get the current RSSI strength measurement of this WiFi network
     * 
     *  @return
     *  The RSSI of the network as a numeric value
     */
    public int getRssi() {
        return rssi;
    }  
    
    /**
     * Get the frequency of this WiFi network
     * 
     *  @return
     *  The frequency of the network as a numeric value, or -1 if unknown
     */
    public int getFrequency() {
        return frequency;
    }    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only bssid, ssid and rssi are printed, and a null bssid or ssid prints as "null". For
        // example: "aa:bb:cc:dd:ee:ff (Home) - rssi : -60".
        StringBuilder str = new StringBuilder();
        str.append(bssid);
        str.append(" (");
        str.append(ssid);
        str.append(") - rssi : ");
        str.append(rssi);
        
        return str.toString();
    }
}
