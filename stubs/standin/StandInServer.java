/*
 * Stand-in Minecraft server: a console program that loads the plug-in named by plugin.yml from its
 * own class path, with plugins/<name> under the run folder as its data folder, enables it, and
 * then reads one line at a time:
 *   join <player> [world], quit <player>
 *   kill <killer> <victim> [item]   a player death event; the death message is printed
 *   chat <player> <message>         a chat event; the formatted line is printed
 *   money <player> [amount]         shows, or sets, the balance
 *   as <player> <command line>      a command run by that player (not op)
 *   tab <command line>              the console's tab completions for the line
 *   stop                            disables the plug-in and ends, as does the end of input
 * Any other line is a console command. Sync tasks run after each line, async ones on a thread.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ConsoleCommandSender {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final File folder;
    private final Economy economy;
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Queue<Runnable> syncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService asyncTasks = Executors.newSingleThreadExecutor();
    private final AtomicInteger taskIds = new AtomicInteger();

    public StandInServer(File folder, boolean withEconomy, PrintStream out) {
        this.folder = folder;
        this.economy = withEconomy ? new MemoryEconomy() : null;
        this.out = out;
    }

    /**
     * Arguments: an optional run folder (default: the current one), and "no-economy" to start
     * without an economy.
     */
    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        boolean withEconomy = !options.remove("no-economy");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new StandInServer(new File(options.isEmpty() ? "." : options.get(0)), withEconomy, out)
            .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public void run(BufferedReader in) throws Exception {
        Bukkit.setServer(this);
        // The plug-in runs from its unshaded classes here, where bStats' relocation check can't pass.
        System.setProperty("bstats.relocatecheck", "false");
        File plugins = new File(folder, "plugins");
        File metricsConfig = new File(plugins, "bStats/config.yml");
        metricsConfig.getParentFile().mkdirs();
        Files.writeString(metricsConfig.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\n");

        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(plugins, description.getName()));
        // Bukkit also registers each command's aliases from plugin.yml; here only the command's
        // own name is entered, lower-cased.
        description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, plugin)));
        plugin.setEnabled(true);
        runSyncTasks();

        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                try {
                    handle(line);
                } catch (RuntimeException e) {
                    out.println("Error in '" + line + "': " + e);
                }
                runSyncTasks();
            }
        }
        disablePlugin(plugin);
        asyncTasks.shutdown();
        asyncTasks.awaitTermination(10, TimeUnit.SECONDS);
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            // No join or quit event is fired here, unlike Bukkit, which fires PlayerJoinEvent and
            // PlayerQuitEvent to listeners.
            case "join" -> players.put(words[1], new StandInPlayer(words[1], words.length > 2 ? words[2] : "world"));
            case "quit" -> players.remove(words[1]);
            case "kill" -> {
                String[] names = line.trim().split(" +");
                StandInPlayer killer = player(names[1]);
                StandInPlayer victim = player(names[2]);
                killer.hand = new ItemStack(names.length > 3 ? names[3] : "air", 1);
                victim.killer = killer;
                PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.name + " was slain by " + killer.name);
                callEvent(event);
                if (event.getDeathMessage() != null) {
                    broadcastMessage(event.getDeathMessage());
                }
            }
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), words.length > 2 ? words[2] : "");
                // The event is called on the main thread here, while Bukkit fires it for a
                // player's chat off the main thread.
                callEvent(event);
                out.println(strip(String.format(event.getFormat(), words[1], event.getMessage())));
            }
            case "money" -> {
                StandInPlayer player = player(words[1]);
                if (economy == null) {
                    out.println("No economy");
                    return;
                }
                if (words.length > 2) {
                    economy.withdrawPlayer(player, economy.getBalance(player));
                    economy.depositPlayer(player, Double.parseDouble(words[2]));
                }
                out.println(player.name + " has " + economy.getBalance(player));
            }
            case "as" -> dispatch(player(words[1]), words[2], false);
            case "tab" -> dispatch(this, line.stripLeading().substring("tab ".length()), true);
            default -> dispatch(this, line.trim(), false);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine, boolean tab) {
        String[] words = commandLine.split(" ", tab ? -1 : 0);
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = commands.get(label.toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else if (tab) {
            sender.sendMessage(String.valueOf(command.tabComplete(sender, label, args)));
        } else {
            command.execute(sender, label, args);
        }
    }

    private void callEvent(Object event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    out.println("Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                    cause.printStackTrace(out);
                }
            }
        }
    }

    private void runSyncTasks() {
        for (Runnable task; (task = syncTasks.poll()) != null; ) {
            task.run();
        }
    }

    private static String strip(String text) {
        return text.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found here; Bukkit also registers a
        // listener's own non-public handlers and checks that the parameter is an event type.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        // Bukkit also cancels the plugin's scheduled tasks and drops its registered services on
        // disable; here only its event handlers are removed.
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class && economy != null ? new RegisteredServiceProvider<>((T) economy) : null;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored, so a disabled plugin can still queue tasks, which Bukkit
        // refuses.
        syncTasks.add(task);
        int id = taskIds.incrementAndGet();
        return () -> id;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // One worker thread runs async tasks in turn here, whereas Bukkit runs them on a pool,
        // possibly side by side.
        asyncTasks.execute(task);
        int id = taskIds.incrementAndGet();
        return () -> id;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public int broadcastMessage(String message) {
        // The message is printed once, and no player is sent a copy, yet the player count is still
        // returned; Bukkit returns how many received it.
        out.println(strip(message));
        return players.size();
    }

    @Override
    public void sendMessage(String message) {
        out.println(strip(message));
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    private class StandInPlayer implements Player {

        private final String name;
        private final World world;
        private Player killer;
        private ItemStack hand = new ItemStack("air", 1);

        StandInPlayer(String name, String worldName) {
            this.name = name;
            this.world = () -> worldName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Player getKiller() {
            return killer;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public ItemStack getItemInHand() {
            return hand;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[to " + name + "] " + strip(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission check fails for players here, while in Bukkit a player holds each
            // permission whose default is true.
            return false;
        }
    }
}
