// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.persistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // Ignores type, while Paper throws when the stored value doesn't fit it.
        return (C) values.get(key);
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        if (replace) {
            other.values.putAll(values);
        } else {
            values.forEach(other.values::putIfAbsent);
        }
    }
}
