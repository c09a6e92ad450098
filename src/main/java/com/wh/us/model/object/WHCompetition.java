/*
 * Data holder for a competition: id, name, flags, default tab, its events and sport, a sort order,
 * and a drawable resource id chosen from a sport name. Sorting a list of competitions with
 * compareTo orders them by ascending order value.
 */
package com.wh.us.model.object;

import com.awi.cbscore.R;

import java.util.List;

public class WHCompetition implements Comparable<WHCompetition> {

    private String competitionId;
    /**
     * Backs both getCompetitionName/setCompetitionName and getName/setName, so either pair reads
     * or writes the same value.
     */
    private String name;
    private boolean inplay;
    /**
     * Android drawable resource id set by setCompetitionIconId; it is 0 until that method is
     * called.
     */
    private int competitionIconId;
    private boolean future;
    private boolean halves;
    private boolean prematch;
    private String defaultTab;
    private List<WHEvent> events;
    private WHSportCompetition sport;
    private int order;

    public WHCompetition() { }

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getCompetitionName() {
        return name;
    }

    public void setCompetitionName(String competitionName) {
        this.name = competitionName;
    }

    public boolean isInPlay() {
        return inplay;
    }

    public void setInPlay(boolean inPlay) {
        this.inplay = inPlay;
    }

    /**
     * Only 1 means true; 0, 2 or -1 all give false.
     */
    public void setInPlayByBooleanNumber(int booleanNumber) {
        this.inplay = booleanNumber == 1;
    }

    public int getCompetitionIconId() {
        return competitionIconId;
    }

    /**
     * The name must be non-null. The default is set first, so an unmatched name such as "Cricket"
     * keeps the generic icon. Matches are whole-name and case-insensitive, except greyhounds,
     * which matches anywhere, so "UK Greyhounds" qualifies. "Other" maps to the same icon as the
     * default.
     */
    public void setCompetitionIconId(String competionIconName) {
        // Default icon for sports not matched below.
        competitionIconId = R.drawable.ic_specials_others_elephant;

         if (competionIconName.equalsIgnoreCase("Football")) {
            competitionIconId = R.drawable.ic_american_football_elephant;
        } else if (competionIconName.equalsIgnoreCase("Parlay Card")) {
            competitionIconId = R.drawable.ic_parlay_cards_dark;
        } else if (competionIconName.equalsIgnoreCase("Baseball")) {
            competitionIconId = R.drawable.ic_baseball_elephant;
        } else if (competionIconName.equalsIgnoreCase("Basketball")) {
            competitionIconId = R.drawable.ic_basketball_elephant;
        } else if (competionIconName.equalsIgnoreCase("Hockey")) {
            competitionIconId = R.drawable.ic_ice_hockey_elephant;
        } else if (competionIconName.equalsIgnoreCase("Golf")) {
            competitionIconId = R.drawable.ic_golf_elephant;
        } else if (competionIconName.equalsIgnoreCase("Soccer")) {
            competitionIconId = R.drawable.ic_soccer_elephant;
        } else if (competionIconName.equalsIgnoreCase("UFC")) {
            competitionIconId = R.drawable.ic_ufc_mma_elephant;
        } else if (competionIconName.equalsIgnoreCase("lacrosse")) {
            competitionIconId = R.drawable.ic_lacrosse_elephant;
        } else if (competionIconName.equalsIgnoreCase("Fighting")) {
            competitionIconId = R.drawable.ic_boxing_elephant;
        } else if (competionIconName.equalsIgnoreCase("Other")) {
            competitionIconId = R.drawable.ic_specials_others_elephant;
        } else if (competionIconName.equalsIgnoreCase("Olympics")) {
            competitionIconId = R.drawable.ic_penthathlon_olympics_elephant;
        } else if (competionIconName.equalsIgnoreCase("Horse Racing")) {
            competitionIconId = R.drawable.ic_horse_racing_elephant;
        } else if (competionIconName.equalsIgnoreCase("Tennis")) {
            competitionIconId = R.drawable.ic_tennis_elephant;
        } else if (competionIconName.equalsIgnoreCase("Racing")) {
            competitionIconId = R.drawable.ic_motor_racing_elephant;
        } else if (competionIconName.toLowerCase().contains("greyhounds")) {
            competitionIconId = R.drawable.ic_greyhounds_elephant;
        } else if (competionIconName.equalsIgnoreCase("MyOdds")) {
            competitionIconId = R.drawable.ic_hashtag_elephant;
        }
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }

    public boolean isHalves() {
        return halves;
    }

    public void setHalves(boolean halves) {
        this.halves = halves;
    }

    public boolean isPrematch() {
        return prematch;
    }

    public void setPrematch(boolean prematch) {
        this.prematch = prematch;
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public List<WHEvent> getEvents() {
        return events;
    }

    public void setEvents(List<WHEvent> events) {
        this.events = events;
    }

    public WHSportCompetition getSport() {
        return sport;
    }

    public void setSport(WHSportCompetition sport) {
        this.sport = sport;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Subtracts the other's order from this one's, so lower orders sort first: this 2 and other 5
     * give -3. Equal orders give 0, and the result is exact while the difference fits in an int.
     */
    @Override
    public int compareTo(WHCompetition another) {
        int order1 = another.getOrder();
        int order2 = this.getOrder();

        return (order2 - order1);
    }
}
