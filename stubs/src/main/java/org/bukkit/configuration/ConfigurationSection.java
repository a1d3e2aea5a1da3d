// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: dotted paths over nested
// maps, with the defaults that getString(path) alone falls back to.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<?, ?> values) {
        map = new LinkedHashMap<>();
        if (values == null) return;
        values.forEach((key, value) -> map.put(String.valueOf(key),
                value instanceof Map<?, ?> nested ? new ConfigurationSection(nested) : value));
    }

    public Set<String> getKeys(boolean deep) {
        // This stub ignores deep and returns only this level's keys, whereas Bukkit also lists
        // nested paths when deep is true.
        return map.keySet();
    }

    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection child
                ? child.get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value == null && defaults != null) return defaults.getString(path);
        return value == null || value instanceof ConfigurationSection ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // This stub stores a null value under the key, whereas Bukkit removes the key.
            map.put(path, value);
            return;
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        if (child == null) {
            child = new ConfigurationSection(null);
            map.put(path.substring(0, dot), child);
        }
        child.set(path.substring(dot + 1), value);
    }

    /** The values as nested plain maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key,
                value instanceof ConfigurationSection section ? section.toMap() : value));
        return out;
    }
}
