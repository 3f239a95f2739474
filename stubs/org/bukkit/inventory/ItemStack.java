/*
 * Stand-in for Bukkit's ItemStack. The stand-in has no Material list, so the type is kept as the
 * item's id, such as "diamond_sword"; "air" is an empty hand.
 */
package org.bukkit.inventory;

public class ItemStack {

    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
