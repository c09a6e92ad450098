/*
 * Fetches promotions and reshapes each one into a WHCompetition, so promotions can be shown with
 * the same competition model as other lists. The constructor sets the promotions endpoint on the
 * base repository. parseData deserializes a JSON array of WHPromotion with Gson and hands it to
 * convertToCompetition. That method builds a new list, and getAllCompetitions returns it.
 */
package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHPromotion;
import com.wh.us.utils.WHExternalEndpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WHPromotions extends WHBaseRepository{
    public static String TAG = "WHPromotions";
        /**
         * Starts as an empty list and is replaced only when a non-empty promotion list arrives.
         */
        private List<WHCompetition> allCompetitions;

    public WHPromotions(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        setUrl(getEndpoint());
        allCompetitions = new ArrayList<>();
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.PROMOTIONS.uri(WHEnvironmentManager.shared().getProductBaseUrl());
    }

    @Override
    protected void parseData(int type, String data) throws JsonSyntaxException{
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds WHPromotion objects from the array.
        Type collectionType = new TypeToken<Collection<WHPromotion>>(){}.getType();
            List<WHPromotion> allPromotions = gson.fromJson(data, collectionType);
        convertToCompetition(allPromotions);
        // The log line includes the full response body.
        Log.i(TAG, "doOnPostExecute finished parsing json sportCompetitions: " + data);
    }

    private void convertToCompetition(List<WHPromotion> allPromotions) {
        WHCompetition competition;

        // A null or empty response returns early and keeps the previous list. Promotions from an
        // earlier load therefore stay visible after an empty refresh.
        if (allPromotions == null || allPromotions.isEmpty()) return;
        // A new list is built on each conversion. A list reference that callers got earlier keeps
        // the old entries.
        allCompetitions = new ArrayList<>();
        for (WHPromotion promotion : allPromotions) {
            competition = new WHCompetition();
            // The id goes through String.valueOf, so an id of 42 becomes "42".
            competition.setCompetitionId(String.valueOf(promotion.getPromotionId()));
            competition.setName(promotion.getPromotionName());
            competition.setOrder(promotion.getOrder());
            // The promotion name also serves as the icon id, since promotions carry no sport to
            // take it from.
            competition.setCompetitionIconId(promotion.getPromotionName());
            allCompetitions.add(competition);
        }
    }

    public List<WHCompetition> getAllCompetitions() {
        return allCompetitions;
    }



}
