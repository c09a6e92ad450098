/*
 * Parses a pay chart JSON object into text fields and a list of WHParlayCardLeg objects, all
 * inside the constructor. Every scalar value is read with getString and kept as a String, so
 * numeric limits such as the leg counts must be parsed by callers before they can be compared. The
 * setters are what the constructor uses to fill the fields and they stay public; the legs list has
 * only a getter.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHParlayCardPayChart
{
    private String                  parlayChartID;                      //parlay chart ID
    private String                  parlayChartNumber;                  //parlay chart number
    private String                  parlayChartName;                    //parlay chart name
    private String                  parlayChartMinimumLegs;             //parlay chart minimum legs
    private String                  parlayChartMaximumLegs;             //parlay chart maximum legs
    private String                  parlayChartTiesStatus;              //parlay chart tie status
    private String                  parlayChartMaximumLevels;           //parlay chart maximum levels
    private String                  parlayChartMinimulLegsGrade;        //parlay chart minimum legs grade
    private String                  parlayChartConsolationWinnersPrimary;   //parlay chart consolation winners primary
    private String                  parlayChartConsolationWinnersSecondary; //parlay chart consolation winners secondary
    private ArrayList<WHParlayCardLeg>  parlayChartLegs;                //parlay chart legs object

    /**
     * Reads the keys in a fixed order and stops at the first JSONException, which is printed and
     * not rethrown, so the object can come out partly filled. For example, if "tiesStatus" is
     * absent, ID, number, name, minimum and maximum legs and minimum legs grade are set.
     * tiesStatus, maximum levels and both consolation fields stay null, and the legs list is never
     * created.
     */
    public WHParlayCardPayChart(JSONObject parlayPayChart)
    {
        try {
            this.setParlayChartID(parlayPayChart.getString("pcardChartId"));
            this.setParlayChartNumber(parlayPayChart.getString("number"));
            this.setParlayChartName(parlayPayChart.getString("name"));
            this.setParlayChartMinimumLegs(parlayPayChart.getString("minimumLegs"));
            this.setParlayChartMaximumLegs(parlayPayChart.getString("maximumLegs"));
            this.setParlayChartMinimulLegsGrade(parlayPayChart.getString("minimumLegsGrade"));
            this.setParlayChartTiesStatus(parlayPayChart.getString("tiesStatus"));
            this.setParlayChartMaximumLevels(parlayPayChart.getString("maximumLevels"));
            this.setParlayChartConsolationWinnersPrimary(parlayPayChart.getString("consolationWinnersPrimary"));
            this.setParlayChartConsolationWinnersSecondary(parlayPayChart.getString("consolationWinnersSecondary"));
            // The legs list is created only after every scalar key has been read, so
            // getParlayChartLegs returns null whenever any of those reads fails.
            parlayChartLegs = new ArrayList<>();

            // A missing or non-array "legs" value throws here and leaves an empty list; a
            // non-object item part-way through the array leaves only the legs added before it.
            JSONArray legs = parlayPayChart.getJSONArray("legs");
            for (int i = 0; i < legs.length(); i++) {
                JSONObject leg = legs.getJSONObject(i);
                parlayChartLegs.add(new WHParlayCardLeg(leg));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the live list, not a copy: null if the constructor failed before creating it, and
     * empty if the chart has no legs.
     */
    public ArrayList<WHParlayCardLeg> getParlayChartLegs()
    {
        return parlayChartLegs;
    }
    public String getParlayChartMinimulLegsGrade()
    {
        return parlayChartMinimulLegsGrade;
    }
    public void setParlayChartMinimulLegsGrade(String parlayChartMinimulLegsGrade)
    {
        this.parlayChartMinimulLegsGrade = parlayChartMinimulLegsGrade;
    }
    public String getParlayChartID()
    {
        return parlayChartID;
    }

    public void setParlayChartID(String parlayChartID)
    {
        this.parlayChartID = parlayChartID;
    }

    public String getParlayChartName()
    {
        return parlayChartName;
    }

    public void setParlayChartName(String parlayChartName)
    {
        this.parlayChartName = parlayChartName;
    }

    public String getParlayChartNumber()
    {
        return parlayChartNumber;
    }

    public void setParlayChartNumber(String parlayChartNumber)
    {
        this.parlayChartNumber = parlayChartNumber;
    }

    public String getParlayChartMinimumLegs()
    {
        return parlayChartMinimumLegs;
    }

    public void setParlayChartMinimumLegs(String parlayChartMinimumLegs)
    {
        this.parlayChartMinimumLegs = parlayChartMinimumLegs;
    }

    public String getParlayChartMaximumLegs()
    {
        return parlayChartMaximumLegs;
    }

    public void setParlayChartMaximumLegs(String parlayChartMaximumLegs)
    {
        this.parlayChartMaximumLegs = parlayChartMaximumLegs;
    }

    public String getParlayChartTiesStatus()
    {
        return parlayChartTiesStatus;
    }

    public void setParlayChartTiesStatus(String parlayChartTiesStatus)
    {
        this.parlayChartTiesStatus = parlayChartTiesStatus;
    }

    public String getParlayChartMaximumLevels()
    {
        return parlayChartMaximumLevels;
    }

    public void setParlayChartMaximumLevels(String parlayChartMaximumLevels)
    {
        this.parlayChartMaximumLevels = parlayChartMaximumLevels;
    }

    public String getParlayChartConsolationWinnersPrimary()
    {
        return parlayChartConsolationWinnersPrimary;
    }

    public void setParlayChartConsolationWinnersPrimary(String parlayChartConsolationWinnersPrimary)
    {
        this.parlayChartConsolationWinnersPrimary = parlayChartConsolationWinnersPrimary;
    }

    public String getParlayChartConsolationWinnersSecondary()
    {
        return parlayChartConsolationWinnersSecondary;
    }

    public void setParlayChartConsolationWinnersSecondary(String parlayChartConsolationWinnersSecondary)
    {
        this.parlayChartConsolationWinnersSecondary = parlayChartConsolationWinnersSecondary;
    }
}
