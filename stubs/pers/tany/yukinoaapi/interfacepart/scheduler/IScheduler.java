/* Stand-in for the API library's IScheduler: runs tasks through the server's scheduler. */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class IScheduler {

    private IScheduler() {
    }

    /**
     * Runs the task on the server's main thread.
     */
    public static void runGlobal(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }
}
