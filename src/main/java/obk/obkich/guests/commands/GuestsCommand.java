/*
 * Admin command /guests, which registers a name as player or guest or switches its role, lists
 * stored entries of either role, shows one entry's details and reloads the plugin. Every path,
 * help and tab completion included, first requires the guests.admin permission. onCommand
 * dispatches on the lowercased first argument to one handler per subcommand. Handlers change data
 * only through the plugin's storage and player manager and send all text through message keys,
 * with usage strings filled into one shared usage message. Every branch returns true, so Bukkit
 * never prints the command's own usage line.
 */
package obk.obkich.guests.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.models.PlayerData;
import obk.obkich.guests.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GuestsCommand implements CommandExecutor, TabCompleter {

    /**
     * The single permission node is checked in both onCommand and onTabComplete, so senders
     * without it get the no-permission message and no suggestions.
     */
    private static final String PERM = "guests.admin";

    private final GuestsPlugin plugin;

    public GuestsCommand(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(PERM)) {
            sender.sendMessage(plugin.getMessageManager().parse("commands.no-permission"));
            return true;
        }

        // Help is tested before the switch because it has no handler of its own.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match case-insensitively; anything else yields the unknown-subcommand
        // message.
        return switch (args[0].toLowerCase()) {
            case "add"    -> handleAdd(sender, args);
            case "list"   -> handleList(sender, args);
            case "info"   -> handleInfo(sender, args);
            case "reload" -> handleReload(sender);
            default -> {
                sender.sendMessage(plugin.getMessageManager().parse("commands.unknown-subcommand"));
                yield true;
            }
        };
    }

    // ─── /guests add ──────────────────────────────────────────────────────────

    private boolean handleAdd(CommandSender sender, String[] args) {
        // Both a role and a name are required; the role is matched case-insensitively, but the
        // name is passed on exactly as typed.
        if (args.length < 3) {
            sendUsage(sender, "/guests add <player|guest> <name>");
            return true;
        }

        String type       = args[1].toLowerCase();
        String targetName = args[2];

        if (!type.equals("player") && !type.equals("guest")) {
            sendUsage(sender, "/guests add <player|guest> <name>");
            return true;
        }

        // Check if the player is already in storage
        Optional<PlayerData> existing = plugin.getPlayerStorage().getByName(targetName);

        // Example: /guests add player Steve, with Steve stored as a guest, passes the first check
        // and skips the new-entry branch, so approveAsPlayer runs. Only if it returns true does
        // the admin get a confirmation and the server a broadcast naming both the player and the
        // admin.
        if (type.equals("player")) {
            if (existing.isPresent() && existing.get().isPlayer()) {
                send(sender, "commands.already-player", Placeholder.unparsed("player", targetName));
                return true;
            }

            if (existing.isEmpty()) {
                // Brand new — register as player without them joining
                plugin.getPlayerManager().registerOfflinePlayer(targetName);
                send(sender, "commands.add-player-success", Placeholder.unparsed("player", targetName));
                plugin.getLogger().info("[Guests] Player " + targetName + " added as PLAYER by " + sender.getName());
            } else {
                // Already exists as guest — promote them
                boolean ok = plugin.getPlayerManager().approveAsPlayer(targetName, sender.getName());
                // A false result ends the command without any message.
                if (ok) {
                    send(sender, "commands.add-player-success", Placeholder.unparsed("player", targetName));
                    TagResolver resolver = TagResolver.resolver(
                            Placeholder.unparsed("player", targetName),
                            Placeholder.unparsed("admin",   sender.getName()));
                    Bukkit.broadcast(plugin.getMessageManager().parse("broadcast.player-approved", resolver));
                }
            }

        } else { // guest
            // Mirrors the player branch: a name that is already a guest stops here, a new name is
            // stored as an offline guest, and a stored player is demoted. Unlike promotion,
            // demotion sends no broadcast.
            if (existing.isPresent() && existing.get().isGuest()) {
                send(sender, "commands.already-guest", Placeholder.unparsed("player", targetName));
                return true;
            }

            if (existing.isEmpty()) {
                plugin.getPlayerManager().registerOfflineGuest(targetName);
                send(sender, "commands.add-guest-success", Placeholder.unparsed("player", targetName));
            } else {
                // Was allowed to play, demote back to guest
                boolean ok = plugin.getPlayerManager().demoteToGuest(targetName);
                if (ok) send(sender, "commands.add-guest-success", Placeholder.unparsed("player", targetName));
            }
        }
        return true;
    }

    // ─── /guests list ─────────────────────────────────────────────────────────

    private boolean handleList(CommandSender sender, String[] args) {
        // The header is sent before the empty check, so an empty list shows the header followed by
        // the list-empty line.
        if (args.length < 2) {
            sendUsage(sender, "/guests list <players|guests>");
            return true;
        }

        String type = args[1].toLowerCase();

        if (type.equals("players")) {
            List<PlayerData> players = plugin.getPlayerStorage().getPlayers();
            sender.sendMessage(plugin.getMessageManager().parse("commands.list-players-header"));
            if (players.isEmpty()) {
                sender.sendMessage(plugin.getMessageManager().parse("commands.list-empty"));
            } else {
                for (PlayerData d : players) {
                    sender.sendMessage(plugin.getMessageManager().parse("commands.list-entry-player",
                            Placeholder.unparsed("player", d.getName())));
                }
            }

        } else if (type.equals("guests")) {
            List<PlayerData> guests = plugin.getPlayerStorage().getGuests();
            sender.sendMessage(plugin.getMessageManager().parse("commands.list-guests-header"));
            if (guests.isEmpty()) {
                sender.sendMessage(plugin.getMessageManager().parse("commands.list-empty"));
            } else {
                for (PlayerData d : guests) {
                    // A negative remaining time marks a guest without a limit and shows ∞;
                    // otherwise TimeUtil formats the seconds. The value goes in as a parsed
                    // placeholder, so any MiniMessage tags in it are rendered.
                    String time = d.getRemainingTimeSeconds() < 0
                            ? "∞"
                            : TimeUtil.formatSeconds(d.getRemainingTimeSeconds());
                    sender.sendMessage(plugin.getMessageManager().parse("commands.list-entry-guest",
                            Placeholder.unparsed("player", d.getName()),
                            Placeholder.parsed("time", time)));
                }
            }

        } else {
            // Any other word, including the singular forms player and guest, falls back to usage.
            sendUsage(sender, "/guests list <players|guests>");
        }
        return true;
    }

    // ─── /guests info ─────────────────────────────────────────────────────────

    private boolean handleInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendUsage(sender, "/guests info <name>");
            return true;
        }

        String targetName = args[1];
        Optional<PlayerData> opt = plugin.getPlayerStorage().getByName(targetName);

        if (opt.isEmpty()) {
            send(sender, "commands.player-not-found", Placeholder.unparsed("player", targetName));
            return true;
        }

        PlayerData data = opt.get();
        // The raw label is turned into a component and then into plain text, and that text is
        // inserted unparsed, so only the info-status template decides its styling.
        String statusLabel = data.isGuest()
                ? plugin.getMessageManager().getRaw("status.guest")
                : plugin.getMessageManager().getRaw("status.player");
        // Strip MiniMessage formatting tags for clean placeholder value
        String statusClean = PlainTextComponentSerializer.plainText()
                .serialize(plugin.getMessageManager().parseRaw(statusLabel));

        // Computed for every entry but shown only for guests; a negative value uses the
        // info-no-limit text instead of a formatted duration.
        String timeStr = data.getRemainingTimeSeconds() < 0
                ? plugin.getMessageManager().getRaw("commands.info-no-limit")
                : TimeUtil.formatSeconds(data.getRemainingTimeSeconds());

        sender.sendMessage(plugin.getMessageManager().parse("commands.info-header",
                Placeholder.unparsed("player", data.getName())));
        sender.sendMessage(plugin.getMessageManager().parse("commands.info-status",
                Placeholder.unparsed("status", statusClean)));

        // Players skip the time line, while the UUID line below is sent for both roles.
        if (data.isGuest()) {
            // Parse time as MiniMessage tag to display it properly
            sender.sendMessage(plugin.getMessageManager().parse("commands.info-time",
                    Placeholder.parsed("time", timeStr)));
        }

        sender.sendMessage(plugin.getMessageManager().parse("commands.info-uuid",
                Placeholder.unparsed("uuid", data.getUuid().toString())));
        return true;
    }

    // ─── /guests reload ───────────────────────────────────────────────────────

    private boolean handleReload(CommandSender sender) {
        // The whole plugin reload runs on the calling thread before the confirmation, so the
        // success message appears only after config, data and tasks have been refreshed.
        plugin.reload();
        sender.sendMessage(plugin.getMessageManager().parse("commands.reload-success"));
        return true;
    }

    // ─── Help ─────────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-header"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-add-player"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-add-guest"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-list-players"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-list-guests"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-info"));
        sender.sendMessage(plugin.getMessageManager().parse("commands.help-reload"));
    }

    // ─── Tab Completion ───────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Senders without permission get no suggestions at any position.
        if (!sender.hasPermission(PERM)) return List.of();

        // Suggestions depend on position: first the subcommand, then a role, a list type or a name
        // for info, then a name as the third argument of add.
        if (args.length == 1) {
            return filterStartsWith(args[0], "help", "add", "list", "info", "reload");
        }

        if (args.length == 2) {
            return switch (args[0].toLowerCase()) {
                case "add"  -> filterStartsWith(args[1], "player", "guest");
                case "list" -> filterStartsWith(args[1], "players", "guests");
                case "info" -> getPlayerNames(args[1]);
                default     -> List.of();
            };
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("add")) {
            // Tab-complete names for /guests add <type> <name>
            return getPlayerNames(args[2]);
        }

        return List.of();
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private void send(CommandSender sender, String key, TagResolver... resolvers) {
        // Resolves a message key, with placeholder resolvers, and sends the result to the sender;
        // the overload below does the same without resolvers.
        sender.sendMessage(plugin.getMessageManager().parse(key, resolvers));
    }

    private void send(CommandSender sender, String key) {
        sender.sendMessage(plugin.getMessageManager().parse(key));
    }

    /**
     * The usage text is inserted unparsed, so its angle brackets such as <name> are shown as
     * written instead of being read as MiniMessage tags.
     */
    private void sendUsage(CommandSender sender, String usage) {
        sender.sendMessage(plugin.getMessageManager().parse("commands.usage",
                Placeholder.unparsed("usage", usage)));
    }

    private Player asPlayer(CommandSender sender) {
        return sender instanceof Player p ? p : null;
    }

    /**
     * Options are compared with the lowercased input, so they must be written in lowercase.
     * Example: input Li yields [list], and empty input yields every option in the given order.
     */
    private List<String> filterStartsWith(String input, String... options) {
        String lower = input.toLowerCase();
        return Arrays.stream(options)
                .filter(o -> o.startsWith(lower))
                .collect(Collectors.toList());
    }

    /**
     * Stored names come first, then online names not already present. The duplicate check is an
     * exact, case-sensitive match, while the prefix filter ignores case. Example: input st, with
     * Steve stored and Steve and Stella online, gives [Steve, Stella].
     */
    private List<String> getPlayerNames(String input) {
        String lower = input.toLowerCase();
        List<String> names = new ArrayList<>();
        // Tab-complete from stored players
        plugin.getPlayerStorage().getAll().stream()
                .map(PlayerData::getName)
                .filter(n -> n.toLowerCase().startsWith(lower))
                .forEach(names::add);
        // Also include online players (in case someone just joined)
        Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(lower))
                .filter(n -> !names.contains(n))
                .forEach(names::add);
        return names;
    }
}
