package com.telletia.infra.events;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Routes events to listeners registered per enum event type. Every public method funnels through
 * block(), so all operations on one dispatcher are serialized on its lock.
 */
public class EventDispatcher
{
	// Members
	private Hashtable<Enum<?>, Vector<IEventListener>> listeners = new Hashtable<Enum<?>, Vector<IEventListener>>();

	// Constants
	private final static byte ADD = 1; 
	private final static byte REMOVE = 2;
	private final static byte CALL = 3;
	private final static byte REMOVE_ALL = 4;

	/** Add event listener to the dispatcher. */
	public void addEventListener(Enum<?> eventType, IEventListener listener)
	{
		block(ADD, eventType, listener);
	}

	/** Remove event listener from the dispatcher. */
	public boolean removeEventListener(Enum<?> eventType, IEventListener listener)
	{
		return block(REMOVE, eventType, listener);
	}

	/** Call dispatcher listeners for the given event. */
	public void callListeners(Enum<?> eventType, Object data)
	{
		block(CALL, eventType, data);
	}

	/** Removes all listener from dispatcher. */
	public void removeAllListeners()
	{
		block(REMOVE_ALL);
	}

	/** --------------------- MAIN FUNCTIONS --------------------- **/

	/** Add event listener to the dispatcher. */
	private void _addEventListener(Enum<?> eventType, IEventListener listener)
	{
		Vector<IEventListener> currentListeners = listeners.get(eventType);
		if(currentListeners == null)
		{
			currentListeners = new Vector<IEventListener>();
			listeners.put(eventType, currentListeners);
		}

		// A listener is stored at most once per event type, so adding it again is ignored.
		if(!currentListeners.contains(listener))
			currentListeners.add(listener);
	}

	/** Remove event listener from the dispatcher. */
	private boolean _removeEventListener(Enum<?> eventType, IEventListener listener)
	{
		boolean flag;
		Vector<IEventListener> currentListeners = listeners.get(eventType);
		if(currentListeners == null)
			flag = false;
		else
		{
			flag = currentListeners.remove(listener);
			// Empty lists are dropped from the map, so a lookup never finds an empty list.
			if(currentListeners.size() == 0)
				listeners.remove(eventType);
		}
		return flag;
	}

	/** Removes all listener from dispatcher. */
	private void _removeAllListeners() 
	{
		Vector<IEventListener> currentListeners;
		for(Iterator<Vector<IEventListener>> iterator = listeners.values().iterator(); iterator.hasNext(); ) 
		{
			currentListeners = iterator.next();
			if(currentListeners != null)
				currentListeners.clear();
		}

		listeners.clear();
	}

	/** Call dispatcher listeners for the given event. */
	private void _callListeners(Enum<?> eventType, Object data)
	{
		IEventListener listener;
		Vector<IEventListener> currentListeners = listeners.get(eventType);
		if(currentListeners != null)
		{
			ListenerEvent event = new ListenerEvent(eventType, data);
			// The size is re-read on every pass, so a listener added by a callback on the same
			// thread is called in this same dispatch.
			for(int i = 0; currentListeners != null && i < currentListeners.size(); i++) 
			{
				listener = currentListeners.get(i);
				if(listener != null)
					listener.onCall(event);
				// A listener that removed itself leaves its place to the next one.
				if(!currentListeners.contains(listener))
					i--;
			}
		}
	}

	/**
	 * Listeners run while this lock is held. The lock is reentrant, so callbacks may call back
	 * into the dispatcher. Only REMOVE returns a meaningful result.
	 */
	private synchronized boolean block(byte command, Object... args)
	{
		switch(command)
		{
		case ADD:
			_addEventListener((Enum<?>)args[0], (IEventListener)args[1]);
			return false;
		case REMOVE:
			return _removeEventListener((Enum<?>)args[0], (IEventListener)args[1]);
		case CALL:
			_callListeners((Enum<?>)args[0], args[1]);
			return false;
		case REMOVE_ALL:
			_removeAllListeners();
			return false;
		}
		return false;
	}
}
