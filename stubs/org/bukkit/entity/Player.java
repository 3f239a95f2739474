/* Stand-in for Bukkit's Player: only the members that ContinuousKill and the stand-ins call. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends OfflinePlayer, CommandSender {

    @Override
    String getName();

    Player getKiller();

    World getWorld();

    @Deprecated
    ItemStack getItemInHand();
}
