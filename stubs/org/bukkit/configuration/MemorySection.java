/*
 * Stand-in for Bukkit's MemorySection: values in nested maps addressed by dot-separated paths.
 * Only the members that ContinuousKill and bStats call.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;
    /**
     * Answers get and getString(path) for paths this section does not hold.
     */
    protected Configuration defaults;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String[] keys, boolean create) {
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map) && create) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = child instanceof Map ? (Map<String, Object>) child : null;
        }
        return section;
    }

    private Object value(String path) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = parent(keys, false);
        return section == null ? null : section.get(keys[keys.length - 1]);
    }

    @Override
    public Object get(String path) {
        Object value = value(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = parent(keys, true);
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return value(path) != null;
    }

    /**
     * Lists this section's own keys; no caller asks for the deep listing.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = value(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = value(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public int getInt(String path, int def) {
        Object value = value(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /**
     * Unlike Bukkit, which keeps only strings and primitive wrappers, every item is added through
     * String.valueOf, so null becomes "null".
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = value(path);
        return value instanceof Map ? new MemorySection((Map<String, Object>) value) : null;
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }
}
