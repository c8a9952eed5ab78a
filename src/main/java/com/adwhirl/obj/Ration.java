package com.adwhirl.obj;

import org.json.JSONArray;

/**
 * One ad network entry of a placement, as AdPlacementInfo parses it from the config.
 * Sorts by priority, lowest value first.
 */
public class Ration implements Comparable<Ration> {
	public String nid;
	public int type;
	public String name;
	public int weight;
	public int priority;
	public String key;
	/** Optional sized keys: objects with width, height and key. */
	public JSONArray alternatives;

	@Override
	public int compareTo(Ration other) {
		return Integer.compare(priority, other.priority);
	}
}
