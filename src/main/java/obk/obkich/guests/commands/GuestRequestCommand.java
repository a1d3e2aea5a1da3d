/*
 * Handles /guest request, which lets a player notify staff on Discord through a webhook, limited
 * by a per-player cooldown taken from config. Only players may run it. The subcommand, the feature
 * flag and the cooldown are checked in that order, then the timestamp is recorded and the webhook
 * call is handed to an async task using values copied beforehand.
 */
package obk.obkich.guests.commands;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.utils.WebhookUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GuestRequestCommand implements CommandExecutor, TabCompleter {

    private final GuestsPlugin plugin;

    // Per-player cooldown: UUID → timestamp of last request
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public GuestRequestCommand(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // No argument, or any first argument other than request (case-insensitive), shows usage;
        // arguments after request are ignored.
        if (args.length == 0 || !args[0].equalsIgnoreCase("request")) {
            player.sendMessage(plugin.getMessageManager().parse("commands.guest-usage"));
            return true;
        }

        // Feature disabled check
        if (!plugin.getConfig().getBoolean("request-command.enabled", true)) {
            plugin.getMessageManager().send(player, "commands.request-disabled");
            return true;
        }

        // Cooldown check
        long cooldownSeconds = plugin.getConfig().getLong("request-command.cooldown-seconds", 300);
        // Config is read on every call, so a reload changes the cooldown at once. Example: with a
        // cooldown of 300 and a last request 120.7 s ago, integer division gives an elapsed time
        // of 120, and the player is told 180 seconds remain. A player with no entry passes
        // straight through.
        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest != null) {
            long elapsedSeconds = (System.currentTimeMillis() - lastRequest) / 1000;
            if (elapsedSeconds < cooldownSeconds) {
                long remaining = cooldownSeconds - elapsedSeconds;
                plugin.getMessageManager().send(player, "commands.request-cooldown",
                        Placeholder.unparsed("time", String.valueOf(remaining)));
                return true;
            }
        }

        // Record cooldown
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());

        // Send Discord webhook (async — never blocks the server main thread)
        String webhookUrl = plugin.getConfig().getString("discord.webhook-url", "CHANGE_ME");
        // Config strings and the player name are copied into locals on the main thread, so the
        // async task reads no Bukkit state.
        String roleId     = plugin.getConfig().getString("discord.role-id", "");
        String userId     = plugin.getConfig().getString("discord.user-id", "");
        String message    = "";
        String playerName = player.getName();

        // The cooldown is already recorded and the confirmation below is sent without waiting for
        // this task, so a webhook that fails still starts the player's cooldown.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                WebhookUtil.sendRequest(webhookUrl, message, roleId, userId, playerName, plugin.getLogger())
        );

        plugin.getMessageManager().send(player, "commands.request-sent");
        plugin.getLogger().info("[Guests] " + player.getName() + " sent a Discord request.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggests request only while the typed prefix matches it; an empty first argument
        // matches, so request is offered right away.
        if (args.length == 1) return "request".startsWith(args[0].toLowerCase()) ? List.of("request") : List.of();
        return List.of();
    }
}
