/* Stand-in for Bukkit's FileConfiguration: only the members that ContinuousKill calls. */
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection implements Configuration {

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
