/*
 * Plugin entry point that builds one shared set of storage and manager objects, connects the
 * listeners, both commands and an optional PlaceholderAPI expansion to them, and exposes them
 * through getters and a static instance. Enabling loads the config and stored player data before
 * anything else is created, then starts the periodic tasks. One tick later it applies guest
 * restrictions to players who are already online. Disabling stops tasks, removes boss bars and
 * saves data, in that order, and reload() re-reads config, data and messages and restarts the
 * tasks.
 */
package obk.obkich.guests;

import obk.obkich.guests.commands.GuestRequestCommand;
import obk.obkich.guests.commands.GuestsCommand;
import obk.obkich.guests.listeners.AfkListener;
import obk.obkich.guests.listeners.GuestProtectionListener;
import obk.obkich.guests.listeners.PlayerJoinListener;
import obk.obkich.guests.listeners.PlayerQuitListener;
import obk.obkich.guests.managers.AfkManager;
import obk.obkich.guests.managers.BossBarManager;
import obk.obkich.guests.managers.GuestManager;
import obk.obkich.guests.managers.MessageManager;
import obk.obkich.guests.managers.PlayerManager;
import obk.obkich.guests.managers.TimerManager;
import obk.obkich.guests.placeholders.GuestsPlaceholderExpansion;
import obk.obkich.guests.storage.PlayerStorage;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class GuestsPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static GuestsPlugin instance;

    private PlayerStorage playerStorage;
    private MessageManager messageManager;
    private BossBarManager bossBarManager;
    private PlayerManager playerManager;
    private GuestManager guestManager;
    private AfkManager afkManager;
    private TimerManager timerManager;

    @Override
    public void onEnable() {
        // Assigned before any manager or listener is built, so code they run can already reach the
        // plugin through getInstance.
        instance = this;

        // Load config.yml
        saveDefaultConfig();

        // Init managers
        playerStorage = new PlayerStorage(this);
        // Data is loaded before any manager is constructed, so the managers and the delayed
        // online-player pass below have stored records available.
        playerStorage.load();

        messageManager = new MessageManager(this);
        bossBarManager = new BossBarManager(this);
        playerManager  = new PlayerManager(this);
        guestManager   = new GuestManager(this);
        afkManager     = new AfkManager(this);
        timerManager   = new TimerManager(this);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        getServer().getPluginManager().registerEvents(new GuestProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new AfkListener(this), this);

        // Register /guests command
        GuestsCommand guestsCmd = new GuestsCommand(this);
        PluginCommand guestsCmdObj = getCommand("guests");
        // getCommand returns null when the name is not declared for this plugin; registration is
        // then skipped instead of throwing.
        if (guestsCmdObj != null) {
            guestsCmdObj.setExecutor(guestsCmd);
            guestsCmdObj.setTabCompleter(guestsCmd);
        }

        // Register /guest command
        GuestRequestCommand requestCmd = new GuestRequestCommand(this);
        PluginCommand guestCmdObj = getCommand("guest");
        if (guestCmdObj != null) {
            guestCmdObj.setExecutor(requestCmd);
            guestCmdObj.setTabCompleter(requestCmd);
        }

        // Hook into PlaceholderAPI if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is constructed and registered only when PlaceholderAPI is present.
            new GuestsPlaceholderExpansion(this).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        // Start periodic tasks
        timerManager.startTasks();

        // Apply restrictions to already-online guests (e.g. after a reload)
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Runs one tick (1L) after enable, so it reaches players who stayed online through a
            // reload; each guest gets restrictions reapplied and its activity recorded as of now.
            Bukkit.getOnlinePlayers().forEach(player -> {
                if (playerManager.isGuest(player.getUniqueId())) {
                    guestManager.applyGuestRestrictions(player);
                    afkManager.recordActivity(player.getUniqueId());
                }
            });
        }, 1L);

        getLogger().info("Guests v" + getDescription().getVersion() + " enabled.");
    }

    /**
     * Each field is null-checked because onEnable may have failed before assigning it, which would
     * otherwise turn shutdown into a NullPointerException.
     */
    @Override
    public void onDisable() {
        // Stop tasks first so they don't fire during teardown
        if (timerManager != null) timerManager.stopTasks();

        // Remove all boss bars
        if (bossBarManager != null) bossBarManager.removeAll();

        // Save all data
        if (playerStorage != null) playerStorage.saveAll();

        getLogger().info("Guests disabled — all data saved.");
    }

    /**
     * Called by /guests reload. The config is reloaded first so that storage, messages and the
     * restarted tasks read the new values, and tasks are stopped before being started again.
     * Unlike the enable pass, this also refreshes each online guest's boss bar but does not record
     * AFK activity.
     */
    public void reload() {
        reloadConfig();
        playerStorage.load();
        messageManager.reload();
        timerManager.stopTasks();
        timerManager.startTasks();

        // Re-apply restrictions and boss bars for all online guests
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (playerManager.isGuest(player.getUniqueId())) {
                guestManager.applyGuestRestrictions(player);
                bossBarManager.createOrUpdateBossBar(player);
            }
        });

        getLogger().info("Guests reloaded.");
    }

    public static GuestsPlugin getInstance() { return instance; }

    /**
     * Each getter returns the instance created in onEnable and is null if called before it.
     */
    public PlayerStorage getPlayerStorage() { return playerStorage; }
    public MessageManager getMessageManager() { return messageManager; }
    public BossBarManager getBossBarManager()  { return bossBarManager; }
    public PlayerManager getPlayerManager()    { return playerManager; }
    public GuestManager getGuestManager()      { return guestManager; }
    public AfkManager getAfkManager()          { return afkManager; }
    public TimerManager getTimerManager()      { return timerManager; }
}
