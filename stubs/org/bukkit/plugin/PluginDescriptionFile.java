/* Stand-in for Bukkit's PluginDescriptionFile: the plugin.yml fields that the plug-in and the stand-in server read. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> data;

    /**
     * No field is checked here, unlike Bukkit, which throws InvalidDescriptionException when a
     * required field is missing.
     */
    public PluginDescriptionFile(InputStream stream) {
        this.data = new Yaml().load(stream);
    }

    public String getName() {
        return (String) data.get("name");
    }

    public String getVersion() {
        return String.valueOf(data.get("version"));
    }

    public String getMain() {
        return (String) data.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) data.getOrDefault("commands", Map.of());
    }
}
