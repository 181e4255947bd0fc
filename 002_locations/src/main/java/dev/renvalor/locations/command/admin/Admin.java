/*
 * Handles the server-side admin commands: permission checks, review of player migration requests,
 * per-player permission flags, viewing and removing a player's stored data, and finding and
 * cleaning up orphaned player data. Each command handler has a pair of overloads. The
 * CommandContext one reads the Brigadier arguments and passes them to the CommandSourceStack one,
 * which does the work. Every handler loads ServerConfig fresh, changes the loaded object and saves
 * it back, so no state is kept between calls. Migration handlers load through loadMigrationConfig
 * so that expired requests are dropped first. Orphan commands all rely on detectOrphans, which
 * merges stored player files with configured players and excludes whitelisted and ignored UUIDs.
 */
package dev.renvalor.locations.command.admin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.command.location.ServerLocationManager;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Storage;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;

import org.jetbrains.annotations.Nullable;

public class Admin {
    /**
     * Used only by detectOrphans, to log a failure to list the players directory.
     */
    private static final Logger LOG = Logging.bootstrap();

    /**
     * The vanilla admin permission level grants access straight away. Otherwise only a player
     * entity can still qualify, through the config-based grant rules keyed by UUID and profile
     * name, and the config is reloaded on every call. Non-player sources without the vanilla
     * permission get false.
     */
    public static boolean isAdmin(CommandSourceStack src) {
        if (src.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return true;
        }
        if (src.getEntity() instanceof ServerPlayer player) {
            return PlayerGrantResolver.resolveAdmin(src.getServer(), ServerConfig.load(src.getServer()), player.getUUID(), player.getGameProfile().name()).allowed();
        }
        return false;
    }

