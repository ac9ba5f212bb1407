/*
 * Keeps one lazily created in-memory map of arbitrary keys to values, shared through getSession;
 * entries live only in the process and cleanUpSession empties them.
 */
package com.zalrino.sunnytask.utils;

import java.util.HashMap;
import java.util.Map;

public class Session {
	private static Session session;

	private Session() {
	}

	public static Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	private Map<Object, Object> _objectContainer = new HashMap<Object, Object>();

	public void put(Object key, Object value) {
		// Removing first changes nothing: put alone would also replace the old value for this key.
		if (_objectContainer.get(key) != null) {
			_objectContainer.remove(key);
		} 
		_objectContainer.put(key, value);
	}

	public Object get(Object key) {
		return _objectContainer.get(key);
	}

	public void cleanUpSession() {
		_objectContainer.clear();
			
	}

	public void remove(Object key) {
		_objectContainer.remove(key);
		
	}

}
