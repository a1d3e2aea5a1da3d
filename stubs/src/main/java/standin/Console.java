// The stand-in server's console: starts the webhook stand-in (-Dwebhook.port, 8765 by default)
// and the server with the plug-in in plugins/Guests, then runs one line of standard input a tick,
// 20 ticks a second, until "stop" or the end of input. README.md lists the verbs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        WebhookStandIn webhook = new WebhookStandIn(Integer.getInteger("webhook.port", 8765));
        System.out.println("Discord webhook stand-in at " + webhook.url());
        Server server = new Server(new File("plugins/Guests"));
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line.stripLeading());
            } catch (IOException e) {
                System.out.println("Cannot read standard input: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long waitTicks = 0;
        while (true) {
            String line = waitTicks > 0 ? null : lines.poll();
            if (line != null && line.strip().equals("stop")) break;
            waitTicks = Math.max(0, waitTicks - 1);
            if (line != null && !line.isBlank()) {
                try {
                    waitTicks = run(server, line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
            server.tick(1);
            // Each tick sleeps a fixed 50 ms after its work, so ticks run slower than 20 a second
            // when work takes time; a Paper server shortens its wait to keep pace.
            Thread.sleep(50);
        }
        server.stop();
        webhook.stop();
    }

    /** Runs one console line; returns how many ticks to run before the next. */
    private static long run(Server server, String line) {
        if (line.startsWith("/")) {
            server.dispatch(server.console, line);
            return 0;
        }
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(online(server, words[1]));
            case "op" -> server.op(words[1]);
            case "as" -> server.dispatch(online(server, words[1]), words[2]);
            case "tab" -> System.out.println("completions: " + server.tabComplete(
                    words[1].equalsIgnoreCase("console") ? server.console : online(server, words[1]), words[2]));
            case "chat" -> {
                System.out.println("<" + words[1] + "> " + words[2]);
                // The chat event here carries no message and is fired on the ticking thread,
                // whereas Paper's AsyncChatEvent holds the message and is fired off the main
                // thread.
                server.getPluginManager().callEvent(new AsyncChatEvent(online(server, words[1])));
            }
            case "move" -> server.getPluginManager().callEvent(new PlayerMoveEvent(online(server, words[1])));
            case "act" -> {
                Player player = online(server, words[1]);
                Event event = switch (words[2]) {
                    // These events are built from the player alone; in Bukkit they also carry the
                    // block, locations or damager.
                    case "break" -> new BlockBreakEvent(player);
                    case "place" -> new BlockPlaceEvent(player);
                    case "use" -> new PlayerInteractEvent(player);
                    default -> throw new IllegalArgumentException("act NAME break|place|use");
                };
                server.getPluginManager().callEvent(event);
                // Event here has isCancelled, which in Bukkit only Cancellable events provide.
                System.out.println(line + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "hit" -> {
                Event event = new EntityDamageByEntityEvent(online(server, words[1]));
                server.getPluginManager().callEvent(event);
                System.out.println(line + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "look" -> look(server, words[1]);
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(server.player(words[1]), words[2]));
            case "wait" -> {
                return Long.parseLong(words[1]) * 20;
            }
            default -> System.out.println("Unknown line: " + line);
        }
        return 0;
    }

    private static Player online(Server server, String name) {
        Player player = server.player(name);
        if (player == null || !player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static void look(Server server, String name) {
        Player player = server.player(name);
        if (player == null) {
            System.out.println(name + " has never joined");
            return;
        }
        BossBar bar = server.bossBar(player);
        System.out.println(player.getName() + ": " + (player.isOnline() ? "online" : "offline") + ", "
                + player.getGameMode() + ", " + (bar == null ? "no boss bar"
                : "boss bar \"" + Server.plain(bar.title) + "\" " + String.format("%.2f", bar.progress) + " " + bar.color));
    }
}
