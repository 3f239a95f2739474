/* Stand-in for the API library's IConfig: YAML files under a plugin's data folder, copied from its jar. */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class IConfig {

    private IConfig() {
    }

    /**
     * Loads <data folder>/<path>/<name>.yml; null when the file is missing or not valid YAML.
     */
    public static YamlConfiguration loadConfig(Plugin plugin, String path, String name) {
        File file = new File(new File(plugin.getDataFolder(), path), name + ".yml");
        if (!file.isFile()) {
            return null;
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies <path>/<fileName> from the jar into the data folder when it is absent or replace is
     * set; false when the jar has no such resource or it cannot be written.
     */
    public static boolean createResource(Plugin plugin, String path, String fileName, boolean replace) {
        String resource = path.isEmpty() ? fileName : path + "/" + fileName;
        File file = new File(plugin.getDataFolder(), resource);
        try (InputStream in = plugin.getResource(resource)) {
            if (in == null) {
                return false;
            }
            if (replace || !file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void createDir(Plugin plugin, String path) {
        new File(plugin.getDataFolder(), path).mkdirs();
    }
}
