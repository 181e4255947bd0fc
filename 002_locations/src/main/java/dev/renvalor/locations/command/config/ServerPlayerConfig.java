/*
 * Brigadier handlers for a player's own config: list, get, set, and tab completion of names and
 * values. Each command finds the executing player, loads ServerConfig and that player's Player
 * record from the server, and hands ConfigService a request. The request carries callbacks that
 * send feedback, build display rows or apply a new value. Rows pair the player's override with the
 * world default from serverConfig.defaults. A set writes into the Player record; numeric
 * properties also add or refresh the player's entry in ServerConfig.players and save both files.
 * Nothing is cached, so each command reads the current saved data.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.network.ServerMigrationHints;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class ServerPlayerConfig {
  private ServerPlayerConfig() {}

  /**
   * The context wrappers turn a CommandSyntaxException into a "requires player" failure and return
   * 0 as the command result.
   */
  public static int list(CommandContext<CommandSourceStack> context) {
    try {
      return list(context.getSource());
    } catch (CommandSyntaxException exception) {
      // The player argument is null because no player could be resolved.
      context.getSource().sendFailure(Format.commandError(context.getSource().getServer(), (ServerPlayer) null, "locations.config.requires_player"));
      return 0;
    }
  }

  public static int list(CommandSourceStack source) throws CommandSyntaxException {
    ServerPlayer player = source.getPlayerOrException();
    return listForPlayer(source, player);
  }

  /**
   * Takes the player explicitly, so data comes from that player and feedback goes to source.
   */
  public static int listForPlayer(CommandSourceStack source, ServerPlayer player) {
    MinecraftServer server = PlayerUtil.serverOf(player);
    UUID uuid = player.getUUID();
    ServerConfig serverConfig = ServerConfig.load(server);
    Player playerData = Player.load(server, uuid);
    PropertyPresenter.Colors colors = playerColors(playerData, serverConfig);
    // Heading color is the player's headingColor if set, otherwise the world default.
    ChatFormatting headingFormatting = Format.resolveColor(EffectiveConfig.colorOrDefault(
        playerData.headingColor,
        serverConfig.defaults.headingColor
    ));

    // The heading and body are suppliers, so they are built only when ConfigService calls them;
    // sendSuccess with false keeps feedback from being broadcast to operators.
    return ConfigService.list(new ConfigService.ListRequest(
        () -> Format.heading(Format.commandFeedback(server, player, "locations.config.heading.player"), headingFormatting),
        () -> ConfigListPresenter.build(
            ConfigListLayout.Scope.PLAYER_SERVER,
            colors,
            key -> buildRow(key, key, serverConfig, playerData, colors)
        ),
        component -> source.sendSuccess(() -> component, false)
    ));
  }

  public static int get(CommandContext<CommandSourceStack> context) {
    try {
      String shortProperty = StringArgumentType.getString(context, "prop");
      return get(context.getSource(), shortProperty);
    } catch (CommandSyntaxException exception) {
      context.getSource().sendFailure(Format.commandError(context.getSource().getServer(), (ServerPlayer) null, "locations.config.requires_player"));
      return 0;
    }
  }

  public static int get(CommandSourceStack source, String shortProperty) throws CommandSyntaxException {
    ServerPlayer player = source.getPlayerOrException();
    return getForPlayer(source, player, shortProperty);
  }

  public static int getForPlayer(CommandSourceStack source, ServerPlayer player, String shortProperty) {
    MinecraftServer server = PlayerUtil.serverOf(player);
    UUID uuid = player.getUUID();
    ServerConfig serverConfig = ServerConfig.load(server);
    Player playerData = Player.load(server, uuid);
    PropertyPresenter.Colors colors = playerColors(playerData, serverConfig);

    // ConfigService gets the short property and calls back with both names, so get rows use the
    // short name as typed.
    return ConfigService.get(new ConfigService.GetRequest(
        shortProperty,
        component -> source.sendSuccess(() -> component, false),
        source::sendFailure,
        (shortProp, fullProp) -> buildRow(shortProp, fullProp, serverConfig, playerData, colors),
        server,
        player
    ));
  }

  public static int set(CommandContext<CommandSourceStack> context) {
    try {
      String shortProperty = StringArgumentType.getString(context, "prop");
      String value = StringArgumentType.getString(context, "value");
      return set(context.getSource(), shortProperty, value);
    } catch (CommandSyntaxException exception) {
      context.getSource().sendFailure(Format.commandError(context.getSource().getServer(), (ServerPlayer) null, "locations.config.requires_player"));
      return 0;
    }
  }

  public static int set(CommandSourceStack source, String shortProperty, String value) throws CommandSyntaxException {
    ServerPlayer player = source.getPlayerOrException();
    return setForPlayer(source, player, shortProperty, value);
  }

  public static int setForPlayer(CommandSourceStack source, ServerPlayer player, String shortProperty, String value) {
    MinecraftServer server = PlayerUtil.serverOf(player);
    UUID uuid = player.getUUID();
    ServerConfig serverConfig = ServerConfig.load(server);
    Player playerData = Player.load(server, uuid);

    // The success-color supplier reads playerData when it is called, so if it runs after
    // applyValue it shows a newly set successColor.
    return ConfigService.set(new ConfigService.SetRequest(
        "player",
        shortProperty,
        value,
        supplier -> source.sendSuccess(supplier, false),
        source::sendFailure,
        (fullProperty, newValue) -> applyValue(server, serverConfig, uuid, player, playerData, fullProperty, newValue),
        () -> Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.successColor, serverConfig.defaults.successColor)),
        server
    ));
  }

  public static CompletableFuture<Suggestions> suggestNames(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    PlayerConfigKeys.suggestNames(builder);
    return builder.buildFuture();
  }

  public static CompletableFuture<Suggestions> suggestValues(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    // Catches all exceptions, including the IllegalArgumentException from getString when "prop"
    // has not been parsed yet, and still returns the builder's current suggestions.
    try {
      String shortProperty = StringArgumentType.getString(context, "prop");
      PlayerConfigKeys.suggestValues(shortProperty, builder);
    } catch (Exception ignored) {
      // Command syntax can be incomplete or malformed while suggestions are requested.
    }
    return builder.buildFuture();
  }

  /**
   * Each of the four colors is the player's value if present, otherwise the matching world
   * default.
   */
  private static PropertyPresenter.Colors playerColors(Player playerData, ServerConfig serverConfig) {
    return PropertyPresenter.Colors.of(
        EffectiveConfig.colorOrDefault(playerData.textColor, serverConfig.defaults.textColor),
        EffectiveConfig.colorOrDefault(playerData.accentColor, serverConfig.defaults.accentColor),
        EffectiveConfig.colorOrDefault(playerData.successColor, serverConfig.defaults.successColor),
        EffectiveConfig.colorOrDefault(playerData.failureColor, serverConfig.defaults.failureColor)
    );
  }

  private static Component buildRow(String shortProp,
                                    String fullProp,
                                    ServerConfig serverConfig,
                                    Player playerData,
                                    PropertyPresenter.Colors colors) {
    // Direct player keys come first, then numeric keys, and every other key is shown as an
    // override with a world fallback.
    if (ConfigListLayout.isDirectPlayerKey(fullProp)) {
      return PropertyPresenter.row(shortProp, directPlayerValue(fullProp, playerData), colors);
    }
    if (ConfigListLayout.isNumericKey(fullProp)) {
      return buildNumericRow(fullProp, serverConfig, playerData, colors);
    }
    return PropertyPresenter.rowInherited(shortProp, getPlayerOverride(fullProp, playerData), getServerFallback(fullProp, serverConfig), colors);
  }

  /**
   * Returns "" for any key the switch does not list.
   */
  private static String directPlayerValue(String fullProp, Player playerData) {
    return switch (fullProp) {
      case "debug" -> String.valueOf(playerData.debug);
      case "autoDecline" -> String.valueOf(playerData.autoDecline);
      case "guideOnDeath" -> String.valueOf(playerData.guideOnDeath);
      case "receiveAnnouncements" -> String.valueOf(playerData.receiveAnnouncements);
      case "migrationPrompt" -> String.valueOf(playerData.migrationPrompt);
      default -> "";
    };
  }

  private static Component buildNumericRow(String fullProp,
                                           ServerConfig serverConfig,
                                           Player playerData,
                                           PropertyPresenter.Colors colors) {
    // shortNameFor returns its input unchanged, so numeric rows are labelled with the full name
    // even when a shorter one was typed.
    String shortProp = shortNameFor(fullProp);
    // A null override means the player has none, and the row then shows the world value alone.
    Integer override = EffectiveConfig.getNumericOverride(playerData, fullProp);
    String worldValue = worldNumericValue(fullProp, serverConfig);
    return PropertyPresenter.rowInherited(shortProp, override != null ? String.valueOf(override) : null, worldValue, colors);
  }

  private static void applyValue(MinecraftServer server,
                                 ServerConfig serverConfig,
                                 UUID uuid,
                                 ServerPlayer player,
                                 Player playerData,
                                 String fullProperty,
                                 String newValue) {
    // Numeric values are stored as overrides. The player gets an entry in ServerConfig.players,
    // then the Player record is saved before ServerConfig.
    if (isNumericProperty(fullProperty)) {
      int parsed = Integer.parseInt(newValue);
      EffectiveConfig.setNumericOverride(playerData, fullProperty, parsed);
      ensurePlayerEntry(serverConfig, uuid, player.getName().getString());
      Player.save(server, uuid, playerData);
      ServerConfig.save(server, serverConfig);
      return;
    }

    // Non-numeric values change only the Player record, and ServerConfig is not saved.
    applyPlayerValue(fullProperty, newValue, playerData);
    Player.save(server, uuid, playerData);
    // A change to these two settings resends the migration hints to the player at once.
    if ("migrationPrompt".equals(fullProperty) || "debug".equals(fullProperty)) {
      ServerMigrationHints.sendTo(player);
    }
  }

  @Nullable
  private static String getPlayerOverride(String fullProp, Player playerData) {
    // A numeric override takes precedence over the named fields below.
    Integer numeric = EffectiveConfig.getNumericOverride(playerData, fullProp);
    if (numeric != null) return String.valueOf(numeric);
    return switch (fullProp) {
      case "locationColor" -> playerData.locationColor;
      case "textColor" -> playerData.textColor;
      case "successColor" -> playerData.successColor;
      case "failureColor" -> playerData.failureColor;
      case "accentColor" -> playerData.accentColor;
      case "linkColor" -> playerData.linkColor;
      case "headingColor" -> playerData.headingColor;
      case "mobColor" -> playerData.mobColor;
      case "biomeColor" -> playerData.biomeColor;
      case "waypointColor" -> playerData.waypointColor;
      case "symbol" -> playerData.symbol;
      case "deathSymbol" -> playerData.deathSymbol;
      case "respawnSymbol" -> playerData.respawnSymbol;
      case "distanceMode" -> playerData.distanceMode;
      case "debug" -> String.valueOf(playerData.debug);
      default -> null;
    };
  }

  /**
   * Keys not listed fall through to the world numeric value, which is "" for unknown keys.
   */
  private static String getServerFallback(String fullProp, ServerConfig serverConfig) {
    return switch (fullProp) {
      case "locationColor" -> serverConfig.defaults.locationColor;
      case "textColor" -> serverConfig.defaults.textColor;
      case "successColor" -> serverConfig.defaults.successColor;
      case "failureColor" -> serverConfig.defaults.failureColor;
      case "accentColor" -> serverConfig.defaults.accentColor;
      case "linkColor" -> serverConfig.defaults.linkColor;
      case "headingColor" -> serverConfig.defaults.headingColor;
      case "mobColor" -> serverConfig.defaults.mobColor;
      case "biomeColor" -> serverConfig.defaults.biomeColor;
      case "waypointColor" -> serverConfig.defaults.waypointColor;
      case "symbol" -> serverConfig.defaults.symbol;
      case "deathSymbol" -> serverConfig.defaults.deathSymbol;
      case "respawnSymbol" -> serverConfig.defaults.respawnSymbol;
      case "distanceMode" -> serverConfig.defaults.distanceMode;
      default -> worldNumericValue(fullProp, serverConfig);
    };
  }

  private static String worldNumericValue(String fullProp, ServerConfig serverConfig) {
    return switch (fullProp) {
      case "arrivalDistance" -> String.valueOf(serverConfig.defaults.arrivalDistance);
      case "foundDistance" -> String.valueOf(serverConfig.defaults.foundDistance);
      case "biomeDistance" -> String.valueOf(serverConfig.defaults.biomeDistance);
      case "maxBiomeDistance" -> String.valueOf(serverConfig.defaults.maxBiomeDistance);
      case "announcementCooldown" -> String.valueOf(serverConfig.defaults.announcementCooldown);
      case "deathRetention" -> String.valueOf(serverConfig.defaults.deathRetention);
      case "respawnRetention" -> String.valueOf(serverConfig.defaults.respawnRetention);
      default -> "";
    };
  }

  /**
   * Colors are normalized against their property name, symbols and distance mode are stored as
   * given, and Boolean.parseBoolean makes any text other than "true", in any case, false. Unknown
   * keys change nothing.
   */
  private static void applyPlayerValue(String fullProp, String value, Player playerData) {
    switch (fullProp) {
      case "locationColor" -> playerData.locationColor = Format.normalizeConfigColorValue(fullProp, value);
      case "textColor" -> playerData.textColor = Format.normalizeConfigColorValue(fullProp, value);
      case "successColor" -> playerData.successColor = Format.normalizeConfigColorValue(fullProp, value);
      case "failureColor" -> playerData.failureColor = Format.normalizeConfigColorValue(fullProp, value);
      case "accentColor" -> playerData.accentColor = Format.normalizeConfigColorValue(fullProp, value);
      case "linkColor" -> playerData.linkColor = Format.normalizeConfigColorValue(fullProp, value);
      case "headingColor" -> playerData.headingColor = Format.normalizeConfigColorValue(fullProp, value);
      case "mobColor" -> playerData.mobColor = Format.normalizeConfigColorValue(fullProp, value);
      case "biomeColor" -> playerData.biomeColor = Format.normalizeConfigColorValue(fullProp, value);
      case "waypointColor" -> playerData.waypointColor = Format.normalizeConfigColorValue(fullProp, value);
      case "symbol" -> playerData.symbol = value;
      case "deathSymbol" -> playerData.deathSymbol = value;
      case "respawnSymbol" -> playerData.respawnSymbol = value;
      case "distanceMode" -> playerData.distanceMode = value;
      case "autoDecline" -> playerData.autoDecline = Boolean.parseBoolean(value);
      case "guideOnDeath" -> playerData.guideOnDeath = Boolean.parseBoolean(value);
      case "receiveAnnouncements" -> playerData.receiveAnnouncements = Boolean.parseBoolean(value);
      case "migrationPrompt" -> playerData.migrationPrompt = Boolean.parseBoolean(value);
      case "debug" -> playerData.debug = Boolean.parseBoolean(value);
      default -> {
      }
    }
  }

  /**
   * A linear search by UUID string, so repeated sets reuse one entry. An existing entry's name is
   * replaced only by a non-blank name, and a new entry stores "" when the name is null.
   */
  private static void ensurePlayerEntry(ServerConfig serverConfig, UUID uuid, String playerName) {
    String uuidStr = uuid.toString();
    for (PlayerConfig playerConfig : serverConfig.players) {
      if (uuidStr.equals(playerConfig.uuid)) {
        if (playerName != null && !playerName.isBlank()) {
          playerConfig.name = playerName;
        }
        return;
      }
    }
    PlayerConfig entry = new PlayerConfig();
    entry.uuid = uuidStr;
    entry.name = playerName != null ? playerName : "";
    serverConfig.players.add(entry);
  }

  /**
   * Uses the same numeric-key test as row building, so display and saving treat the same keys as
   * numeric.
   */
  private static boolean isNumericProperty(String fullProperty) {
    return ConfigListLayout.isNumericKey(fullProperty);
  }

  /**
   * A switch with only a default, so every name is returned unchanged.
   */
  private static String shortNameFor(String fullProp) {
    return switch (fullProp) {
      default -> fullProp;
    };
  }
}
