package obk.obkich.guests.managers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import obk.obkich.guests.GuestsPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Converts MiniMessage strings from language files into Adventure Components
 * and delivers them to players / console.
 */
public class MessageManager {

    private final GuestsPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    private YamlConfiguration lang;

    public MessageManager(GuestsPlugin plugin) {
        this.plugin = plugin;
        // The language file loads during construction, so the plugin config must already be
        // readable.
        reload();
    }

    /**
     * Loads (or reloads) the language file specified in config.yml (lang: ru_ru / en_us).
     */
    public void reload() {
        // Lower-cased, so "EN_US" resolves to en_us.yml.
        String langCode = plugin.getConfig().getString("lang", "en_us").toLowerCase();
        File langFile = new File(plugin.getDataFolder(), "language/" + langCode + ".yml");

        // Bundled files are copied before the existence check, so a fresh data folder always has
        // en_us and ru_ru.
        saveDefaultLanguageFiles();

        // Only a missing file falls back. The log below still reports the requested code, not
        // en_us.
        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file '" + langCode + ".yml' not found. Falling back to en_us.");
            langFile = new File(plugin.getDataFolder(), "language/en_us.yml");
        }

        lang = YamlConfiguration.loadConfiguration(langFile);

        // Merge defaults from the jar so missing keys fall back to bundled values
        InputStream defStream = plugin.getResource("language/" + langCode + ".yml");
        // An unknown code takes its jar defaults from en_us, matching the file fallback above.
        if (defStream == null) {
            defStream = plugin.getResource("language/en_us.yml");
        }
        if (defStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
            lang.setDefaults(defaults);
        }

        plugin.getLogger().info("Loaded language: " + langCode);
    }

    /**
     * Copies bundled language files to the data folder if they don't already exist.
     */
    private void saveDefaultLanguageFiles() {
        File langDir = new File(plugin.getDataFolder(), "language");
        if (!langDir.exists()) langDir.mkdirs();

        for (String fileName : List.of("en_us.yml", "ru_ru.yml")) {
            File f = new File(langDir, fileName);
            if (!f.exists()) {
                // replace=false: existing files on disk, including edited ones, are never
                // overwritten.
                plugin.saveResource("language/" + fileName, false);
            }
        }
    }

    /**
     * Returns the raw MiniMessage string for the given key.
     * Logs a warning and returns a red "[missing key: ...]" marker if the key is missing,
     * so the plugin keeps running instead of crashing.
     */
    public String getRaw(String key) {
        // getString also consults the jar defaults set in reload, so the marker appears only when
        // neither has the key.
        String value = lang.getString(key);
        if (value == null) {
            plugin.getLogger().warning("Missing language key: " + key);
            // The marker is MiniMessage, so it renders red through parse like any other message.
            return "<red>[missing key: " + key + "]</red>";
        }
        return value;
    }

    /**
     * Parses a MiniMessage key with optional placeholders.
     *
     * @param key         Dot-separated key in the language file.
     * @param resolvers   Zero or more tag resolvers.
     * @return            Adventure Component ready to send.
     */
    public Component parse(String key, TagResolver... resolvers) {
        // The stored text is parsed as MiniMessage; resolvers fill its placeholders.
        return mm.deserialize(getRaw(key), resolvers);
    }

    /**
     * Parses an arbitrary MiniMessage string instead of looking up a key.
     *
     * @param miniMessage Raw MiniMessage string.
     * @param resolvers   Zero or more tag resolvers.
     * @return            Adventure Component ready to send.
     */
    public Component parseRaw(String miniMessage, TagResolver... resolvers) {
        // The caller's string is parsed as MiniMessage, so any tags in it take effect.
        return mm.deserialize(miniMessage, resolvers);
    }

    /**
     * Parses a MiniMessage key without placeholders.
     */
    public Component parse(String key) {
        return mm.deserialize(getRaw(key));
    }

    /**
     * Sends a translated message to a player.
     */
    public void send(Player player, String key, TagResolver... resolvers) {
        player.sendMessage(parse(key, resolvers));
    }

    /**
     * Sends a translated message to a player.
     */
    public void send(Player player, String key) {
        player.sendMessage(parse(key));
    }

    /**
     * Sends a translated message to any CommandSender (player or console).
     */
    public void sendToSender(CommandSender sender, String key, TagResolver... resolvers) {
        sender.sendMessage(parse(key, resolvers));
    }

    /**
     * Sends a translated message to any CommandSender (player or console).
     */
    public void sendToSender(CommandSender sender, String key) {
        sender.sendMessage(parse(key));
    }

    /**
     * Shows a title and subtitle to a player.
     */
    public void sendTitle(Player player, String titleKey, String subtitleKey, TagResolver... resolvers) {
        Component title = parse(titleKey, resolvers);
        // The same resolvers apply to the title and the subtitle.
        Component subtitle = parse(subtitleKey, resolvers);
        player.showTitle(Title.title(title, subtitle));
    }

    /**
     * Returns the parsed BossBar title component for the given key.
     */
    public Component bossBarTitle(String key, TagResolver... resolvers) {
        return parse(key, resolvers);
    }

    /**
     * Resolver helpers.
     */
    public static TagResolver player(String playerName) {
        // player, status and admin are inserted literally; only time (below) is parsed as
        // MiniMessage.
        return Placeholder.unparsed("player", playerName);
    }

    public static TagResolver time(String formattedTime) {
        return Placeholder.parsed("time", formattedTime);
    }

    public static TagResolver status(String statusStr) {
        return Placeholder.unparsed("status", statusStr);
    }

    public static TagResolver admin(String adminName) {
        return Placeholder.unparsed("admin", adminName);
    }

    public MiniMessage getMiniMessage() {
        return mm;
    }
}
