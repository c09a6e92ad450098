/*
 * Repository aimed at the BETS endpoint under the bet slip base URL; its constructor sets that
 * URL, and it adds no response parsing of its own.
 */
package com.wh.us.model.betslip;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.utils.WHExternalEndpoint;

public class WHPCardBetSlipPrepareBet extends WHBaseRepository {

    public WHPCardBetSlipPrepareBet(Activity pActivity, WHDataRefreshListener pListener){
        super(pActivity, pListener);
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared().getBetSlipBaseUrl());
    }
}
