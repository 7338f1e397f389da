package com.telletia.infra.events;

/**
 * An event handed by EventDispatcher to its listeners: the event type and its data.
 */
public class ListenerEvent {
	public final Enum<?> type;
	public final Object data;

	public ListenerEvent(Enum<?> type, Object data) {
		this.type = type;
		this.data = data;
	}
}
