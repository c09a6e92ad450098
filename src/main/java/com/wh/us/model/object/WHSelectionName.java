package com.wh.us.model.object;

import java.io.Serializable;

/**
 * A selection's name: the full name and the team code.
 */
public class WHSelectionName implements Serializable {

    private String fullName;
    private String teamCode;

    public String getFullName() {
        return fullName;
    }

    public String getTeamCode() {
        return teamCode;
    }
}
