/*
 * Immutable pairing of a step title with an integer checkmark id; both are fixed at construction
 * and exposed only through getters.
 */
package com.wh.us.model.object;

public class WHACStepItem {

    private String Title;
    private int checkmarkId;

    public WHACStepItem(String title, int checkmark) {
        Title = title;
        checkmarkId = checkmark;
    }

    public String getTitle() {
        return Title;
    }

    public int getCheckmarkId() {
        return checkmarkId;
    }
}
