/*
 * Parses competitions and markets with Gson. It checks how WHOpportunitiesCount picks a default
 * tab from a competition and how WHMarketUpdateHelper applies a server update to a list of
 * markets.
 */
package com.wh.us.model.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.utils.WHMarketUpdateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WHMarketsTest {

    private final Gson gson = new Gson();

    @Test
    public void theCompetitionsDefaultTabPicksTheOpportunityType() {
        // The %s is filled with three defaultTab values: "PreMatch" gives PRE_MATCH and lowercase
        // "futures" gives FUTURES even though the futures flag is false. "live" gives null.
        String json = "{\"inplay\":true,\"prematch\":true,\"futures\":false,\"defaultTab\":\"%s\"}";
        assertEquals(WHOpportunityType.OPPORTUNITY_PRE_MATCH,
                new WHOpportunitiesCount(gson.fromJson(String.format(json, "PreMatch"), WHCompetition.class)).getDefaultTab());
        assertEquals(WHOpportunityType.OPPORTUNITY_FUTURES,
                new WHOpportunitiesCount(gson.fromJson(String.format(json, "futures"), WHCompetition.class)).getDefaultTab());
        assertNull(new WHOpportunitiesCount(gson.fromJson(String.format(json, "live"), WHCompetition.class)).getDefaultTab());
    }

    @Test
    public void aMarketUpdateFromTheServerChangesStatusAndPrices() {
        WHMarket market = gson.fromJson("{\"marketId\":\"M1\",\"marketType\":\"INPLAY_PRIMARY\",\"bettable\":true,\"suspended\":false,"
                + "\"selections\":[{\"selectionId\":\"S1\",\"line\":-110,\"points\":\"3.5\",\"lineFormatted\":{\"american\":\"-110\"}},"
                + "{\"selectionId\":\"S2\",\"line\":-110,\"points\":\"-3.5\",\"lineFormatted\":{\"american\":\"-110\"}}]}", WHMarket.class);
        // The update's id "m1" differs in case from the market's "M1", yet the assertions expect
        // it to apply.
        WHMarketUpdate update = gson.fromJson("{\"marketId\":\"m1\",\"bettingStatus\":false,\"suspendedStatus\":true,"
                + "\"selections\":[{\"selectionId\":\"S1\",\"line\":-120,\"points\":\"3\",\"lineFormatted\":{\"american\":\"-120\"},\"pointsFormatted\":\"+3\"},"
                + "{\"selectionId\":\"S2\",\"line\":-110,\"points\":\"-3.5\"}]}", WHMarketUpdate.class);

        WHMarketUpdateHelper.updateMarket(List.of(market), update);

        // bettingStatus false clears bettable and suspendedStatus true sets suspended.
        assertFalse(market.isBettable());
        assertTrue(market.isSuspended());
        WHSelection moved = market.getSelections().get(0);
        // For S1 the line goes from -110 to -120 and the points from "3.5" to "3". The points drop
        // gives POINTS_CHANGED_DOWN. S2 keeps -110 and -3.5 and so stays SAME, though its update
        // has no lineFormatted.
        assertEquals("-120", moved.getPrettyLine());
        assertEquals(3.0, moved.getPoints(), 0);
        assertEquals(WHPricingChangedType.POINTS_CHANGED_DOWN, moved.getPricingChangedType());
        assertEquals(WHPricingChangedType.PRICING_CHANGED_SAME, market.getSelections().get(1).getPricingChangedType());
    }
}
