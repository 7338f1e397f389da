/*
 * Callback contract: EventDispatcher calls onCall with a ListenerEvent per dispatched event.
 */
package com.telletia.infra.events;

public interface IEventListener 
{
	void onCall(ListenerEvent event);
}
