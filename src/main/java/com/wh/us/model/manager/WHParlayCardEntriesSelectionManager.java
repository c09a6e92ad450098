package com.wh.us.model.manager;

import com.wh.us.misc.WHParlayCardItemComparator;
import com.wh.us.model.parlaycards.WHParlayCardAMTConfigData;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton holding the state of the parlay card being built: selected entries, header positions,
 * payoff table, AMT configs and the source menu item. clearManagerData resets all of it.
 */
public class WHParlayCardEntriesSelectionManager
{
    private static WHParlayCardEntriesSelectionManager manager;

    private List<WHParlayCardEntry> selectedEntries = new ArrayList<>();
    private List<Integer> entriesWithDateHeader = new ArrayList<>();
    private List<Integer> entriesWithTimeHeader = new ArrayList<>();
    private HashMap<String, String> payoffTable = new HashMap<>();
    private List<WHParlayCardAMTConfigData> parlayCardAMTConfigs = new ArrayList<>();
    private WHParlayCardMenuItem parlayCardMenuItem;


    public static WHParlayCardEntriesSelectionManager shareManager()
    {
        if( manager == null ) manager = new WHParlayCardEntriesSelectionManager();
        return manager;
    }

    public void setParlayCardAMTConfigs( List<WHParlayCardAMTConfigData> parlayCardAMTConfigs ) {

        // A null argument is ignored and the previous configs are kept. The list is copied, so
        // later changes by the caller are not seen here.
        if( parlayCardAMTConfigs == null ) return;

        this.parlayCardAMTConfigs = new ArrayList<>();
        this.parlayCardAMTConfigs.addAll( parlayCardAMTConfigs );
    }

    public void setPayoffTable(HashMap<String, String> payoffTable) {

        if( payoffTable == null ) return;

        // A null table is ignored. Otherwise the caller's map is stored as is and shared with the
        // caller.
        this.payoffTable = payoffTable;
    }

    public List<WHParlayCardAMTConfigData> getParlayCardAMTConfigs() {

        return  parlayCardAMTConfigs;
    }

    public HashMap<String, String> getPayoffTable() {

        return payoffTable;
    }

    /**
     * The passed WH ParlayCardMenuItem is the parley card menu item that the user
     * chose to create on the app screen that shows the available parlay cards per
     * the site.
     *
     * @return - the parlay card that created the entries available on the app view
     *           that lets the user pick the entries to add to a parlay card.
     */
    public WHParlayCardMenuItem getParlayCardMenuItem() {

        return parlayCardMenuItem;
    }

