package com.wh.us.utils;

import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;

import java.util.List;

/**
 * Lookups of a selection by id through events, markets and selection lists.
 */
public class WHSelectionHelper
{
    /**
     * This function searches the markets of a list of events for a selection
     * @param events - the list of events that will be searched
     * @param selectionId - the selection id that is to be found
     * @return null if the selection Id is not found in the events, otherwise returns the selection
     */
    public static WHSelection findSelectionInEvents(List<WHEvent> events, String selectionId)
    {
        // Events are searched in list order, and the first match wins.
        if ((selectionId == null) || (events == null) || (events.isEmpty()))
        {
            return null;
        }

        WHSelection whSelection = null;
        for (WHEvent event : events)
        {
            // An event whose markets are null or empty is skipped by the guard in
            // findSelectionInMarkets.
            whSelection = findSelectionInMarkets(event.getMarkets(), selectionId);
            if (whSelection != null)
            {
                break;
            }
        }
        return whSelection;
    }

    /**
     * this function searches all markets for a selection
     * @param markets - a list of markets to be searched
     * @param selectionId - the id of the selection
     * @return null if the selection cannot be found otherwise, returns the selection corresponding to selectionId
     */
    public static WHSelection findSelectionInMarkets(List<WHMarket> markets, String selectionId)
    {
        if ((selectionId == null) || (markets == null) || (markets.isEmpty()))
        {
            return null;
        }
        // look up the selection within markets data
        WHSelection whSelection = null;
        for (WHMarket market : markets)
        {
            // A market with null or empty selections is skipped by the guard in findSelection.
            whSelection = findSelection(market.getSelections(), selectionId);

            if (whSelection != null)
            {
                // found it ok
                break;
            }
        }

        return whSelection;
    }

    /**
     * this function searches within a list of selections for a specific selection (selectionId)
     * @param selections - a list of selections that you want to search
     * @param selectionId - the id of the selection that you are looking for
     * @return null if selection Id cannot be found otherwise returns WHSelection corresponding to the selectionid
     */
    public static WHSelection findSelection(List<WHSelection> selections, String selectionId)
    {
        if ((selectionId == null) || (selections == null) || (selections.isEmpty()))
        {
            return null;
        }

        // look up the selection within the selections
        for (WHSelection whSelection : selections)
        {
            // Ids compare ignoring case, so "ABC" finds a selection stored as "abc". The first
            // match in list order is returned.
            if (whSelection.getSelectionId().equalsIgnoreCase(selectionId))
            {
                // Found it, break out
                return whSelection;
            }
        }
        return null;
    }
}
