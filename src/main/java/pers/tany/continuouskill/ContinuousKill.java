/*
 * Plugin entry point that wires the language, config and data managers together at enable time,
 * registers the command handler and the PvP listener, and saves data on disable. Startup order
 * matters: the language manager loads first because it also rewrites config files by version and
 * supplies the messages the other managers print on failure. If the IScheduler class cannot be
 * found, the plugin disables itself before the config and data managers are created. Other classes
 * reach the managers, and the lazily found Vault economy, through the static instance and the
 * getters.
 */
package pers.tany.continuouskill;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.continuouskill.command.Commands;
import pers.tany.continuouskill.config.ConfigManager;
import pers.tany.continuouskill.config.DataManager;
import pers.tany.continuouskill.config.LanguageManager;
import pers.tany.continuouskill.listener.PvPListener;
import pers.tany.yukinoaapi.interfacepart.register.IRegister;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class ContinuousKill extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared, so it still refers to this plugin after
     * disable.
     */
    private static ContinuousKill instance;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private DataManager dataManager;
    private Economy economy;
    private Metrics metrics;
    
    private static final int BSTATS_PLUGIN_ID = 28970;

    @Override
    public void onEnable() {
        instance = this;

        languageManager = new LanguageManager(this);
        languageManager.loadLanguage();
        
        // Returning here leaves the config manager, data manager and metrics null, which is why
        // onDisable null-checks them.
        if (!hasScheduler()) {
            sendMessage(languageManager.getMessage("plugin.scheduler-missing"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        
        dataManager = new DataManager(this);
        dataManager.loadData();
        
        Commands commands = new Commands(this);
        IRegister.registerCommands(this, "ContinuousKill", commands);
        // The same Commands object that handles the command also supplies its tab completion.
        getCommand("ContinuousKill").setTabCompleter(commands);
        
        IRegister.registerEvents(this, new PvPListener(this));

        // The economy check is handed to IScheduler.runGlobal instead of running inline; it only
        // warns, and the plugin stays enabled without an economy.
        IScheduler.runGlobal(this, () -> {
            if (getEconomy() == null) {
                sendWarning(languageManager.getMessage("error.economy-not-loaded"));
            }
        });
        
        metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        
        sendMessage(languageManager.getMessage("plugin.enabled"));
    }

    @Override
    public void onDisable() {
        if (dataManager != null) {
            dataManager.saveData();
        }
        
        if (metrics != null) {
            metrics.shutdown();
        }
        
        if (languageManager != null) {
            sendMessage(languageManager.getMessage("plugin.disabled"));
        }
    }
    
    /**
     * Looks the class up by name, so a missing API is reported as false instead of failing with an
     * exception.
     */
    private static boolean hasScheduler() {
        try {
            Class.forName("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    public void sendMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }
    
    /**
     * Falls back to a fixed prefix when called before the language manager exists.
     */
    public void sendWarning(String message) {
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.warning-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            Bukkit.getConsoleSender().sendMessage("§e[WARNING] " + message);
        }
    }
    
    public void sendError(String message) {
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.error-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            Bukkit.getConsoleSender().sendMessage("§c[ERROR] " + message);
        }
    }
    
    public static ContinuousKill getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    public DataManager getDataManager() {
        return dataManager;
    }
    
    /**
     * Looks up the Vault Economy provider on first use and caches it; while no provider is
     * registered it returns null and retries on every call. NoClassDefFoundError is caught, so the
     * method returns null when the Vault classes are not on the server.
     */
    public Economy getEconomy() {
        if (economy == null) {
            try {
                RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
                if (rsp != null) {
                    economy = rsp.getProvider();
                }
            } catch (NoClassDefFoundError e) {
            }
        }
        return economy;
    }
    
    public Metrics getMetrics() {
        return metrics;
    }
}
