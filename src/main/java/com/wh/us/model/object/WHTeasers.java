/*
 * Groups teasers into a single bet-slip selection whose bet type is always TEASER. The constructor
 * sets the type, and the overridden getter returns it in any case. Teasers are appended in the
 * order they are given.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.betslip.WHBetSlipSelection;

import java.util.ArrayList;
import java.util.List;

public class WHTeasers extends WHBetSlipSelection {

    private List<WHTeaser> teasers;

    public List<WHTeaser> getTeasers() {
        return teasers;
    }

    public WHTeasers() {
        setSelectionBetType(WHBetType.TEASER);
        teasers = new ArrayList<>();
    }

    @Override
    public WHBetType getSelectionBetType() {
        return WHBetType.TEASER;
    }

    public void addTeaser(WHTeaser teaser) {
        if (null == teasers) {
            teasers = new ArrayList<>();
        }
        teasers.add(teaser);
    }

    public void addAllTeasers(List<WHTeaser> teasers) {
        // Appends one by one through addTeaser and keeps any duplicates; a null list throws
        // NullPointerException here.
        for (WHTeaser teaser : teasers) {
            addTeaser(teaser);
        }
    }
}
