/*
 * Holds the minimum and maximum bet amounts allowed for one number of legs, each settable from a
 * number or a string.
 */
package com.wh.us.model.parlaycards;

public class WHParlayCardAMTConfigData {
    int numLegs;
    double minAMT;
    double maxAMT;


    public int getNumLegs() {
        return numLegs;
    }

    public void setNumLegs(int numLegs) {
        this.numLegs = numLegs;
    }

    /**
     * Null or empty text leaves the current value unchanged, 0 until first set; other text must
     * parse or a NumberFormatException is thrown.
     */
    public void setNumLegs(String numLengsString) {
        if (numLengsString == null || numLengsString.length() == 0)
            return;
        this.numLegs = Integer.parseInt(numLengsString);
    }

    public double getMinAMT() {
        return minAMT;
    }

    public void setMinAMT(double minAMT) {
        this.minAMT = minAMT;
    }

    /**
     * For example, setMinAMT("") keeps the earlier value, while setMinAMT("5.5") stores 5.5.
     */
    public void setMinAMT(String minAMTString) {
        if (minAMTString == null || minAMTString.length() == 0)
            return;
        this.minAMT = Double.parseDouble(minAMTString);
    }

    public double getMaxAMT() {
        return maxAMT;
    }

    public void setMaxAMT(double maxAMT) {
        this.maxAMT = maxAMT;
    }

    public void setMaxAMT(String maxAMTString) {
        if (maxAMTString == null || maxAMTString.length() == 0)
            return;
        this.maxAMT = Double.parseDouble(maxAMTString);
    }

}
