/*
 * Reads config.yml into typed fields each time loadConfig is called, with built-in defaults for
 * absent flags and numbers, then corrects out-of-range money values. Callers read the stored
 * fields through the getters, so edits to the file take effect only after loadConfig runs again.
 * The language manager must already be loaded, because load failures and corrections are reported
 * through its messages.
 */
package pers.tany.continuouskill.config;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.continuouskill.ContinuousKill;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 配置文件管理器
 */
public class ConfigManager {
    
    private final ContinuousKill plugin;
    private YamlConfiguration config;
    
    private boolean showDeathStreak;
    private boolean showKillStreak;
    private boolean showDeathEnded;
    private boolean showKillEnded;
    private boolean customKillMessage;
    private boolean enableMoneyRob;
    private boolean killStreakBonus;
    private boolean deathStreakProtection;
    /**
     * Bounds read from max-money-rob and min-money-rob; after validation the minimum is at least 0
     * and the maximum is at least the minimum.
     */
    private int maxMoneyRob;
    private int minMoneyRob;
    private int minimumBalance;
    private List<String> blacklistWorlds;
    private boolean enableChatFormat;
    private List<String> killTitleFormats;
    private List<String> deathTitleFormats;
    
    public ConfigManager(ContinuousKill plugin) {
        this.plugin = plugin;
    }
    
    public void loadConfig() {
        config = IConfig.loadConfig(plugin, "", "config");
        
        // On load failure the method returns before reading any key, so the fields keep whatever
        // they held before: the Java defaults (false, 0 and null lists) on the first call, not the
        // defaults passed to getBoolean and getInt below.
        if (config == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.config-load-failed"));
            config = new YamlConfiguration();
            return;
        }
        
        showDeathStreak = config.getBoolean("show-death-streak", true);
        showKillStreak = config.getBoolean("show-kill-streak", true);
        showDeathEnded = config.getBoolean("show-death-ended", true);
        showKillEnded = config.getBoolean("show-kill-ended", true);
        customKillMessage = config.getBoolean("custom-kill-message", true);
        enableMoneyRob = config.getBoolean("enable-money-rob", true);
        killStreakBonus = config.getBoolean("kill-streak-bonus", false);
        deathStreakProtection = config.getBoolean("death-streak-protection", false);
        maxMoneyRob = config.getInt("max-money-rob", 100);
        minMoneyRob = config.getInt("min-money-rob", 10);
        minimumBalance = config.getInt("minimum-balance", 100);
        // getStringList yields an empty list, not null, when the key is missing.
        blacklistWorlds = config.getStringList("blacklist-worlds");
        enableChatFormat = config.getBoolean("enable-chat-format", false);
        killTitleFormats = config.getStringList("kill-title-formats");
        deathTitleFormats = config.getStringList("death-title-formats");
        
        validateConfig();
    }
    
    /**
     * 验证配置合法性
     */
    private void validateConfig() {
        // Order matters: the minimum is corrected first, so the maximum is compared against the
        // fixed value. Example: min -5 and max 5 become min 10, then max 10 because 5 < 10.
        if (minMoneyRob < 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-min-money"));
            minMoneyRob = 10;
        }
        
        if (maxMoneyRob < minMoneyRob) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-max-money"));
            maxMoneyRob = minMoneyRob;
        }
        
        // A negative minimum balance is clamped to 0 rather than reset to the file default of 100.
        if (minimumBalance < 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-minimum-balance"));
            minimumBalance = 0;
        }
    }

    public boolean isShowDeathStreak() {
        return showDeathStreak;
    }

    public boolean isShowKillStreak() {
        return showKillStreak;
    }

    public boolean isShowDeathEnded() {
        return showDeathEnded;
    }

    public boolean isShowKillEnded() {
        return showKillEnded;
    }

    public boolean isCustomKillMessage() {
        return customKillMessage;
    }

    public boolean isEnableMoneyRob() {
        return enableMoneyRob;
    }

    public boolean isKillStreakBonus() {
        return killStreakBonus;
    }

    public boolean isDeathStreakProtection() {
        return deathStreakProtection;
    }

    public int getMaxMoneyRob() {
        return maxMoneyRob;
    }

    public int getMinMoneyRob() {
        return minMoneyRob;
    }

    public int getMinimumBalance() {
        return minimumBalance;
    }

    public List<String> getBlacklistWorlds() {
        return blacklistWorlds;
    }
    
    public boolean isEnableChatFormat() {
        return enableChatFormat;
    }

    public List<String> getKillTitleFormats() {
        return killTitleFormats;
    }

    public List<String> getDeathTitleFormats() {
        return deathTitleFormats;
    }
    
    /**
     * Raw YAML as last loaded, or an empty configuration after a failed load.
     */
    public YamlConfiguration getConfig() {
        return config;
    }
}
