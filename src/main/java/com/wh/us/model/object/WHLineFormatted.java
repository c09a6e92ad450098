package com.wh.us.model.object;

import java.io.Serializable;

/**
 * A line (price) as the server formats it.
 */
public class WHLineFormatted implements Serializable {

    private String american;

    public String getAmerican() {
        return american;
    }
}
