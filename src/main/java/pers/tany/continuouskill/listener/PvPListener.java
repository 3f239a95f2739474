/*
 * Keeps a signed streak per player name, where positive counts kills in a row and negative counts
 * deaths in a row. When a player kills another player, the death handler can swap the death
 * message for a custom broadcast, then updates both counters and broadcasts the matching streak or
 * streak-ended message. It can also move money from victim to killer, and it saves the data
 * asynchronously. The chat handler reads the same counters through the data manager and puts a
 * title in front of the chat format. Money rules come from the config manager, and the language
 * manager supplies all text.
 */
package pers.tany.continuouskill.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pers.tany.continuouskill.ContinuousKill;
import pers.tany.continuouskill.config.DataManager;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.jsonText.IBungee;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class PvPListener implements Listener {

    private final ContinuousKill plugin;
    private final DataManager dataManager;
    /**
     * One Random is shared by every listener instance and used only to roll rob amounts.
     */
    private static final Random RANDOM = new Random();

    public PvPListener(ContinuousKill plugin) {
        this.plugin = plugin;
        this.dataManager = plugin.getDataManager();
    }

    // 监听玩家死亡事件
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // 检查死亡原因，若不为被玩家杀死则取消
        if (!(event.getEntity().getKiller() instanceof Player)) return;

        // 获取击杀者与受害者的玩家对象
        Player killer = event.getEntity().getKiller();
        Player victim = event.getEntity();
        String killerName = killer.getName();
        String victimName = victim.getName();

        // 处理死亡消息
        if (plugin.getConfigManager().isCustomKillMessage()) {
            // A null death message hides the default broadcast, so only the custom kill message is
            // shown.
            event.setDeathMessage(null); // 取消死亡消息
            sendCustomKillMessage(killer, victim);
        }

        // 确保双方都有数据
        dataManager.initPlayerData(victimName);
        // The streak reads below come after this call, so both names are set up before any counter
        // is read or written.
        dataManager.initPlayerData(killerName);

        // 获取双方当前的连杀状态
        int oldVictimStreak = dataManager.getPlayerStreak(victimName);
        // A kill always flips a sign. A killer at -4 or 0 goes to 1, and a killer at 2 goes to 3.
        // A victim at 5 or 0 goes to -1, and a victim at -2 goes to -3.
        int oldKillerStreak = dataManager.getPlayerStreak(killerName);

        //  处理受害者状态
        if (oldVictimStreak > 0) {
            // 如果之前在连杀，现在变为连死 -1
            dataManager.setPlayerStreak(victimName, -1);
        } else {
            // 如果之前也在连死，继续累加
            dataManager.setPlayerStreak(victimName, oldVictimStreak - 1);
        }

        // 处理击杀者状态
        if (oldKillerStreak < 0) {
            // 如果之前在连死，现在开始连杀 +1
            dataManager.setPlayerStreak(killerName, 1);
        } else {
            // 如果之前在连杀，继续累加
            dataManager.setPlayerStreak(killerName, oldKillerStreak + 1);
        }

        // 获取更新后的状态
        int newVictimStreak = dataManager.getPlayerStreak(victimName);
        // For each player only one notice is sent. If the killer's old death streak was -3 or
        // lower and the ended notice is enabled, it replaces the kill streak notice. In the same
        // way, a victim whose old kill streak was 3 or more gets the ended notice instead of the
        // death streak notice.
        int newKillerStreak = dataManager.getPlayerStreak(killerName);

        // 处理连状态变化提示
        if (oldKillerStreak <= -3 && plugin.getConfigManager().isShowDeathEnded()) {
            // 连死结束提示（原连死状态终结）
            sendStreakEndedMessage(killerName, victimName, oldKillerStreak, true);
        } else if (newKillerStreak > 0 && plugin.getConfigManager().isShowKillStreak()) {
            // 连杀提示
            sendKillStreakMessage(killerName, newKillerStreak);
        }

        // 处理死亡连状态变化提示
        if (oldVictimStreak >= 3 && plugin.getConfigManager().isShowKillEnded()) {
            // 连杀结束提示（原连杀状态终结）
            sendStreakEndedMessage(killerName, victimName, oldVictimStreak, false);
        } else if (newVictimStreak < 0 && plugin.getConfigManager().isShowDeathStreak()) {
            // 连死提示
            sendDeathStreakMessage(victimName, newVictimStreak);
        }

        // 处理金钱掠夺
        if (plugin.getConfigManager().isEnableMoneyRob()) {
            // This runs after the counters change, so the rob helpers see the killer at 1 or more
            // and the victim at -1 or less.
            handleMoneyRob(killer, victim);
        }

        // 保存数据
        IScheduler.runAsync(plugin, () -> dataManager.saveData());
    }

    // 发送自定义击杀消息
    private void sendCustomKillMessage(Player killer, Player victim) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("killer", killer.getName());
        placeholders.put("victim", victim.getName());

        // With an empty hand, a plain broadcast is sent. Otherwise the weapon text is loaded
        // first, and its {weapon} token is passed along with the held item's name and NBT.
        if (IItem.isEmptyHand(killer)) {
            // 赤手空拳击杀
            Bukkit.broadcastMessage(plugin.getLanguageManager().getMessage("kill.bare-hand", placeholders));
        } else {
            // 使用武器击杀（支持悬浮显示完整NBT物品）
            String message = plugin.getLanguageManager().getMessage("kill.with-weapon", placeholders);
            IBungee.sendPartItemNBTMessage(null, message, "{weapon}", IItem.getName(killer.getItemInHand()), IItem.getItemNBT(killer.getItemInHand()));
        }
    }

    // 发送连杀消息
    private void sendKillStreakMessage(String killerName, int streak) {
        // Kill streaks are positive, so the value picks its tier directly.
        String messageKey = getStreakMessageKey(streak, true);
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", killerName);
        placeholders.put("streak", String.valueOf(streak));

        Bukkit.broadcastMessage(plugin.getLanguageManager().getMessage(messageKey, placeholders));
    }

    // 发送连死消息
    private void sendDeathStreakMessage(String victimName, int streak) {
        // Death streaks are stored as negatives. Math.abs turns -4 into 4 for both the key,
        // streak.death.4, and the placeholder.
        String messageKey = getStreakMessageKey(Math.abs(streak), false);
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", victimName);
        placeholders.put("streak", String.valueOf(Math.abs(streak)));

        Bukkit.broadcastMessage(plugin.getLanguageManager().getMessage(messageKey, placeholders));
    }

    // 发送连状态结束消息
    private void sendStreakEndedMessage(String killerName, String victimName, int oldStreak, boolean isDeathStreakEnded) {
        // The true flag is passed when the killer's old death streak ends and selects the
        // ended.death-streak prefix. False means the victim's kill streak ended.
        int absStreak = Math.abs(oldStreak);
        String messageKey;

        if (isDeathStreakEnded) {
            // 连死状态被终结
            messageKey = getStreakEndedMessageKey(absStreak, true);
        } else {
            // 连杀状态被终结
            messageKey = getStreakEndedMessageKey(absStreak, false);
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("killer", killerName);
        placeholders.put("victim", victimName);
        placeholders.put("streak", String.valueOf(absStreak));

        Bukkit.broadcastMessage(plugin.getLanguageManager().getMessage(messageKey, placeholders));
    }

    // 获取连杀/连死消息键
    private String getStreakMessageKey(int streak, boolean isKill) {
        // Tiers stop at 9, so a streak of 12 gives streak.kill.9. Any value below 2, including 0,
        // gives tier 1.
        String prefix = isKill ? "streak.kill." : "streak.death.";

        if (streak >= 9) return prefix + "9";
        if (streak >= 8) return prefix + "8";
        if (streak >= 7) return prefix + "7";
        if (streak >= 6) return prefix + "6";
        if (streak >= 5) return prefix + "5";
        if (streak >= 4) return prefix + "4";
        if (streak >= 3) return prefix + "3";
        if (streak >= 2) return prefix + "2";
        return prefix + "1"; // streak == 1 或其他情况
    }

    // 获取连状态结束消息键
    private String getStreakEndedMessageKey(int streak, boolean isDeathStreakEnded) {
        // Callers only reach this with an absolute streak of 3 or more, so 3 is the lowest tier. A
        // streak of 15 maps to tier 9.
        String prefix = isDeathStreakEnded ? "ended.death-streak." : "ended.kill-streak.";

        if (streak >= 9) return prefix + "9";
        if (streak >= 8) return prefix + "8";
        if (streak >= 7) return prefix + "7";
        if (streak >= 6) return prefix + "6";
        if (streak >= 5) return prefix + "5";
        if (streak >= 4) return prefix + "4";

        return prefix + "3"; // 默认最小级别
    }

    // 金钱掠夺
    private void handleMoneyRob(Player killer, Player victim) {
        // Without an economy, an error is reported and no money moves. The streak changes made
        // before this still stand and are still saved.
        Economy economy = plugin.getEconomy();
        if (economy == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.economy-not-loaded"));
            return;
        }

        // 检查世界黑名单
        List<String> blacklistWorlds = plugin.getConfigManager().getBlacklistWorlds();
        // If either player's world matches a listed name, ignoring case, the rob is skipped
        // without any message.
        for (String world : blacklistWorlds) {
            if (killer.getWorld().getName().equalsIgnoreCase(world) ||
                    victim.getWorld().getName().equalsIgnoreCase(world)) {
                return;
            }
        }

        // 计算掠夺金额
        int robAmount = calculateRobAmount(killer, victim);

        // 检查受害者最小余额
        double victimBalance = economy.getBalance(victim);
        int minimumBalance = calculateMinimumBalance(victim);

        // If the victim is below the protected minimum, both players are told that amount and
        // nothing is transferred.
        if (victimBalance < minimumBalance) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("amount", String.valueOf(minimumBalance));
            victim.sendMessage(plugin.getLanguageManager().getMessage("rob.victim-insufficient", placeholders));
            killer.sendMessage(plugin.getLanguageManager().getMessage("rob.killer-insufficient", placeholders));
            return;
        }

        // 确保不超过受害者余额
        if (robAmount > victimBalance) {
            // The cast drops the fraction. A rob of 50 against a balance of 37.8 becomes 37.
            robAmount = (int) victimBalance;
        }

        // 执行转账
        economy.depositPlayer(killer, robAmount);
        // The killer is credited and then the victim is debited the same amount.
        economy.withdrawPlayer(victim, robAmount);

        // 发送消息
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", killer.getName());
        placeholders.put("amount", String.valueOf(robAmount));
        victim.sendMessage(plugin.getLanguageManager().getMessage("rob.victim-message", placeholders));

        // The same map is reused. Only "player" is overwritten with the victim's name, and
        // "amount" keeps the robbed value.
        placeholders.put("player", victim.getName());
        killer.sendMessage(plugin.getLanguageManager().getMessage("rob.killer-message", placeholders));
    }

    // 计算掠夺金额
    private int calculateRobAmount(Player killer, Player victim) {
        int min = plugin.getConfigManager().getMinMoneyRob();
        int max = plugin.getConfigManager().getMaxMoneyRob();
        // Picks a whole number from min to max, both included. With min 10 and max 50, nextInt(41)
        // gives 10 to 50. The config must keep max at or above min, because nextInt throws when
        // its bound is not positive.
        int baseAmount = min + RANDOM.nextInt(max - min + 1);

        // 连杀奖励
        if (plugin.getConfigManager().isKillStreakBonus()) {
            int killerStreak = dataManager.getPlayerStreak(killer.getName());
            if (killerStreak > 0) {
                // The bonus replaces the base roll with a range from min to max times the streak.
                // With min 10, max 50 and streak 3, nextInt(151) gives 10 to 160. On this path the
                // killer's streak is already at least 1.
                int bonus = max * killerStreak;
                baseAmount = min + RANDOM.nextInt(bonus + 1);
            }
        }

        return baseAmount;
    }

    // 计算最小余额保护
    private int calculateMinimumBalance(Player victim) {
        int baseMinimum = plugin.getConfigManager().getMinimumBalance();

        // 连死保护
        if (plugin.getConfigManager().isDeathStreakProtection()) {
            // The victim's streak is already negative here. With a base of 100 and a streak of -3,
            // the minimum is 300, and on the victim's first death after a kill streak it stays at
            // 100.
            int deathStreak = Math.abs(dataManager.getPlayerStreak(victim.getName()));
            return baseMinimum * deathStreak;
        }

        return baseMinimum;
    }

    // 监听聊天设置前缀
    @EventHandler(priority = EventPriority.LOWEST) // 最低优先级，让其他插件有机会修改
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        // With chat formatting off, the event's format is left untouched.
        if (!plugin.getConfigManager().isEnableChatFormat()) return;
        Player player = event.getPlayer();
        String playerName = player.getName();
        int streak = dataManager.getPlayerStreak(playerName);

        // 确定要添加的称号
        String killTitle = "";
        String deathTitle = "";

        // Only one title can apply because of the streak's sign. A streak of 0 gets neither title.
        if (streak > 0) {
            // 连杀称号
            killTitle = getChatTitle(plugin.getConfigManager().getKillTitleFormats(), streak);
        }
        if (streak < 0) {
            // 连死称号
            deathTitle = getChatTitle(plugin.getConfigManager().getDeathTitleFormats(), streak);
        }

        // 获取当前聊天格式
        String format = event.getFormat();

        // 构建新格式：称号 + 原格式
        String finalTitle = deathTitle + killTitle;
        // The title goes before the existing format. Then every {streak} in the whole string,
        // including any in the old format, becomes the absolute streak, so -4 shows as 4.
        event.setFormat((finalTitle + format).replace("{streak}", String.valueOf(Math.abs(streak))));
    }

    // 获取聊天称号
    private String getChatTitle(List<String> titleFormats, int streak) {
        // 解析称号列表
        List<Integer> thresholds = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        for (String format : titleFormats) {
            // Each entry is read as threshold:title, split at the first colon so the title may
            // contain colons. Entries with no colon are skipped silently, and entries with a
            // non-numeric threshold are skipped with a warning.
            String[] parts = format.split(":", 2);
            if (parts.length == 2) {
                try {
                    thresholds.add(Integer.parseInt(parts[0]));
                    titles.add(parts[1]);
                } catch (NumberFormatException e) {
                    plugin.sendWarning("Invalid chat title format: " + format);
                }
            }
        }

        // 查找最高匹配的称号
        for (int i = thresholds.size() - 1; i >= 0; i--) {
            // The list is scanned from its last entry backwards and returns the first threshold
            // the absolute streak reaches, so entries are expected in ascending order. With 3:A,
            // 5:B, 10:C and streak 7, C fails and B is returned.
            if (Math.abs(streak) >= Math.abs(thresholds.get(i))) {
                return titles.get(i);
            }
        }

        // If no threshold is reached, the empty string is returned, so no title is added.
        return "";
    }
}
