/* Stand-in for the API library's IItem: a held item's emptiness, display name and NBT text. */
package pers.tany.yukinoaapi.interfacepart.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class IItem {

    private IItem() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isEmptyHand(Player player) {
        ItemStack item = player.getItemInHand();
        return item == null || item.getType().equals("air");
    }

    /**
     * "diamond_sword" gives "Diamond Sword".
     */
    public static String getName(ItemStack item) {
        return Arrays.stream(item.getType().split("_"))
            .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
            .collect(Collectors.joining(" "));
    }

    public static String getItemNBT(ItemStack item) {
        return "{id:\"minecraft:" + item.getType() + "\",Count:" + item.getAmount() + "b}";
    }
}
