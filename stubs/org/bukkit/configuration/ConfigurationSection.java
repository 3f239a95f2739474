/* Stand-in for Bukkit's ConfigurationSection: only the members that ContinuousKill calls through it. */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    int getInt(String path, int def);
}
