/* Stand-in for Bukkit's Plugin: only the members that bStats and the stand-ins call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    InputStream getResource(String filename);

    boolean isEnabled();
}
