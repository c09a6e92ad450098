package com.wh.us.utils;

import android.util.Log;

import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.WHSelection;
import com.wh.us.model.object.WHSelectionUpdate;

import java.util.List;

/**
 * Applies incoming market updates in place to market and selection objects already held in memory.
 */
public class WHMarketUpdateHelper
{
    private static String TAG = "WHMarketUpdateHelper";

    /**
     * Only the first market whose id matches, ignoring case, is updated. If nothing matches,
     * nothing changes.
     */
    public static void updateMarket(List<WHMarket> existingMarkets, WHMarketUpdate incomingUpdatedMarket)
    {
        // do nothing iff existing markets (to be updated) is null
        if (existingMarkets == null)
        {
            return;
        }

        for (WHMarket market : existingMarkets)
        {
            if (market.getMarketId().equalsIgnoreCase(incomingUpdatedMarket.getMarketId()))
            {
                updateMarketFields(market, incomingUpdatedMarket);
                break;
            }
        }
    }

    /**
     * Updates the market's betting and suspended status, then the selections whose line or price has changed.
     */
    public static void updateMarketFields(WHMarket existingMarket, WHMarketUpdate incomingUpdatedMarket)
    {
        // first update betting and suspended status
        existingMarket.setBettable(incomingUpdatedMarket.isBettingStatus());
        // The status flags are applied before the selection null check, so they change even when
        // either side has no selections.
        existingMarket.setSuspended(incomingUpdatedMarket.isSuspendedStatus());

        // do nothing iff price list is null
        if ((existingMarket.getSelections() == null) || (incomingUpdatedMarket.getSelections() == null))
        {
            return;
        }

        // now update the selections
        for (WHSelectionUpdate selectionUpdate : incomingUpdatedMarket.getSelections())
        {
            // Each update is matched on its own, and an update whose selection id is not in this
            // market is ignored.
            updateSelectionFields(existingMarket.getSelections(), selectionUpdate);
        }
    }

    /*
    Look up the existing price
     */
    protected static void updateSelectionFields(List<WHSelection> existingPriceList, WHSelectionUpdate incomingUpdatedSelection)
    {
        /* Look up the existing price using selectionid */
        for (WHSelection selection : existingPriceList)
        {
            // lookup in our existing price data
            if (selection.getSelectionId().equalsIgnoreCase(incomingUpdatedSelection.getSelectionId()))
            {
                // Match found, Only update if the price has changed in the store selection
                if ((selection.getLine() == incomingUpdatedSelection.getLine()) &&
                        (selection.getPoints() == Double.parseDouble(incomingUpdatedSelection.getPoints()))
                    )
                {
                    Log.i(TAG, "Line or price hasn't changed, not updating selection line: " + selection.getLine() + " updated line: " + incomingUpdatedSelection.getLine() + " selection points: " + selection.getPoints() + " updated points: " + incomingUpdatedSelection.getPoints());
                    // This break is taken only when nothing changed. A changed update is applied
                    // to every selection whose id matches, ignoring case.
                    break;
                }

                //save the old price, line, oldprice, oldline
                selection.setHasSelectionUpdated(true);
                // The old line and points must be copied before they are overwritten below. The
                // flag is only ever set here, never cleared.
                selection.setPreviousLine(selection.getLine());
                selection.setPreviousPoints(selection.getPoints());

                // then update the new price, line, price Format, line Format
                selection.setLine(incomingUpdatedSelection.getLine());
                selection.setLineFormatted(incomingUpdatedSelection.getLineFormatted());

                // The incoming points arrive as text and are parsed above only for the comparison.
                // The formatted strings are copied as given.
                selection.setPoints(incomingUpdatedSelection.getPoints());
                selection.setPointsFormatted(incomingUpdatedSelection.getPointsFormatted());
            }
        }
    }
}
