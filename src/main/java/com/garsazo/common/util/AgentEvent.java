package com.garsazo.common.util;

import android.content.Context;
import android.content.Intent;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

/**
 * A change in the agent, broadcast to the hosting app as the intent ACTION with the extras
 * EXTRA_TYPE (the type's name) and EXTRA_INFO.
 */
public class AgentEvent
{
	public static final String	ACTION		= "com.garsazo.zda.AGENT_EVENT";
	public static final String	EXTRA_TYPE	= "type";
	public static final String	EXTRA_INFO	= "info";

	public enum Type
	{
		CONFIG_UPDATED, AUTHENTICATION_CHANGED, PUSH_SETTING_CHANGED, BATTERY_STATUS
	}

	private final Type type;

	public AgentEvent( Type type )
	{
		this.type = type;
	}

	public void broadcast( String info )
	{
		DebugLog.info( "AgentEvent: " + type + " - " + info );
		Context context = AppContext.getContext();
		if( context != null )
			context.sendBroadcast( new Intent( ACTION ).setPackage( context.getPackageName() ).putExtra( EXTRA_TYPE, type.name() ).putExtra( EXTRA_INFO, info ));
	}
}
