/* Stand-in for Bukkit's World: only the members that ContinuousKill calls. */
package org.bukkit;

public interface World {

    String getName();
}
