/*
 * Holds the data for one parlay card: plain fields filled one by one through setters, a pay chart
 * parsed from a JSON object, and a list of WHParlayCardEntry selections. The selection list is
 * filled either from ready-made entries through setEntries or by converting a JSON array through
 * setParlayJSONSelections, and each of these replaces any earlier list. The pay chart exists only
 * after setParlayJSONPayChart has run, so getParlayPayChart returns null before that call.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WHParlayCardMenuItem
{
    private String                   PCARDNO;               //pcard number
    private String                   parlayTypeNo;          //Parlay type number
    private String                   parlayTypeDesc;        //Parlay type desc
    private String                   parlayNumber;          //Parlay number
    private String                   parlaySeries;          //Parlay series
    private String                   parlayName;            //Parlay name
    private String                   parlayHref;            //Parlay href
    private int                      parlayCardID;          //Parlay Card ID
    private int                      parlayCardEventID;     //Parlay Card Event ID
    private String                   parlayDescription;     //Parlay description
    private boolean                  parlayActivated;       //Parlay activated status
    private boolean                  parlayClosed;          //Parlay closed status
    private String                   parlayType;            //Parlay type
    private String                   parlayStatus;          //Parlay status
    private String                   parlayIndex;           //Parlay list index
    private int                      parlayPayChartId;      //Parlay pay chart id
    private String                   parlaySetupAt;         //Parlay setup at
    /**
     * Set only through setParlayJSONPayChart, which parses JSON; it is independent of
     * parlayPayChartId, which is set on its own.
     */
    private WHParlayCardPayChart     parlayPayChart;        //paychart
    /**
     * Null until setEntries or setParlayJSONSelections runs; each of those builds a new list
     * rather than appending to the old one.
     */
    private ArrayList<WHParlayCardEntry> parlayCardEntries;     //Parlay List of Entries
    private JSONArray                parlayJSONSelections;  //Parlay's Selection json Array object

    public WHParlayCardMenuItem()
    {
    }
    public String getPCARDNO()
    {
        return PCARDNO;
    }
    public void setPCARDNO(String PCARDNO)
    {
        this.PCARDNO = PCARDNO;
    }
    public String getParlayNumber()
    {
        return parlayNumber;
    }
    public void setParlayNumber(String parlayNumber)
    {
        this.parlayNumber = parlayNumber;
    }
    public String getParlaySeries()
    {
        return parlaySeries;
    }
    public void setParlaySeries(String parlaySeries)
    {
        this.parlaySeries = parlaySeries;
    }
    public String getParlayName()
    {
        return parlayName;
    }
    public void setParlayName(String parlayName) {
        this.parlayName = parlayName;
    }
    public String getParlayHref()
    {
        return parlayHref;
    }
    public void setParlayHref(String parlayHref)
    {
        this.parlayHref = parlayHref;
    }
    public String getParlayTypeNo()
    {
        return parlayTypeNo;
    }
    public void setParlayTypeNo(String parlayTypeNo)
    {
        this.parlayTypeNo = parlayTypeNo;
    }
    public String getParlayTypeDesc()
    {
        return parlayTypeDesc;
    }
    public void setParlayTypeDesc(String parlayTypeDesc)
    {
        this.parlayTypeDesc = parlayTypeDesc;
    }
    /**
     * Copies the given entries into a fresh list, so later changes to the caller's list do not
     * reach this item; a null argument throws from addAll.
     */
    public void setEntries(List<WHParlayCardEntry> entries)
    {
        parlayCardEntries = new ArrayList<>();
        parlayCardEntries.addAll(entries);
    }
    /**
     * Each call builds a new WHParlayCardPayChart from the JSON and drops any earlier chart;
     * missing keys are handled inside that constructor, not here.
     */
    public void setParlayJSONPayChart(JSONObject paychart)
    {
        this.parlayPayChart = new WHParlayCardPayChart(paychart);
    }
    public WHParlayCardPayChart getParlayPayChart()
    {
        return parlayPayChart;
    }
    /**
     * Converts each JSON selection into a WHParlayCardEntry by copying endsAt,
     * descriptionFormatted, entryId and status into the entry. For example, a selection with
     * "entryId":"7" yields an entry whose selection number is "7".
     */
    public void setParlayJSONSelections(JSONArray selections)
    {
        // The list is replaced before parsing starts, so a failure part-way leaves only the
        // entries converted before it.
        parlayCardEntries = new ArrayList<>();

        try {
            for (int i = 0; i < selections.length(); i++) {
                JSONObject sel = selections.getJSONObject(i);
                WHParlayCardEntry entry = new WHParlayCardEntry();
                entry.setDate(sel.getString("endsAt"));
                entry.setParlayCardSelectionDescription(sel.getString("descriptionFormatted"));
                entry.setParlayCardSelectionNumber(sel.getString("entryId"));
                entry.setParlayCardSelectionStatus(sel.getString("status"));
                // No time is read from the JSON; endsAt goes into the date field and the time is
                // always the empty string.
                entry.setTime("");

                parlayCardEntries.add(entry);
            }
        } catch (Exception e) {
            // Any exception stops the loop, is printed and is not rethrown. This includes a
            // missing key, a non-object item, or a null array, which leaves the list empty.
            e.printStackTrace();
        }
    }
    /**
     * Returns the stored list itself, not a copy, so the caller's edits change this item's
     * selections; null if neither selection setter has run.
     */
    public ArrayList<WHParlayCardEntry> getSelections()
    {
        return parlayCardEntries;
    }
    public int getParlayCardID() {
        return parlayCardID;
    }
    public void setParlayCardID(int parlayCardID) {
        this.parlayCardID = parlayCardID;
    }
    public int getParlayCardEventID()
    {
        return parlayCardEventID;
    }
    public void setParlayCardEventID(int parlayCardEventID)
    {
        this.parlayCardEventID = parlayCardEventID;
    }
    public boolean getParlayActivated()
    {
        return parlayActivated;
    }
    public void setParlayActivated(boolean parlayActivated) {
        this.parlayActivated = parlayActivated;
    }
    public void setParlayStatus(String parlayStatus) {
        this.parlayStatus = parlayStatus;
    }
    public String getParlayStatus()
    {
        return this.parlayStatus;
    }
    public void setParlayClosed(boolean parlayClosed) {
        this.parlayClosed = parlayClosed;
    }
    public boolean getParlayClosed() {
        return parlayClosed;
    }
    public void setParlayDescription(String parlayDescription) {
        this.parlayDescription = parlayDescription;
    }
    public String getParlayDescription() {
        return parlayDescription;
    }
    public void setParlayType(String parlayType) {
        this.parlayType = parlayType;
    }
    public String getParlayType()
    {
        return parlayType;
    }
    public void setParlayIndex(String parlayIndex) {
        this.parlayIndex = parlayIndex;
    }
    public String getParlayIndex()
    {
        return parlayIndex;
    }
    public void setParlayPayChartId(int parlayPayChartId) {
        this.parlayPayChartId = parlayPayChartId;
    }
    public int getParlayPayChartId()
    {
        return parlayPayChartId;
    }
    public void setParlaySetupAt(String parlaySetupAt) {
        this.parlaySetupAt = parlaySetupAt;
    }
    public String getParlaySetupAt() {
        return parlaySetupAt;
    }
}
