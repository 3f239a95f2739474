/* Stand-in for Bukkit's OfflinePlayer: only the members that ContinuousKill and the stand-ins call. */
package org.bukkit;

public interface OfflinePlayer {

    String getName();
}
