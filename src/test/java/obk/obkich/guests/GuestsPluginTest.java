package obk.obkich.guests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;

import obk.obkich.guests.utils.TimeUtil;
import obk.obkich.guests.utils.WebhookUtil;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WebhookStandIn;

/**
 * One test a job of the plug-in, run in the stand-in server, then the rules the jobs rest on.
 */
class GuestsPluginTest {

    @TempDir
    Path dir;

    private Server server;
    private GuestsPlugin plugin;
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override public void publish(LogRecord log) { logs.add(log.getMessage()); }
        @Override public void flush() { }
        @Override public void close() { }
    };

    @BeforeEach
    void start() {
        Logger.getLogger("Guests").addHandler(logHandler);
        server = new Server(dir.toFile());
        server.start();
        plugin = GuestsPlugin.getInstance();
    }

    @AfterEach
    void stop() {
        server.stop();
        Logger.getLogger("Guests").removeHandler(logHandler);
    }

    // ─── Helpers ───

    private void restartWithPlayerList(String playerList) throws IOException {
        stop();
        Files.writeString(dir.resolve("playerlist.yml"), playerList);
        start();
    }

    private Player join(String name) {
        Player player = server.join(name);
        server.tick(1);
        return player;
    }

    private List<String> console(String line) {
        server.console.received.clear();
        server.dispatch(server.console, line);
        return server.console.received;
    }

    private String playerList() throws IOException {
        return Files.readString(dir.resolve("playerlist.yml"));
    }

    private boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    // ─── Jobs ───

    @Test
    void startWritesFilesAndStopSavesAndRemovesBars() throws IOException {
        for (String file : List.of("config.yml", "language/en_us.yml", "language/ru_ru.yml", "playerlist.yml")) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        Player steve = join("Steve");
        BossBar bar = server.bossBar(steve);
        server.tick(40);
        server.stop();
        assertFalse(bar.visible);
        assertTrue(playerList().contains("remaining-time: 3598"));
    }

    @Test
    void newcomerBecomesGuestWithBarAndWelcome() throws IOException {
        Player steve = join("Steve");
        assertTrue(playerList().contains("Steve:") && playerList().contains("status: guest")
                && playerList().contains("remaining-time: 3600"));
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        assertEquals("Guest time left: 1h 0m 0s", Server.plain(server.bossBar(steve).title));
        assertEquals(List.of("title: Welcome, Steve! / You are a guest"), steve.received.subList(0, 1));
        assertTrue(steve.received.get(1).startsWith("Welcome to the server, Steve!\n"));
        assertTrue(steve.received.get(2).contains("discord.gg"));
    }

    @Test
    void knownPlayerIsUnrestrictedAndOldUuidMoves() throws IOException {
        Player steve = join("Steve");
        server.quit(steve);
        console("/guests add player Steve");
        join("Steve");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertNull(server.bossBar(steve));

        UUID old = UUID.randomUUID();
        restartWithPlayerList("players:\n  Bob:\n    uuid: " + old + "\n    status: guest\n    remaining-time: 50\n");
        Player bob = join("Bob");
        assertFalse(plugin.getPlayerStorage().contains(old));
        assertEquals(50, plugin.getPlayerManager().getRemainingTime(bob.getUniqueId()));
        assertTrue(plugin.getPlayerManager().isGuest(bob.getUniqueId()));
    }

    @Test
    void guestWithNoTimeLeftIsRefusedAtLogin() throws IOException {
        restartWithPlayerList("players:\n  Zed:\n    uuid: " + UUID.randomUUID() + "\n    status: guest\n    remaining-time: 0\n");
        Player zed = join("Zed");
        assertFalse(zed.isOnline());
        assertEquals("refused: Your guest time is over.\nAsk an admin on our Discord to be approved.",
                zed.received.get(0));
    }

    @Test
    void countdownFillsBarAndKicksAtZero() {
        plugin.getConfig().set("guest-time-limit.seconds", 10L);
        Player steve = join("Steve");
        BossBar bar = server.bossBar(steve);
        server.tick(20);
        assertEquals("Guest time left: 9s", Server.plain(bar.title));
        assertEquals(0.9, bar.progress, 1e-9);
        assertEquals(BarColor.GREEN, bar.color);
        server.tick(100);
        assertEquals(BarColor.YELLOW, bar.color);
        server.tick(60);
        assertEquals(BarColor.RED, bar.color);
        server.tick(40);
        assertFalse(steve.isOnline());
        assertTrue(steve.received.contains("kicked: Your guest time is over.\nAsk an admin on our Discord to be approved."));
    }

    @Test
    void guestIsRemindedEveryInterval() {
        plugin.getConfig().set("repeat-message.interval-seconds", 3L);
        Player steve = join("Steve");
        server.tick(60);
        List<String> reminders = steve.received.stream().filter(m -> m.startsWith("You are a guest.")).toList();
        assertEquals(List.of("You are a guest. Time left: 59m 57s. Use /guest request to ask for approval."), reminders);
    }

    @Test
    void idleGuestIsKickedButActiveOnesStay() throws InterruptedException {
        plugin.getConfig().set("afk-kick.enabled", true);
        plugin.getConfig().set("afk-kick.timeout-seconds", 1L);
        Player idle = join("Idle");
        Player mover = join("Mover");
        Player talker = join("Talker");
        Thread.sleep(700);
        server.getPluginManager().callEvent(new PlayerMoveEvent(mover));
        server.getPluginManager().callEvent(new AsyncChatEvent(talker));
        Thread.sleep(500);
        server.tick(20);
        assertFalse(idle.isOnline());
        assertTrue(idle.received.contains("kicked: You were kicked for being AFK."));
        assertTrue(mover.isOnline() && talker.isOnline());
    }

    @Test
    void leavingRemovesBarForgetsActivityAndSaves() throws IOException {
        Player steve = join("Steve");
        BossBar bar = server.bossBar(steve);
        server.tick(1200);
        assertTrue(playerList().contains("remaining-time: 3540"));
        server.tick(20);
        plugin.getConfig().set("afk-kick.enabled", true);
        plugin.getConfig().set("afk-kick.timeout-seconds", 0L);
        assertTrue(plugin.getAfkManager().isAfk(steve.getUniqueId()));
        server.quit(steve);
        assertFalse(bar.visible || bar.players.contains(steve));
        assertFalse(plugin.getAfkManager().isAfk(steve.getUniqueId()));
        assertTrue(playerList().contains("remaining-time: 3539"));
    }

    @Test
    void guestCannotChangeTheWorldButPlayerCan() {
        Player guest = join("Guest");
        console("/guests add player Member");
        Player member = join("Member");
        for (Player p : List.of(guest, member)) {
            boolean isGuest = p == guest;
            assertEquals(isGuest, cancelled(new BlockBreakEvent(p)));
            assertEquals(isGuest, cancelled(new BlockPlaceEvent(p)));
            assertEquals(isGuest, cancelled(new PlayerInteractEvent(p)));
            assertEquals(isGuest, cancelled(new EntityDamageByEntityEvent(p)));
        }
    }

    @Test
    void helpPermissionAndUnknownSubcommand() {
        assertEquals(7, console("/guests").size());
        assertEquals("Guests commands:", console("/guests help").get(0));
        assertEquals(List.of("Unknown subcommand. Try /guests help."), console("/guests fly"));
        Player steve = join("Steve");
        server.dispatch(steve, "/guests help");
        assertEquals("You don't have permission to do that.", steve.received.get(steve.received.size() - 1));
    }

    @Test
    void addPlayerPromotesOnlineGuest() throws IOException {
        assertEquals(List.of("Alex is now a player."), console("/guests add player Alex"));
        assertTrue(playerList().contains("status: player"));
        Player steve = join("Steve");
        Player other = join("Other");
        List<String> out = console("/guests add player Steve");
        assertEquals(List.of("Steve is now a player.", "Steve was approved as a player by CONSOLE. Welcome!"), out);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertNull(server.bossBar(steve));
        assertTrue(other.received.contains("Steve was approved as a player by CONSOLE. Welcome!"));
        assertEquals(List.of("Steve is already a player."), console("/guests add player Steve"));
        String usage = "Usage: /guests add <player|guest> <name>";
        assertEquals(List.of(usage), console("/guests add player"));
        assertEquals(List.of(usage), console("/guests add admin Steve"));
    }

    @Test
    void addGuestDemotesOnlinePlayer() throws IOException {
        assertEquals(List.of("Bob is now a guest."), console("/guests add guest Bob"));
        assertTrue(playerList().contains("Bob:") && playerList().contains("status: guest"));
        console("/guests add player Steve");
        Player steve = join("Steve");
        plugin.getConfig().set("guest-time-limit.seconds", 100L);
        assertEquals(List.of("Steve is now a guest."), console("/guests add guest Steve"));
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        assertEquals("Guest time left: 1m 40s", Server.plain(server.bossBar(steve).title));
        assertEquals(List.of("Steve is already a guest."), console("/guests add guest Steve"));
    }

    @Test
    void listShowsSortedNamesAndTimes() {
        assertEquals(List.of("Players:", "Nobody."), console("/guests list players"));
        console("/guests add guest Zoe");
        console("/guests add guest Amy");
        assertEquals(List.of("Guests:", "- Amy (1h 0m 0s left)", "- Zoe (1h 0m 0s left)"), console("/guests list guests"));
        plugin.getConfig().set("guest-time-limit.enabled", false);
        console("/guests add guest Max");
        assertEquals("- Max (∞ left)", console("/guests list guests").get(2));
        assertEquals(List.of("Usage: /guests list <players|guests>"), console("/guests list all"));
    }

    @Test
    void infoShowsStatusTimeAndUuid() {
        Player steve = join("Steve");
        assertEquals(List.of("Info on Steve:", "Status: Guest", "Time left: 1h 0m 0s", "UUID: " + steve.getUniqueId()),
                console("/guests info steve"));
        plugin.getConfig().set("guest-time-limit.enabled", false);
        console("/guests add guest Max");
        assertEquals("Time left: no limit", console("/guests info Max").get(2));
        assertEquals(List.of("Nobody is not in the player list."), console("/guests info Nobody"));
    }

    @Test
    void reloadReadsConfigAndReappliesGuestMode() throws IOException {
        Player steve = join("Steve");
        Path config = dir.resolve("config.yml");
        Files.writeString(config, Files.readString(config).replace("guest-gamemode: ADVENTURE", "guest-gamemode: SPECTATOR"));
        assertEquals(List.of("Guests reloaded."), console("/guests reload"));
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        assertTrue(server.bossBar(steve).visible);
        server.tick(20);
        assertEquals("Guest time left: 59m 59s", Server.plain(server.bossBar(steve).title));
    }

    @Test
    void tabCompletion() {
        console("/guests add guest Bob");
        Player steve = join("Steve");
        assertEquals(List.of("help", "add", "list", "info", "reload"), server.tabComplete(server.console, "/guests "));
        assertEquals(List.of("player", "guest"), server.tabComplete(server.console, "/guests add "));
        assertEquals(List.of("players"), server.tabComplete(server.console, "/guests list p"));
        assertEquals(List.of("Steve"), server.tabComplete(server.console, "/guests info s"));
        assertEquals(2, server.tabComplete(server.console, "/guests add player ").size());
        assertEquals(List.of(), server.tabComplete(steve, "/guests "));
        assertEquals(List.of("request"), server.tabComplete(steve, "/guest "));
    }

    @Test
    void requestPostsToWebhookWithCooldown() throws Exception {
        WebhookStandIn webhook = new WebhookStandIn(0);
        try {
            plugin.getConfig().set("discord.webhook-url", webhook.url());
            plugin.getConfig().set("discord.role-id", "111");
            plugin.getConfig().set("discord.user-id", "222");
            Player steve = join("Steve");
            server.dispatch(steve, "/guest request");
            assertEquals("Your request was sent to the admins.", steve.received.get(steve.received.size() - 1));
            server.dispatch(steve, "/guest request");
            assertEquals("You have asked already. Try again in 300 s.", steve.received.get(steve.received.size() - 1));
            for (int i = 0; i < 100 && webhook.bodies.isEmpty(); i++) Thread.sleep(50);
            Thread.sleep(100);
            assertEquals(List.of("{\"content\":\"<@&111> <@222> Guest Steve asks to be approved as a player.\"}"),
                    webhook.bodies);
        } finally {
            webhook.stop();
        }
    }

    @Test
    void placeholders() {
        Player steve = join("Steve");
        assertEquals("Guest 1h 0m 0s %guests_other%",
                PlaceholderAPI.setPlaceholders(steve, "%guests_status% %guests_time_left% %guests_other%"));
        console("/guests add player Steve");
        assertEquals("Player ∞", PlaceholderAPI.setPlaceholders(steve, "%guests_status% %guests_time_left%"));
    }

    @Test
    void russianLanguageAndFallBack() throws IOException {
        Path config = dir.resolve("config.yml");
        String original = Files.readString(config);
        Files.writeString(config, original.replace("lang: en_us", "lang: ru_ru"));
        assertEquals(List.of("Guests перезагружен."), console("/guests reload"));
        assertEquals("Гость", PlaceholderAPI.setPlaceholders(join("Steve"), "%guests_status%"));

        Files.writeString(config, original.replace("lang: en_us", "lang: xx_xx"));
        assertEquals(List.of("Guests reloaded."), console("/guests reload"));
        assertTrue(logs.contains("Language file 'xx_xx.yml' not found. Falling back to en_us."));
    }

    // ─── Rules ───

    @Test
    void requestRefusals() {
        assertEquals(List.of("This command can only be used by players."), console("/guest request"));
        Player steve = join("Steve");
        server.dispatch(steve, "/guest help");
        assertEquals("Usage: /guest request", steve.received.get(steve.received.size() - 1));
        plugin.getConfig().set("request-command.enabled", false);
        server.dispatch(steve, "/guest request");
        assertEquals("Requests are turned off on this server.", steve.received.get(steve.received.size() - 1));
    }

    @Test
    void webhookNotSentWhenUnsetOrUnreachable() throws IOException, InterruptedException {
        server.dispatch(join("Steve"), "/guest request");
        String unset = "[Guests] discord.webhook-url is not set in config.yml; the request of Steve was not sent.";
        for (int i = 0; i < 100 && !logs.contains(unset); i++) Thread.sleep(50);
        assertTrue(logs.contains(unset));
        Logger logger = Logger.getLogger("Guests");
        WebhookStandIn closed = new WebhookStandIn(0);
        closed.stop();
        WebhookUtil.sendRequest(closed.url(), "", "", "", "Steve", logger);
        assertTrue(logs.get(logs.size() - 1).startsWith("[Guests] Could not send the request of Steve"));
    }

    @Test
    void noCountdownWithoutTimeLimit() {
        plugin.getConfig().set("guest-time-limit.enabled", false);
        Player steve = join("Steve");
        server.tick(100);
        assertEquals(-1, plugin.getPlayerManager().getRemainingTime(steve.getUniqueId()));
        assertEquals("Guest: no time limit ∞", Server.plain(server.bossBar(steve).title));
        assertTrue(steve.isOnline());
    }

    @Test
    void timeIsFormattedFromTheLargestUnit() {
        assertEquals("45s", TimeUtil.formatSeconds(45));
        assertEquals("2m 5s", TimeUtil.formatSeconds(125));
        assertEquals("1h 0m 0s", TimeUtil.formatSeconds(3600));
        assertEquals("1d 1h 1m 1s", TimeUtil.formatSeconds(90061));
    }
}
