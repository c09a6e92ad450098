package com.garsazo.zda.agent.broker;

import com.garsazo.zda.agent.Agent;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

/**
 * The data-sync part of a configuration transaction: the request carries the last sync token and
 * the response may bring a new one.
 */
public class ConfigParser
{
	public void populateRequest(MLRequest request)
	{
		request.dataSync.set(Agent.getInstance().getDataSync().getToken());
	}

	public void processResponse(MLResponse response)
	{
		String token = response.dataSync.get(null);
		if (token != null)
			Agent.getInstance().getDataSync().setToken(token);
	}
}
