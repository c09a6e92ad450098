package com.garsazo.zda.client.api;

import android.content.Context;

import com.garsazo.zda.service.ZdaService;

/**
 * Hands clients the ZDA service they talk to.
 */
public class ZDAClassFactory {

	public static ZDAEventService getEventService(Context context) {
		return ZdaService.bind(context);
	}
}
