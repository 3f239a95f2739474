/*
 * Chooses and loads the message file and also owns config file versioning. loadLanguage first
 * overwrites config.yml and every bundled language file when the major version differs, then
 * copies in any missing language file. It then resolves the Language setting, where 'default'
 * means the JVM locale, and loads lang/<code>.yml, falling back to en_us and finally to an empty
 * configuration. Keys absent from the chosen file are answered by the bundled en_us file set as
 * defaults, and getMessage turns any key that is still missing into a visible marker.
 */
package pers.tany.continuouskill.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.continuouskill.ContinuousKill;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 语言管理器
 */
public class LanguageManager {
    
    private final ContinuousKill plugin;
    private String currentLanguage;
    private FileConfiguration langConfig;
    /**
     * Used when the Language setting is absent, when detection finds no matching file, and when
     * the chosen file cannot be loaded.
     */
    private static final String DEFAULT_LANGUAGE = "en_us";

    /**
     * Codes copied from the jar as lang/<code>.yml when missing and on a major version change.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(
        "en_us", "zh_cn"
    );
    
    public LanguageManager(ContinuousKill plugin) {
        this.plugin = plugin;
    }
    
    /**
     * 加载语言文件
     */
    public void loadLanguage() {
        // 1. 处理配置文件版本
        handleConfigVersion();
        
        // 2. 确保所有语言文件存在
        ensureAllLanguageFiles();
        
        // 3. 处理 "default" 配置（自动检测系统语言）
        String configLang = plugin.getConfig().getString("Language", DEFAULT_LANGUAGE);
        
        // plugin.getConfig() is read only after handleConfigVersion, so the Language value comes
        // from config.yml as it stands after any overwrite. 'default' in any letter case triggers
        // detection; other values are only lowercased, so 'ZH_CN' loads zh_cn.
        if ("default".equalsIgnoreCase(configLang)) {
            currentLanguage = detectSystemLanguage();
            plugin.getServer().getConsoleSender().sendMessage(
                "§7[§bContinuousKill§7] §7Auto-detected system language: §b" + currentLanguage
            );
        } else {
            currentLanguage = configLang.toLowerCase();
        }
        
        // 4. 加载目标语言文件
        YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", currentLanguage);
        
        // 5. 加载失败时回退到默认语言
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[ContinuousKill] Failed to load language file '" + currentLanguage + "', using default"
            );
            currentLanguage = DEFAULT_LANGUAGE;
            targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
        }
        
        // 6. 默认语言也加载失败时使用空配置
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§c[ContinuousKill] Failed to load language file, using empty config"
            );
            // Returning here skips the en_us defaults below, so every later lookup reports a
            // missing message.
            langConfig = new YamlConfiguration();
            return;
        }
        
        // 7. 设置语言配置
        langConfig = targetLangConfig;
        
        // 8. 为语言配置设置 Default（确保缺少的消息能 fallback）
        try {
            // Defaults come from the en_us file inside the jar, not the copy in the data folder,
            // so edits to that copy never change the fallback text.
            InputStream defStream = plugin.getResource("lang/" + DEFAULT_LANGUAGE + ".yml");
            if (defStream != null) {
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)
                );
                langConfig.setDefaults(defConfig);  // Bukkit 会自动处理 fallback
                defStream.close();
            }
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[ContinuousKill] Failed to load default language fallback: " + e.getMessage()
            );
        }
    }
    
    /**
     * 确保所有支持的语言文件都存在
     */
    private void ensureAllLanguageFiles() {
        // 创建 lang 目录
        IConfig.createDir(plugin, "lang");
        
        // 复制所有语言文件
        List<String> createdFiles = new ArrayList<>();
        List<String> skippedFiles = new ArrayList<>();
        
        for (String langCode : SUPPORTED_LANGUAGES) {
            String fileName = langCode + ".yml";
            // Only files that do not exist are created, so edited language files survive restarts.
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
            
            if (!langFile.exists()) {
                boolean created = IConfig.createResource(plugin, "lang", fileName, false);
                if (created) {
                    createdFiles.add(fileName);
                } else {
                    skippedFiles.add(fileName);
                }
            }
        }
        
        // 只输出简洁日志
        if (!createdFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§a[ContinuousKill] Created language files: §b" + String.join(", ", createdFiles)
            );
        }
        
        if (!skippedFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[ContinuousKill] Skipped (not in jar): §7" + String.join(", ", skippedFiles)
            );
        }
    }
    
    /**
     * Tries lang/<language>_<country>.yml first, then the variants below in order, and accepts
     * only files that exist in the data folder. Example: locale en_AU finds no en_au.yml, then
     * tries en_en, en_cn and en_us, and returns en_us. A locale with no country produces a code
     * like 'en_' on the first try.
     */
    private String detectSystemLanguage() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage().toLowerCase();
        String country = systemLocale.getCountry().toLowerCase();
        String langCode = language + "_" + country;
        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
        
        if (langFile.exists()) {
            return langCode;
        }
        
        String[] commonVariants = {
            language + "_" + language,
            language + "_cn",
            language + "_us",
            language + "_gb"
        };
        
        for (String variant : commonVariants) {
            File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
            if (variantFile.exists()) {
                return variant;
            }
        }
        
        return DEFAULT_LANGUAGE;
    }
    
    /**
     * 处理配置文件版本比对
     */
    private void handleConfigVersion() {
        // Compares only the number before the first dot. Example: plugin 2.1.0 and ConfigVersion
        // 1.9 give 2 and 1, so config.yml and every supported language file are overwritten, while
        // 2.0 and 2.3 leave them alone.
        String pluginVersion = plugin.getDescription().getVersion();
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        
        boolean forceOverwrite = false;
        
        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            // A missing ConfigVersion becomes '' and then -1, which differs from any parsed plugin
            // major, so the files are overwritten.
            String configVersion = existingConfig.getString("ConfigVersion", "");
            
            int pluginMajor = extractMajorVersion(pluginVersion);
            int configMajor = extractMajorVersion(configVersion);
            
            if (pluginMajor != configMajor) {
                forceOverwrite = true;
                plugin.getServer().getConsoleSender().sendMessage(
                    "§e[ContinuousKill] Major version changed (" + configVersion + " → " + pluginVersion + "), overwriting config files"
                );
            }
        } else {
            // With no config.yml the same path runs, writing the config and every language file.
            forceOverwrite = true;
        }
        
        IConfig.createResource(plugin, "", "config.yml", forceOverwrite);
        
        if (forceOverwrite) {
            IConfig.createDir(plugin, "lang");
            for (String langCode : SUPPORTED_LANGUAGES) {
                IConfig.createResource(plugin, "lang", langCode + ".yml", true);
            }
            
            if (configFile.exists()) {
                plugin.getServer().getConsoleSender().sendMessage(
                    "§a[ContinuousKill] Config files updated to new version"
                );
            }
        }
    }
    
    /**
     * Returns -1 for null, empty or unparsable input. For example, '3.4.1' gives 3, while 'v3.4'
     * makes parseInt throw, is logged, and gives -1.
     */
    private int extractMajorVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }
        
        try {
            String[] parts = version.split("\\.");
            if (parts.length > 0) {
                return Integer.parseInt(parts[0].trim());
            }
        } catch (NumberFormatException e) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[ContinuousKill] Unable to parse version: " + version
            );
        }
        
        return -1;
    }
    
    /**
     * 获取消息
     */
    public String getMessage(String path) {
        // langConfig is null only before loadLanguage has run.
        if (langConfig == null) {
            return "§c[Language Error] " + path;
        }
        
        // getString also consults the en_us defaults set in loadLanguage before returning null.
        String message = langConfig.getString(path);
        // A missing key is logged on every lookup and returns a marker, so this method never
        // returns null.
        if (message == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[ContinuousKill] Missing message: §7" + path
            );
            return "§c[Missing: " + path + "]";
        }
        
        return message;
    }
    
    /**
     * Replaces every '{key}' occurrence for each map entry. For example, 'Streak: {count}' with
     * count=3 gives 'Streak: 3'. Placeholders with no matching entry stay as written.
     */
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                message = message.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        
        return message;
    }
    
    public String getMessage(String path, String key, String value) {
        return getMessage(path).replace("{" + key + "}", value);
    }
    
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    /**
     * 获取语言配置
     */
    public FileConfiguration getConfig() {
        return langConfig;
    }
}
