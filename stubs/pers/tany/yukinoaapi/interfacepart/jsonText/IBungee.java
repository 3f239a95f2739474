/*
 * Stand-in for the API library's IBungee. A chat hover can't be shown in a console, so the item
 * name takes the part's place as "[name](hover: nbt)".
 */
package pers.tany.yukinoaapi.interfacepart.jsonText;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class IBungee {

    private IBungee() {
    }

    /**
     * Sends the message to the player, or to every online player when the player is null.
     */
    public static void sendPartItemNBTMessage(Player player, String message, String part, String name, String nbt) {
        String text = message.replace(part, "[" + name + "](hover: " + nbt + ")");
        Collection<? extends Player> targets = player == null ? Bukkit.getOnlinePlayers() : Collections.singleton(player);
        for (Player target : targets) {
            target.sendMessage(text);
        }
    }
}
