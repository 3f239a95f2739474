/*
 * Keeps player streak counts in a concurrent map that mirrors the Player section of data.yml.
 * Writers update both the map and the in-memory YAML, but only saveData writes the file. Reloading
 * rebuilds the map from the file, so when it succeeds any changes not yet saved are dropped.
 */
package pers.tany.continuouskill.config;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.continuouskill.ContinuousKill;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 数据文件管理器
 */
public class DataManager {
    
    private final ContinuousKill plugin;
    private YamlConfiguration dataConfig;
    /**
     * Keyed by the player name exactly as passed in, so lookups are case-sensitive.
     */
    private Map<String, Integer> playerStreaks;
    
    public DataManager(ContinuousKill plugin) {
        this.plugin = plugin;
        this.playerStreaks = new ConcurrentHashMap<>();
    }
    
    public synchronized void loadData() {
        // Passing false keeps an existing data.yml; the bundled copy is written only when none
        // exists.
        IConfig.createResource(plugin, "", "data.yml", false);
        dataConfig = IConfig.loadConfig(plugin, "", "data");
        
        // On failure the cache is not cleared, so a reload keeps the previous entries while the
        // YAML starts empty.
        if (dataConfig == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.data-load-failed"));
            dataConfig = new YamlConfiguration();
            return;
        }
        
        loadCache();
        plugin.sendMessage("§7[§bContinuousKill§7] §7Loaded " + playerStreaks.size() + " player records");
    }
    
    private void loadCache() {
        playerStreaks.clear();
        
        // Creates an empty Player section when none exists and leaves the cache empty.
        if (!dataConfig.contains("Player")) {
            dataConfig.createSection("Player");
            return;
        }
        
        ConfigurationSection playerSection = dataConfig.getConfigurationSection("Player");
        if (playerSection == null) {
            return;
        }
        
        for (String playerName : playerSection.getKeys(false)) {
            // Values that are not integers read as 0.
            int streak = playerSection.getInt(playerName, 0);
            playerStreaks.put(playerName, streak);
        }
    }
    
    public int getPlayerStreak(String playerName) {

        return playerStreaks.getOrDefault(playerName, 0);
    }

    public synchronized void setPlayerStreak(String playerName, int streak) {
        playerStreaks.put(playerName, streak);
        dataConfig.set("Player." + playerName, streak);
    }
    
    public boolean hasPlayerData(String playerName) {
        return playerStreaks.containsKey(playerName);
    }

    public synchronized void initPlayerData(String playerName) {
        if (!hasPlayerData(playerName)) {
            setPlayerStreak(playerName, 0);
        }
    }
    
    public Set<String> getAllPlayers() {

        // Returns the live key view of the map: it reflects later changes, and removing a key
        // through it drops the cache entry without touching the YAML.
        return playerStreaks.keySet();
    }

    public synchronized void clearPlayerData(String playerName) {
        playerStreaks.remove(playerName);
        // Setting the path to null deletes the key from the YAML.
        dataConfig.set("Player." + playerName, null);
    }
    
    public synchronized void saveData() {
        try {
            File dataFile = new File(plugin.getDataFolder(), "data.yml");
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.sendError("Failed to save data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void reloadData() {
        loadData();
    }
    
    public int getCachedPlayerCount() {

        return playerStreaks.size();
    }
    
    @Deprecated
    public YamlConfiguration getDataConfig() {
        return dataConfig;
    }
}
