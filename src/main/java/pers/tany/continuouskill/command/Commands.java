/*
 * Handles /ContinuousKill and its tab completion. help (or no argument) and unknown sub-commands
 * show the usage; check shows a player's streak from the data manager; reload and clear need the
 * admin permission. Every reply is a message of the language manager.
 */
package pers.tany.continuouskill.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pers.tany.continuouskill.ContinuousKill;
import pers.tany.continuouskill.config.DataManager;
import pers.tany.continuouskill.config.LanguageManager;

/**
 * One object serves as both executor and tab completer; it keeps only the plugin and fetches the
 * language and data managers on each call rather than storing them.
 */
public class Commands implements CommandExecutor, TabCompleter {

    private static final String ADMIN_PERMISSION = "continuouskill.admin";
    /**
     * These are offered for the first word in this order; help has no case of its own and reaches
     * the usage reply through the default branch.
     */
    private static final List<String> SUB_COMMANDS = Arrays.asList("help", "check", "clear", "reload");

    private final ContinuousKill plugin;

    public Commands(ContinuousKill plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager languageManager = plugin.getLanguageManager();
        DataManager dataManager = plugin.getDataManager();
        // With no argument the command counts as help. Only the sub-command is lower-cased, so
        // CHECK matches check while the player name in args[1] keeps its case.
        String subCommand = args.length == 0 ? "help" : args[0].toLowerCase();

        // The permission test runs before the switch, so a sender without continuouskill.admin
        // gets no-permission for reload or clear even when the player name is missing; help and
        // check need no permission.
        if ((subCommand.equals("reload") || subCommand.equals("clear")) && !sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(languageManager.getMessage("command.no-permission"));
            return true;
        }

        switch (subCommand) {
            case "reload": {
                // The plugin's config is re-read first, then the language, the config manager and
                // the stored data, so the reply reports the language now in use and the player
                // count after the data reload.
                plugin.reloadConfig();
                languageManager.loadLanguage();
                plugin.getConfigManager().loadConfig();
                dataManager.reloadData();
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("language", languageManager.getCurrentLanguage());
                placeholders.put("count", String.valueOf(dataManager.getCachedPlayerCount()));
                sender.sendMessage(languageManager.getMessage("command.reloaded", placeholders));
                return true;
            }
            case "check":
            case "clear": {
                // The usage key is command.check-usage or command.clear-usage.
                if (args.length < 2) {
                    sender.sendMessage(languageManager.getMessage("command." + subCommand + "-usage"));
                    return true;
                }
                String playerName = args[1];
                // An unknown name ends both check and clear with no-data, so clear only runs on a
                // player who has a record.
                if (!dataManager.hasPlayerData(playerName)) {
                    sender.sendMessage(languageManager.getMessage("command.no-data", "player", playerName));
                    return true;
                }
                if (subCommand.equals("clear")) {
                    dataManager.clearPlayerData(playerName);
                    // The removal is written to the data file at once instead of waiting for a
                    // later save.
                    dataManager.saveData();
                    sender.sendMessage(languageManager.getMessage("command.cleared", "player", playerName));
                    return true;
                }
                // Positive streaks count kills and negative ones deaths, shown without the sign.
                int streak = dataManager.getPlayerStreak(playerName);
                // A streak of 3 picks check-kill with streak 3, a streak of -2 picks check-death
                // with streak 2, and 0 picks check-none.
                String messageKey = streak > 0 ? "command.check-kill" : streak < 0 ? "command.check-death" : "command.check-none";
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("player", playerName);
                placeholders.put("streak", String.valueOf(Math.abs(streak)));
                sender.sendMessage(languageManager.getMessage(messageKey, placeholders));
                return true;
            }
            default:
                // help, no argument and any unrecognised word all end here with the same usage
                // message.
                sender.sendMessage(languageManager.getMessage("command.usage"));
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options;
        if (args.length == 1) {
            options = SUB_COMMANDS;
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("check") || args[0].equalsIgnoreCase("clear"))) {
            // Only players known to the data manager are offered, wrapped in a list that the
            // filter below can stream.
            options = new ArrayList<>(plugin.getDataManager().getAllPlayers());
        } else {
            // Other positions, and a second word after help or reload, get no suggestions.
            return Collections.emptyList();
        }
        // Matching ignores case, but suggestions keep their own: typing "a" after clear offers
        // Alice and Anna.
        String prefix = args[args.length - 1].toLowerCase();
        return options.stream().filter(option -> option.toLowerCase().startsWith(prefix)).collect(Collectors.toList());
    }
}
