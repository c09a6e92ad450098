package com.garsazo.common.util;

/**
 * Reports a device event to the hosting app, as an AgentEvent of the same type.
 */
public class EventReporter
{
	public enum EventType
	{
		BATTERY_STATUS
	}

	private final EventType type;

	public EventReporter( EventType type )
	{
		this.type = type;
	}

	public void report( String info )
	{
		new AgentEvent( AgentEvent.Type.valueOf( type.name() )).broadcast( info );
	}
}
