/*
 * Map kept in insertion order that drops its oldest entry whenever an insertion takes it past 5000
 * entries.
 */
package momo.app.comms;

import java.util.LinkedHashMap;
import java.util.Map;

public class MsgHistory<K, V> extends LinkedHashMap<K, V> implements Map<K, V> {

	private static final long serialVersionUID = 465215943102114143L;
	
	private static final int MAX_ENTRIES = 5000;

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // LinkedHashMap checks this after each put, so the 5001st put drops the first key and the
        // size stays at 5000.
        if (size() > MAX_ENTRIES) {
            return true;
        } else {
        	return false;
        }
    }
}