    /**
     * This stores the ParlayCardMenuItem that created the parlay card entries listed on app
     * view. The user picks entries on that view to add to a parlay card.
     *
     * @param parlayCardMenuItem, the passed parlay card menu item.
     */
    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {

        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    /**
     * This adds the position in the list of available parlay card entries that should
     * display a date layout header.
     *
     * @param pos
     */
    public void addDisplayDateHeaderPosition( int pos )
    {
        if( entriesWithDateHeader == null )
        {
            entriesWithDateHeader = new ArrayList<>();
        }

        entriesWithDateHeader.add( pos );
    }

    /**
     * This tells the caller if the Position value is in the list of positions that should
     * display a date header.
     *
     * @param pos The current position trying to determine if a parlay card entry date header
     *            layout should be displayed.
     *
     * @return  Boolean, whether the position should display the entry's parlay card date header or not.
     *
     */
    public boolean positionShouldDisplayDateHeader(int pos )
    {
        if( entriesWithDateHeader == null )
        {
            return false;
        }
        // Because pos is boxed to Integer, this matches by value. Duplicate positions are allowed
        // and do no harm.
        if( entriesWithDateHeader.contains(pos) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This adds the position in the list of available parlay card entries that should
     * display a time layout header.
     *
     * @param pos
     */
    public void addDisplayTimeHeaderPosition(int pos )
    {
        if( entriesWithTimeHeader == null )
        {
            entriesWithTimeHeader = new ArrayList<>();
        }

        entriesWithTimeHeader.add( pos );
    }

    /**
     * This tells the caller if the Position value is in the list of positions that should
     * display a time header.
     *
     * @param pos The current position trying to determine if a parlay card entry time header
     *            layout should be displayed.
     *
     * @return  Boolean, whether the position should display the entry's parlay card time header or not.
     *
     */
    public boolean positionShouldDisplayTimeHeader(int pos )
    {
        if( entriesWithTimeHeader == null )
        {
            return false;
        }
        if( entriesWithTimeHeader.contains(pos) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return selectedEntries, this is the list of WHParlayCardEntries that have been added
     *                          to the parlay card.
     */
    public List<WHParlayCardEntry> getSelectedEntries()
    {
        return selectedEntries;
    }

    /**
     * This clears all the parlay card entry selection manager data.
     */
    public void clearManagerData()
    {
        // New instances are assigned rather than clearing the old ones, so lists and maps handed
        // out earlier keep their contents.
        selectedEntries = new ArrayList<>();
        entriesWithTimeHeader = new ArrayList<>();
        entriesWithDateHeader = new ArrayList<>();
        payoffTable = new HashMap<>();
        parlayCardAMTConfigs = new ArrayList<>();
        parlayCardMenuItem = null;
    }

    /**
     * This determines if the passed parlay card entry is already in the selected
     * parlay card entries that have been chosen.
     *
     * @param entry
     *
     * @return boolean, whether the selectedEntries contains the passed parlay card entry.
     */
    public boolean containsEntry(WHParlayCardEntry entry )
    {
        boolean result = false;

        if( selectedEntries == null || selectedEntries.size() == 0 )
        {
            return result;
        }

        List<WHParlayCardEntry> remainingEntries = new ArrayList<>();
        remainingEntries.addAll(selectedEntries);

        // If the entry's number cannot be parsed, it stays -1 and the stack trace is printed. The
        // selected entries' numbers are parsed without a catch, so they must all be numeric.
        int entrySelectionNumber = -1;

        try
        {
            entrySelectionNumber = Integer.valueOf(entry.getParlayCardSelectionNumber());
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // Compares parsed integers, so "07" and "7" count as the same pick.
        for( WHParlayCardEntry currentEntry : selectedEntries )
        {
            int selectedEntryNumber = Integer.valueOf(currentEntry.getParlayCardSelectionNumber());

            if( entrySelectionNumber == selectedEntryNumber )
            {
                result = true;

                remainingEntries.remove(currentEntry);
            }
        }

        return result;
    }

    /**
     * This selects the passed WHParlayCardEntry. It will deselect it
     * if the entry is selected already. It will also deselect the paired
     * entry if the isRegular flag is set.
     *
     * @param entry, This is the selected WHParlayCardEntry.
     *
     * @param isRegular, This determines whether or not the parlay behavior requires
     *                   that deselection of the paired entry should be performed.
     */
    public void selectEntry(WHParlayCardEntry entry, boolean isRegular )
    {
        // A null entry or a missing or empty selection number is ignored. A non-numeric number
        // makes Integer.valueOf below throw NumberFormatException.
        if( entry == null || entry.getParlayCardSelectionNumber() == null || entry
                .getParlayCardSelectionNumber().length() == 0 )
        {
            return;
        }

        if( selectedEntries == null )
        {
            selectedEntries = new ArrayList<>();
        }

        int entrySelectionNumber = Integer.valueOf(entry.getParlayCardSelectionNumber());

        List<WHParlayCardEntry> remainingEntries = new ArrayList<>();

        remainingEntries.addAll(selectedEntries);

        // If they are selecting an entry that is already selected then deselect it.
        if(containsEntry(entry) == true)
        {
            // Deselect path: every selected entry whose trimmed number equals the tapped one
            // (compared as integers) is dropped. The tapped entry is not added back.
            for( WHParlayCardEntry selectedEntry : selectedEntries )
            {
                String selPickNumber = selectedEntry.getParlayCardSelectionNumber().trim();

                if( entrySelectionNumber == Integer.valueOf(selPickNumber))
                {
                    remainingEntries.remove(selectedEntry);
                }
            }
        }
        // The entry they are trying to select is not already selected.
        else
        {
            // This is a regular parlay so deselect the alternate entry of the pair.
            if( isRegular )
            {
                // If they are selecting an EVEN entry then we need to filter out
                // the ODD pair for that row that was already selected.
                if( entrySelectionNumber % 2 == 0 )
                {
                    for( WHParlayCardEntry selectedEntry : selectedEntries )
                    {
                        int oddPairMatchingSelectionNumber = (entrySelectionNumber -1);

                        int currentSelectionNumber = Integer.valueOf(selectedEntry.getParlayCardSelectionNumber());

                        if( oddPairMatchingSelectionNumber == currentSelectionNumber )
                        {
                            remainingEntries.remove(selectedEntry);
                        }
                    }
                }
                // If they are selecting an ODD entry then we need to filter out
                // the EVEN pair for that row that was already selected.
                else
                {
                    for( WHParlayCardEntry selectedEntry : selectedEntries )
                    {
                        int evenPairMatchingSelectionNumber = (entrySelectionNumber +1);

                        int currentSelectionNumber = Integer.valueOf(selectedEntry.getParlayCardSelectionNumber());

                        if( evenPairMatchingSelectionNumber == currentSelectionNumber )
                        {
                            remainingEntries.remove(selectedEntry);
                        }
                    }
                }
            }

            // Added only after its row partner has been removed.
            remainingEntries.add( entry );
        }

        // The HashSet removes duplicates according to the entry's equals and hashCode but loses
        // order. The sort below restores a stable order.
        HashSet<WHParlayCardEntry> hs = new HashSet<>();

        hs.addAll(remainingEntries);

        // The same list instance is refilled, so references obtained from getSelectedEntries see
        // the new selection.
        selectedEntries.clear();
        selectedEntries.addAll(hs);

        Collections.sort( selectedEntries, new WHParlayCardItemComparator());
    }

}
