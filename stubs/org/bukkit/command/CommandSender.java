/* Stand-in for Bukkit's CommandSender: only the members that ContinuousKill and the stand-in server call. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
