package com.wh.us.model.object;

import java.util.List;

/**
 * A bet slip message with its level and the selection ids it refers to.
 */
public class WHMessage {

    private String level;
    private String message;
    private List<String> reference;

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getReference() {
        return reference;
    }
}
