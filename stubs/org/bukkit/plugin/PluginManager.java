/* Stand-in for Bukkit's PluginManager: only the members that ContinuousKill and the stand-ins call. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
