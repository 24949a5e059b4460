package com.renlatec.common.mypermissions.core.utils;

import java.util.HashMap;

/**
 * A HashMap that can be filled in one expression: {@code new MapBuilder<K, V>().putBuilder(k, v)...}.
 */
public class MapBuilder<Key, Value> extends HashMap<Key, Value> {

	public MapBuilder<Key, Value> putBuilder(Key key, Value value) {
		put(key, value);
		return this;
	}
}
