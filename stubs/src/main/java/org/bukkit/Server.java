// Stand-in for Paper's org.bukkit.Server, and the host around the plug-in, which the console and
// the tests share: it loads plugin.yml from the class path, enables the plug-in, lets players join
// and leave, runs their commands and advances the ticks.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    /** Host: the console, which keeps what it receives. */
    public final ConsoleCommandSender console = new ConsoleCommandSender();

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> joined = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<BossBar> bossBars = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File dataFolder;
    private JavaPlugin plugin;

    /** Host: a server whose plug-in keeps its files in dataFolder. */
    public Server(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    // ─── Host ───

    /** Host: loads plugin.yml, creates the main class and enables it; PlaceholderAPI is present. */
    public void start() {
        Bukkit.setServer(this);
        pluginManager.addPlugin("PlaceholderAPI", new Plugin() { });
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, dataFolder, commands);
            pluginManager.addPlugin(description.getName(), plugin);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in", e);
        }
        plugin.onEnable();
    }

    /** Host: disables the plug-in. */
    public void stop() {
        plugin.onDisable();
    }

    /** Host: the player logs in; a refusal is printed and keeps the player out. */
    public Player join(String name) {
        Player player = joined.getOrDefault(name.toLowerCase(), new Player(name));
        if (player.isOnline()) return player;
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            player.sendMessage("refused: " + plain(login.getKickMessage()));
            return player;
        }
        joined.put(name.toLowerCase(), player);
        online.put(player.getUniqueId(), player);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Host: the player leaves (or is kicked). */
    public void quit(Player player) {
        if (!player.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Host: a player that has joined, online or not, or null. */
    public Player player(String name) {
        return joined.get(name.toLowerCase());
    }

    /** Host: makes the name an operator, with every permission. */
    public void op(String name) {
        ops.add(name.toLowerCase());
    }

    /** Host: whether the name is an operator. */
    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Host: the boss bar that the player sees, or null. */
    public BossBar bossBar(Player player) {
        return bossBars.stream().filter(bar -> bar.visible && bar.players.contains(player)).findFirst().orElse(null);
    }

    /** Host: runs a command line such as "/guests list guests" for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host: the completions of the last word of a command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host: advances the server by that many ticks (20 a second). */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Host: a legacy string as plain text. */
    public static String plain(String legacy) {
        return PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(legacy));
    }

    // ─── Called by the plug-in ───

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return player(name);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    public int broadcast(Component message) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    public Logger getLogger() {
        return Logger.getLogger("Server");
    }
}
