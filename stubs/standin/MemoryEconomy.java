/* Stand-in economy for Vault's Economy: balances kept in memory by player name, starting at 0. */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return change(player, -amount, amount < 0 || amount > getBalance(player));
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, amount, amount < 0);
    }

    private EconomyResponse change(OfflinePlayer player, double delta, boolean refused) {
        if (refused) {
            return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Amount refused");
        }
        double balance = balances.merge(player.getName(), delta, Double::sum);
        return new EconomyResponse(Math.abs(delta), balance, ResponseType.SUCCESS, null);
    }
}
