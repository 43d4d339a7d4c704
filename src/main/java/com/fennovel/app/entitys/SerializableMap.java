/*
 * Wraps a map so that a Bundle can carry it as one Serializable; setMap keeps the given map,
 * uncopied.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map in a Bundle.
 */
public class SerializableMap<K, V> implements Serializable {
    private Map<K, V> map;

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

    public Map<K, V> getMap() {
        return map;
    }
}
