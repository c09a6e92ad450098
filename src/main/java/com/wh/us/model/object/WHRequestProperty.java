package com.wh.us.model.object;

import java.util.HashMap;
import java.util.Map;

/**
 * One request header and its value.
 */
public class WHRequestProperty {

    private final String header;
    private final String value;

    public WHRequestProperty(String header, String value) {
        this.header = header;
        this.value = value;
    }

    public String getHeader() {
        return header;
    }

    public String getValue() {
        return value;
    }

    public Map<String, String> getHeaderMap() {
        Map<String, String> map = new HashMap<>();
        map.put(header, value);
        return map;
    }

    /**
     * The value alone, as it goes into texts such as the messaging client id.
     */
    @Override
    public String toString() {
        return value;
    }
}