    /**
     * A source with no player entity, such as the console or a command block, is always let
     * through. Only players have to pass isAdmin.
     */
    public static boolean canUseAdminCommand(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer)) {
            return true;
        }
        return isAdmin(source);
    }

    /**
     * Offers every player name listed in the server config, whether or not that player is online.
     */
    public static CompletableFuture<Suggestions> suggestPlayerNames(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        ServerConfig configuration = ServerConfig.load(context.getSource().getServer());
        configuration.players.forEach(playerConfig -> {
            builder.suggest(playerConfig.name);
        });
        return builder.buildFuture();
    }

    /**
     * Because this goes through loadMigrationConfig, showing suggestions can also remove expired
     * requests and save the config. Each request is suggested under its resolved display name.
     */
    public static CompletableFuture<Suggestions> suggestMigrationPlayers(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        var server = context.getSource().getServer();
        var configuration = loadMigrationConfig(server);
        configuration.migrations.forEach(request -> {
            builder.suggest(resolveMigrationPlayerName(server, configuration, request));
        });
        return builder.buildFuture();
    }

    public static int acceptMigration(CommandContext<CommandSourceStack> context) {
        return acceptMigration(context.getSource(), StringArgumentType.getString(context, "player"));
    }

    /**
     * Finds the request by UUID or by display name and returns 0 with a failure message if neither
     * matches. On success it marks the request accepted, stores a fresh token, saves, tells the
     * player if they are online, and returns 1.
     */
    public static int acceptMigration(CommandSourceStack source, String playerQuery) {
        var server = source.getServer();
        var configuration = loadMigrationConfig(server);
        var request = resolveMigrationRequest(server, configuration, playerQuery);
        if (request == null) {
            source.sendFailure(Format.errorMessage(Component.translatable("locations.admin.no_migration_request", playerQuery)));
            return 0;
        }

        // The token is the first 12 of the 32 hex characters of a random UUID once the dashes are
        // removed. The accepted player sends it back through the migrate link built in
        // notifyMigrationDecision.
        var token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        request.accepted = true;
        request.token = token;
        // Saving happens before the player is notified, so the token is already in the stored
        // config if the player clicks the link at once.
        ServerConfig.save(server, configuration);
        var resolvedName = resolveMigrationPlayerName(server, configuration, request);
        notifyMigrationDecision(server, configuration, source, request.uuid, resolvedName, true, token, request.profileName);
        // The true flag also broadcasts the feedback to other operators. The informational list
        // commands pass false instead.
        source.sendSuccess(() ->
        {
            return Format.successMessage(Component.translatable("locations.admin.migration_accepted", resolvedName));
        }, true);
        return 1;
    }

    public static int declineMigration(CommandContext<CommandSourceStack> context) {
        return declineMigration(context.getSource(), StringArgumentType.getString(context, "player"));
    }

    /**
     * Declining clears the accepted flag and sets the token to the literal "declined".
     * listMigrations tests for that marker to tell a declined request from a pending one. No token
     * reaches the player's notification.
     */
    public static int declineMigration(CommandSourceStack source, String playerQuery) {
        var server = source.getServer();
        var configuration = loadMigrationConfig(server);
        var request = resolveMigrationRequest(server, configuration, playerQuery);
        if (request == null) {
            source.sendFailure(Format.errorMessage(Component.translatable("locations.admin.no_migration_request", playerQuery)));
            return 0;
        }

        request.accepted = false;
        request.token = "declined";
        ServerConfig.save(server, configuration);
        var resolvedName = resolveMigrationPlayerName(server, configuration, request);
        notifyMigrationDecision(server, configuration, source, request.uuid, resolvedName, false, null, request.profileName);
        source.sendSuccess(() ->
        {
            return Format.successMessage(Component.translatable("locations.admin.migration_declined", resolvedName));
        }, true);
        return 1;
    }

    public static int deleteMigration(CommandContext<CommandSourceStack> context) {
        return deleteMigration(context.getSource(), StringArgumentType.getString(context, "player"));
    }

    /**
     * Unlike accept and decline, this removes the request completely and sends the player no
     * notification.
     */
    public static int deleteMigration(CommandSourceStack source, String playerQuery) {
        var server = source.getServer();
        var configuration = loadMigrationConfig(server);
        var request = resolveMigrationRequest(server, configuration, playerQuery);
        if (request == null) {
            source.sendFailure(Format.errorMessage(Component.translatable("locations.admin.no_migration_request", playerQuery)));
            return 0;
        }

        var resolvedName = resolveMigrationPlayerName(server, configuration, request);
        // The filter removes every entry with the request's UUID, so duplicate requests from one
        // player all go in one call.
        configuration.migrations.removeIf(entry -> request.uuid.equals(entry.uuid));
        ServerConfig.save(server, configuration);
        source.sendSuccess(() ->
        {
            return Format.successMessage(Component.translatable("locations.admin.migration_deleted", resolvedName));
        }, true);
        return 1;
    }

    public static int listMigrations(CommandContext<CommandSourceStack> context) {
        return listMigrations(context.getSource());
    }

    /**
     * Always returns 1, even when there are no requests. The per-request lines are sent only to
     * this source and are not broadcast.
     */
    public static int listMigrations(CommandSourceStack source) {
        var server = source.getServer();
        var configuration = loadMigrationConfig(server);
        if (configuration.migrations.isEmpty()) {
            source.sendSuccess(() ->
            {
                return Format.infoMessage(Component.translatable("locations.admin.no_migration_requests"));
            }, false);
            return 1;
        }

        var headingColor = Format.resolveColor(configuration.defaults.headingColor);
        source.sendSuccess(() ->
        {
            return Format.heading(Component.translatable("locations.admin.heading.migration_requests"), headingColor);
        }, false);
        var now = System.currentTimeMillis();
        var iterator = configuration.migrations.iterator();
        while (iterator.hasNext()) {
            var request = iterator.next();
            var name = resolveMigrationPlayerName(server, configuration, request);
            // Age is in whole minutes and never negative. For example, a timestamp 150000 ms in
            // the past gives 150000 / 60000 = 2 minutes, and a timestamp in the future gives 0.
            var minutes = (int) Math.max(0L, (now - request.timestamp) / 60000L);
            // Size is shown in KB, rounded down but never below 1. So 500 bytes shows as 1 KB and
            // 3000 bytes as 2 KB.
            var estimatedKb = Math.max(1, request.estimatedBytes / 1024);
            // Accepted takes precedence. A request that is not accepted counts as declined only
            // when its token is the "declined" marker, compared without regard to case. Anything
            // else is pending.
            var status = request.accepted ? "accepted"
                    : "declined".equalsIgnoreCase(request.token) ? "declined" : "pending";
            source.sendSuccess(() ->
            {
                return Format.infoMessage("%s: %d locations (~%d KB), status=%s, age=%d min", name, request.locationCount, estimatedKb, status, minutes);
            }, false);
        }

        return 1;
    }

    /**
     * These seven names match the seven cases handled in applyPerm.
     */
    public static CompletableFuture<Suggestions> suggestPlayerPerms(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        builder.suggest("admin");
        builder.suggest("guiding");
        builder.suggest("biomes");
        builder.suggest("public");
        builder.suggest("sharing");
        builder.suggest("teleport");
        builder.suggest("tracking");
        return builder.buildFuture();
    }

    public static int grantPlayerPerm(CommandContext<CommandSourceStack> context) {
        var playerName = StringArgumentType.getString(context, "player");
        var perm = StringArgumentType.getString(context, "perm");
        var permValue = BoolArgumentType.getBool(context, "value");
        return grantPlayerPerm(context.getSource(), playerName, perm, permValue);
    }

    /**
     * The target is looked up by case-insensitive name. An unknown permission name fails before
     * anything is saved, so the config on disk changes only when the flag was actually set.
     */
    public static int grantPlayerPerm(CommandSourceStack source, String playerName, String perm, boolean permValue) {
        var server = source.getServer();
        var viewer = source.getPlayer();
        var configuration = ServerConfig.load(server);

        var target = findPlayerConfig(configuration, playerName);
        if (target == null) {
            source.sendFailure(Format.commandError(server, viewer, "locations.admin.no_players_found"));
            return 0;
        }

        if (!applyPerm(target, perm, permValue)) {
            source.sendFailure(Format.commandError(server, viewer, "locations.admin.unknown_perm", perm));
            return 0;
        }

        ServerConfig.save(server, configuration);
        var successColor = Format.resolveColor(configuration.defaults.successColor);
        source.sendSuccess(() ->
        {
            return Format.successMessage(successColor, Format.commandFeedback(server, viewer, "locations.admin.perm_set", perm, permValue, target.name));
        }, true);
        return 1;
    }

    public static int listPlayer(CommandContext<CommandSourceStack> context) {
        var inputName = StringArgumentType.getString(context, "player");
        return listPlayer(context.getSource(), inputName);
    }

    /**
     * Sends a heading, one message per grant row, and then the player's locations. The command
     * result comes from ServerLocationManager.sendPlayerLocationList.
     */
    public static int listPlayer(CommandSourceStack source, String inputName) {
        var server = source.getServer();
        var viewer = source.getPlayer();
        var configuration = ServerConfig.load(server);

        var target = findPlayerConfig(configuration, inputName);
        if (target == null) {
            source.sendFailure(Format.commandError(server, viewer, "locations.admin.no_players_found"));
            return 0;
        }

        final UUID targetUuid;
        try {
            // The configured UUID has to parse, because the grant rows and the location list are
            // both looked up by UUID.
            targetUuid = UUID.fromString(target.uuid);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Format.commandError(server, viewer, "locations.share.uuid_failed", inputName));
            return 0;
        }

        var headingColor = Format.resolveColor(configuration.defaults.headingColor);
        source.sendSuccess(() ->
        {
            return AdminPresenter.grantsHeading(server, viewer, target, headingColor);
        }, false);

        for (var row : AdminPresenter.grantRows(server, configuration, targetUuid, target.name, viewer)) {
            source.sendSuccess(() ->
            {
                return row;
            }, false);
        }

        return ServerLocationManager.sendPlayerLocationList(source, targetUuid, target.name);
    }

    public static int promptRemovePlayer(CommandContext<CommandSourceStack> context) {
        var name = StringArgumentType.getString(context, "player");
        return promptRemovePlayer(context.getSource(), name);
    }

    /**
     * Only checks that the player exists in the config and shows a confirmation question. Nothing
     * is changed here. The deletion is done by confirmRemovePlayer.
     */
    public static int promptRemovePlayer(CommandSourceStack source, String playerName) {
        var server = source.getServer();
        var viewer = source.getPlayer();
        var configuration = ServerConfig.load(server);

        var target = findPlayerConfig(configuration, playerName);
        if (target == null) {
            source.sendFailure(Format.commandError(server, viewer, "locations.admin.no_players_found"));
            return 0;
        }

        source.sendSuccess(() ->
        {
            return AdminPresenter.removeConfirmQuestion(server, viewer, playerName);
        }, false);
        return 1;
    }

    public static int confirmRemovePlayer(CommandContext<CommandSourceStack> context) {
        var playerName = StringArgumentType.getString(context, "player");
        return confirmRemovePlayer(context.getSource(), playerName);
    }

    /**
     * Looks the player up again, because the config may have changed since the prompt. The UUID
     * from the config is passed to AdminPlayerData.purgePlayer, and its boolean result decides
     * between 1 with success feedback and 0 with a failure message.
     */
    public static int confirmRemovePlayer(CommandSourceStack source, String playerName) {
        var server = source.getServer();
        var viewer = source.getPlayer();
        var configuration = ServerConfig.load(server);

        var target = findPlayerConfig(configuration, playerName);
        if (target == null) {
            source.sendFailure(Format.commandError(server, viewer, "locations.admin.no_players_found"));
            return 0;
        }

        var successColor = Format.resolveColor(configuration.defaults.successColor);
        var errorColor = Format.resolveColor(configuration.defaults.failureColor);
        if (AdminPlayerData.purgePlayer(server, configuration, target.uuid)) {
            source.sendSuccess(() ->
            {
                return Format.successMessage(successColor, Format.commandFeedback(server, viewer, "locations.admin.removed_player_data", playerName));
            }, true);
            return 1;
        }

        source.sendFailure(Format.errorMessage(errorColor, Format.commandFeedback(server, viewer, "locations.admin.delete_failed", playerName)));
        return 0;
    }

    /**
     * A UUID counts as orphaned when it is neither on the whitelist nor in the ignored list.
     * Whether the whitelist is switched on is not checked here. Candidates come from files named
     * after a UUID with a .json extension in the players directory, and then from configured
     * players. The LinkedHashMap keeps first-seen order and holds one entry per UUID, so a player
     * found in both sources is listed once.
     */
    public static List<GameProfile> detectOrphans(MinecraftServer server) {
        var whitelistedUuids = whitelistedUuids(server);
        var serverConfig = ServerConfig.load(server);
        var ignoredUuids = new HashSet<String>();
        if (serverConfig.ignoredOrphans != null) {
            ignoredUuids.addAll(serverConfig.ignoredOrphans);
        }

        var orphansByUuid = new LinkedHashMap<UUID, String>();
        var dir = Storage.getPlayersDir(server);
        if (Files.exists(dir)) {
            try (var stream = Files.list(dir)) {
                stream.filter(file -> file.getFileName().toString().endsWith(".json")).forEach(file ->
                {
                    var filename = file.getFileName().toString();
                    // strip the ".json" extension
                    var uuidStr = filename.substring(0, filename.length() - 5);

                    try {
                        // A file whose name is not a UUID throws here and is skipped without
                        // notice.
                        var uuid = UUID.fromString(uuidStr);
                        if (isOrphanCandidate(uuidStr, whitelistedUuids, ignoredUuids)) {
                            // The name comes from the config when it can be found, and falls back
                            // to the UUID string.
                            putOrphanName(orphansByUuid, uuid, trackedPlayerName(serverConfig, uuidStr));
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                });
            } catch (IOException exception) {
                // A listing failure is only logged. The configured-player scan below still runs.
                LOG.error("detectOrphans: {}", exception.getMessage());
            }
        }

        if (serverConfig.players != null) {
            for (var playerConfig : serverConfig.players) {
                if (playerConfig.uuid != null && !playerConfig.uuid.isBlank()) {
                    try {
                        // Parsing and then calling toString gives the lowercase canonical form.
                        // For example, an upper-case UUID in the config then matches the whitelist
                        // and ignore strings, which are produced the same way.
                        var uuid = UUID.fromString(playerConfig.uuid);
                        var uuidStr = uuid.toString();
                        if (isOrphanCandidate(uuidStr, whitelistedUuids, ignoredUuids)) {
                            // A missing or blank configured name falls back to the UUID string, as
                            // in the file scan.
                            var name = playerConfig.name != null && !playerConfig.name.isBlank() ? playerConfig.name : uuidStr;
                            putOrphanName(orphansByUuid, uuid, name);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        var orphans = new ArrayList<GameProfile>(orphansByUuid.size());
        orphansByUuid.forEach((orphanUuid, orphanName) ->
        {
            orphans.add(new GameProfile(orphanUuid, orphanName));
        });

        return orphans;
    }

    /**
     * Collects the whitelist as canonical UUID strings, skipping entries that have no id, so that
     * they can be compared directly with the strings produced in detectOrphans.
     */
    private static Set<String> whitelistedUuids(MinecraftServer server) {
        var whitelistedUuids = new HashSet<String>();
        server.getPlayerList().getWhiteList().getEntries().forEach(entry ->
        {
            var profile = (NameAndId) entry.getUser();
            if (profile.id() != null) {
                whitelistedUuids.add(profile.id().toString());
            }

        });
        return whitelistedUuids;
    }

    private static boolean isOrphanCandidate(String uuidStr, Set<String> whitelistedUuids, Set<String> ignoredUuids) {
        return !whitelistedUuids.contains(uuidStr) && !ignoredUuids.contains(uuidStr);
    }

    /**
     * Returns the first configured player whose UUID string is exactly equal, case included, and
     * whose name is not blank. Otherwise it returns the UUID string itself.
     */
    private static String trackedPlayerName(ServerConfig serverConfig, String uuidStr) {
        if (serverConfig.players == null) {
            return uuidStr;
        }

        return serverConfig.players.stream().filter(playerConfig -> uuidStr.equals(playerConfig.uuid)).map(playerConfig -> playerConfig.name).filter(name -> name != null && !name.isBlank()).findFirst().orElse(uuidStr);
    }

    /**
     * A UUID seen for the first time is stored with the given name. When a UUID is seen again, the
     * incoming name replaces the stored one only if it is a real name, meaning not blank and not
     * just the UUID string. For example, an entry stored as its UUID string from a file becomes
     * "Steve" when the config scan supplies that name.
     */
    private static void putOrphanName(Map<UUID, String> orphansByUuid, UUID uuid, String name) {
        var uuidStr = uuid.toString();
        orphansByUuid.merge(uuid, name, (existing, incoming) -> {
            if (incoming != null && !incoming.isBlank() && !incoming.equals(uuidStr)) {
                return incoming;
            }

            return existing;
        });
    }

    /**
     * Offers suggestions only while the whitelist is enabled, since every non-whitelisted player
     * would otherwise look orphaned. Each orphan is offered by name, or by UUID string if it has
     * no name.
     */
    public static CompletableFuture<Suggestions> suggestOrphanNames(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        MinecraftServer server = context.getSource().getServer();
        if (server.getPlayerList().isUsingWhitelist()) {
            detectOrphans(server).forEach(profile ->
            {
                builder.suggest(profile.name() != null ? profile.name() : profile.id().toString());
            });
        }

        return builder.buildFuture();
    }

    public static int cleanup(CommandContext<CommandSourceStack> context) {
        var name = StringArgumentType.getString(context, "player");
        return cleanup(context.getSource(), name);
    }

    /**
     * First tries to match a detected orphan, by name without regard to case or by the exact
     * lowercase UUID string.
     */
    public static int cleanup(CommandSourceStack source, String name) {
        var server = source.getServer();
        var serverConfig = ServerConfig.load(server);
        var successColor = Format.resolveColor(serverConfig.defaults.successColor);
        var errorColor = Format.resolveColor(serverConfig.defaults.failureColor);
        var target = detectOrphans(server).stream().filter(profile ->
        {
            return name.equalsIgnoreCase(profile.name()) || name.equals(profile.id().toString());
        }).findFirst().orElse(null);
        // With no orphan match, an argument that parses as a UUID is purged directly, even if that
        // UUID is whitelisted or ignored. An upper-case UUID that failed the exact match above is
        // normalized here by toString. Any other argument gets the no-orphan message.
        if (target == null) {
            try {
                var directUuid = UUID.fromString(name);
                if (AdminPlayerData.purgePlayer(server, serverConfig, directUuid.toString())) {
                    source.sendSuccess(() ->
                    {
                        return Format.successMessage(successColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.removed_player_data", name));
                    }, true);
                    return 1;
                }

                source.sendFailure(Format.errorMessage(errorColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.delete_failed", name)));
                return 0;
            } catch (IllegalArgumentException ignored) {
                source.sendFailure(Format.errorMessage(errorColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.no_orphaned_for", name)));
                return 0;
            }
        }

        var displayName = target.name() != null ? target.name() : target.id().toString();
        var uuidStr = target.id().toString();
        if (AdminPlayerData.purgePlayer(server, serverConfig, uuidStr)) {
            source.sendSuccess(() ->
            {
                return Format.successMessage(successColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.removed_player_data", displayName));
            }, true);
            return 1;
        }

        source.sendFailure(Format.errorMessage(errorColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.delete_failed", displayName)));
        return 0;
    }

    public static int cleanupIgnore(CommandContext<CommandSourceStack> context) {
        return cleanupIgnore(context.getSource(), StringArgumentType.getString(context, "player"));
    }

    /**
     * Only detected orphans can be ignored. The UUID is added to ignoredOrphans, and from then on
     * detectOrphans excludes it, so that player drops out of suggestions and out of cleanup by
     * name.
     */
    public static int cleanupIgnore(CommandSourceStack source, String name) {
        var server = source.getServer();
        var serverConfig = ServerConfig.load(server);
        var successColor = Format.resolveColor(serverConfig.defaults.successColor);
        var errorColor = Format.resolveColor(serverConfig.defaults.failureColor);
        var target = detectOrphans(server).stream().filter(profile -> name.equalsIgnoreCase(profile.name()) || name.equals(profile.id().toString())).findFirst().orElse(null);
        if (target == null) {
            source.sendFailure(Format.errorMessage(errorColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.no_orphaned_for", name)));
            return 0;
        }

        final var displayName = target.name() != null ? target.name() : target.id().toString();
        var uuidStr = target.id().toString();
        // The config is saved only when the UUID was actually added, which keeps the ignore list
        // free of duplicates.
        if (!serverConfig.ignoredOrphans.contains(uuidStr)) {
            serverConfig.ignoredOrphans.add(uuidStr);
            ServerConfig.save(server, serverConfig);
        }

        source.sendSuccess(() ->
        {
            return Format.successMessage(successColor, Format.commandFeedback(server, source.getPlayer(), "locations.admin.ignoring_orphan", displayName));
        }, true);
        return 1;
    }

    /**
     * Removes expired migration requests using the current time and saves only if at least one was
     * removed. Every migration handler loads through this method, so an expired request is never
     * listed, accepted, declined or deleted.
     */
    private static ServerConfig loadMigrationConfig(MinecraftServer server) {
        var configuration = ServerConfig.load(server);
        if (ServerConfig.purgeExpiredMigrations(configuration, System.currentTimeMillis()) > 0) {
            ServerConfig.save(server, configuration);
        }

        return configuration;
    }

    /**
     * Goes through requests in stored order and returns the first match. For each request it
     * checks the stored UUID against the query without regard to case, and then the resolved
     * display name. Returns null when nothing matches.
     */
    private static ServerConfig.MigrationRequest resolveMigrationRequest(MinecraftServer server, ServerConfig configuration, String playerQuery) {
        var query = playerQuery.toLowerCase(Locale.ROOT);
        for (var request : configuration.migrations) {
            if (request.uuid != null && request.uuid.equalsIgnoreCase(playerQuery)) {
                return request;
            }

            var name = resolveMigrationPlayerName(server, configuration, request);
            if (name.equalsIgnoreCase(query)) {
                return request;
            }
        }

        return null;
    }

    /**
     * A non-blank name stored on the request takes priority. Otherwise the name is derived from
     * the request's UUID.
     */
    private static String resolveMigrationPlayerName(MinecraftServer server, ServerConfig configuration, ServerConfig.MigrationRequest request) {
        if (request.playerName != null && !request.playerName.isBlank()) {
            return request.playerName;
        }

        return resolveMigrationPlayerName(server, configuration, request.uuid);
    }

    /**
     * The order is: "unknown" for a missing UUID, then the current name of an online player, then
     * the name of a configured player with exactly that UUID string, and finally the UUID string
     * itself. A malformed UUID skips the online lookup.
     */
    private static String resolveMigrationPlayerName(MinecraftServer server, ServerConfig configuration, String uuid) {
        if (uuid == null) {
            return "unknown";
        }

        try {
            var online = server.getPlayerList().getPlayer(UUID.fromString(uuid));
            if (online != null) {
                return online.getName().getString();
            }
        } catch (IllegalArgumentException ignored) {
        }

        return configuration.players.stream().filter(playerConfig -> uuid.equals(playerConfig.uuid)).map(playerConfig -> playerConfig.name).findFirst().orElse(uuid);
    }

    /**
     * Returns without sending anything if the UUID is malformed or the player is offline, so an
     * offline player is not told of the decision by this method. The actor shown is the command
     * source's text name.
     */
    private static void notifyMigrationDecision(MinecraftServer server, ServerConfig configuration, CommandSourceStack source, String playerUuid, String playerName, boolean accepted, String token, String approvedProfileName) {
        final UUID uuid;
        try {
            uuid = UUID.fromString(playerUuid);
        } catch (IllegalArgumentException ignored) {
            return;
        }

        var online = server.getPlayerList().getPlayer(uuid);
        if (online == null) {
            return;
        }

        var actor = source.getTextName();
        var textColor = Format.resolveColor(configuration.defaults.textColor);
        var successColor = Format.resolveColor(configuration.defaults.successColor);
        var errorColor = Format.resolveColor(configuration.defaults.failureColor);
        var linkColor = Format.resolveColor(configuration.defaults.linkColor);
        final MutableComponent message;
        if (accepted) {
            // When no profile name was approved, the link uses the literal "profile". For example,
            // an approved profile "home" with token "a1b2c3d4e5f6" produces "/location migrate
            // home a1b2c3d4e5f6".
            final var profileForLink = approvedProfileName != null && !approvedProfileName.isBlank() ? approvedProfileName : "profile";
            var migrateCommand = "/location migrate " + profileForLink + " " + token;
            message = Format.styled(textColor, "%s accepted your migration request.", actor).append(Format.literal(" ")).append(Format.actionLink("Migrate", linkColor, migrateCommand, false));
        } else {
            message = Format.styled(errorColor, "%s declined your migration request.", actor);
        }

        online.sendSystemMessage(message);
    }

    /**
     * Returns the first configured player whose name matches without regard to case. Returns null
     * for a null name, for a missing or empty player list, or when there is no match.
     */
    @Nullable
    private static PlayerConfig findPlayerConfig(ServerConfig config, String name) {
        if (config.players != null && !config.players.isEmpty() && name != null) {
            return config.players.stream().filter(playerConfig -> name.equalsIgnoreCase(playerConfig.name)).findFirst().orElse(null);
        }

        return null;
    }

    /**
     * Maps each of the seven permission names, matched exactly and with case, to one flag on the
     * target. Any other name returns false and leaves the target unchanged.
     */
    private static boolean applyPerm(PlayerConfig target, String perm, boolean value) {
        return switch (perm) {
            case "guiding" -> {
                target.allowGuiding = value;
                yield true;
            }
            case "biomes" -> {
                target.allowBiomes = value;
                yield true;
            }
            case "tracking" -> {
                target.allowTracking = value;
                yield true;
            }
            case "teleport" -> {
                target.allowTeleport = value;
                yield true;
            }
            case "admin" -> {
                target.allowAdmin = value;
                yield true;
            }
            case "sharing" -> {
                target.allowSharing = value;
                yield true;
            }
            case "public" -> {
                target.allowPublic = value;
                yield true;
            }
            default -> false;
        };
    }
}
