/* Stand-in for the API library's IRegister: hands commands and listeners to the server. */
package pers.tany.yukinoaapi.interfacepart.register;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class IRegister {

    private IRegister() {
    }

    public static void registerCommands(JavaPlugin plugin, String name, CommandExecutor executor) {
        plugin.getCommand(name).setExecutor(executor);
    }

    public static void registerEvents(Plugin plugin, Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }
}
