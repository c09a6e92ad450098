/*
 * Fetches the full competitions list and keeps it for callers. The constructor sets the
 * competitions endpoint on the base repository. parseData deserializes a JSON array with Gson.
 * Each competition that has a sport then gets that sport's name as its icon id. Competitions
 * without a sport keep whatever icon id they had.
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
import com.wh.us.utils.WHExternalEndpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WHSportCompetitions extends WHBaseRepository{
    public static String TAG = "WHSportCompetitions";
    /**
     * Empty until the first parse. It can become null if Gson returns null for an empty body.
     */
    private List<WHCompetition> allCompetitions;

    public WHSportCompetitions(Activity activity,WHDataRefreshListener dataRefreshListener) {
        super(activity,dataRefreshListener);
        setUrl(getEndpoint());
        allCompetitions = new ArrayList<>();
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.COMPETITIONS.uri(WHEnvironmentManager.shared().getProductBaseUrl());
    }

    @Override
    protected void parseData(int type, String data) throws JsonSyntaxException{
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic element type, so Gson creates WHCompetition
        // objects and not maps.
        Type collectionType = new TypeToken<Collection<WHCompetition>>(){}.getType();
        allCompetitions = gson.fromJson(data, collectionType);
        updateSportIcon(allCompetitions);
        // The log line includes the whole response body.
        Log.i(TAG, "doOnPostExecute finished parsing json sportCompetitions: " + data);
    }

    protected void updateSportIcon(List<WHCompetition> sportCompetitions) {
        // A null or empty list needs no icon update, so the method returns early.
        if (sportCompetitions == null || sportCompetitions.isEmpty()) return;
        for (WHCompetition competition : sportCompetitions) {
            // Entries without a sport are skipped, because the icon id is taken from the sport
            // name.
            if (competition.getSport() == null) continue;
            competition.setCompetitionIconId(competition.getSport().getName());
        }
    }

    public List<WHCompetition> getAllCompetitions() {
        return allCompetitions;
    }

}
