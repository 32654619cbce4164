/*
 * Maps each key to an ArrayList of values so one key can collect several values; add creates the
 * list on first use, and remove takes out one equal value.
 */
package gov.va.med.br.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ListMap {
	HashMap map = new HashMap();
	public void add(Object key, Object value) {
		// Null keys or values are silently ignored, while duplicate pairs are kept as separate
		// entries.
		if (key == null || value==null) {
			return;
		}
		ArrayList list = null;
		if (map.containsKey(key) == false) {
			list = new ArrayList();
			map.put(key, list);
		} else {
			list = (ArrayList)map.get(key);
		}
		list.add(value);
	}
	
	public Object remove(Object key, Object value) {
		if (key == null || value == null) {
			return null;
		}
		ArrayList list = (ArrayList)map.get(key);
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			if (value.equals(list.get(i))) {
				// Only the first equal value goes; an emptied list stays mapped, so get then
				// returns it rather than null.
				return list.remove(i);
			}
		}
		return null;
	}
	
	public Collection get(Object key) {
		if (key == null) {
			return new ArrayList();
		}
		// An unknown key yields null, unlike a null key; the stored list itself is returned, not a
		// copy.
		return (ArrayList)map.get(key);
	}
	
	public Set keySet() {
		return map.keySet();
	}
	
	public Collection getKeys() {
		ArrayList keyList = new ArrayList();
		Set keySet = map.keySet();
		Iterator keys = keySet.iterator();
		while (keys.hasNext()) {
			keyList.add(keys.next());
		}
		return keyList;
	}
	
	
}
