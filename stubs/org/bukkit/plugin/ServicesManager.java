/* Stand-in for Bukkit's ServicesManager: only the members that ContinuousKill calls. */
package org.bukkit.plugin;

public interface ServicesManager {

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
