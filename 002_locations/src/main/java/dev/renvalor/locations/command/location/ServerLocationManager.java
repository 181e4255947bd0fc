/*
 * Handles the player-facing /location commands by reading and writing two kinds of data: a
 * player's own locations, through the backend returned by LocationBackends.forServer, and
 * per-player state such as hidden ids, shared entries, viewer aliases, deaths and respawns,
 * through Player.load and Player.save. Each Brigadier overload pulls its arguments from the
 * CommandContext and hands them to a CommandSourceStack overload. Many edits go through
 * LocationService, using store and message ports built here. Listing builds one ListContext
 * snapshot and renders sections from it. Suggestion providers read the same data for tab
 * completion and return no player-specific suggestions when the source is not a player.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.announcement.AnnouncementMode;
import dev.renvalor.locations.announcement.ServerAnnouncementManager;
import dev.renvalor.locations.automatic.AutomaticResolver;
import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.ChatConfirmationPrompt;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationNames;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Executes /location subcommands on the logical server.
 *
 * <p>Methods with CommandContext signatures back Brigadier; the overloads
 * taking a CommandSourceStack and plain arguments do the actual work.</p>
 */
public final class ServerLocationManager {

    /**
     * The class is never instantiated; every entry point is static and keeps no state between
     * commands.
     */
    private ServerLocationManager() {}

    // ── Command output helpers ─────────────────────────────────────

    /** Builds a MessagePort backed by a CommandSourceStack. */
    private static MessagePort serverMessages(CommandSourceStack source, MinecraftServer server) {
        // Adapts the command source to the MessagePort used by LocationService. The translatable
        // variants build their text with Format and then call the plain send methods, so every
        // message reaches the same source.
        return new MessagePort() {
            @Override public void sendSuccess(Component message) {
                // The false flag keeps the feedback from being broadcast to other operators; only
                // the issuing source sees it.
                source.sendSuccess(() -> message, false);
            }

            @Override public void sendFailure(Component message) {
                source.sendFailure(message);
            }

            @Override public void sendTranslatableSuccess(String key, Object... args) {
                sendSuccess(Format.commandSuccess(server, key, args));
            }

            @Override public void sendTranslatableFailure(String key, Object... args) {
                sendFailure(Format.commandError(server, key, args));
            }
        };
    }

    // ── 1. add ─────────────────────────────────────────────────────

    public static int add(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return add(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, so
     * console calls stop here before any data is touched.
     */
    public static int add(CommandSourceStack source, String nameArg) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        MinecraftServer server = level.getServer();
        UUID uuid = player.getUUID();
        // The player is tracked before anything is stored, so the server records the player along
        // with the location they create.
        PlayerUtil.trackPlayer(server, player);

        BlockPos pos = player.blockPosition();
        // The dimension is stored as its full identifier string, and the listing code later groups
        // entries by this value.
        String dimension = level.dimension().identifier().toString();
        // When the biome holder carries no registry key, the literal "unknown" is stored instead
        // of failing.
        String biome = level.getBiome(pos).unwrapKey()
                .map(k -> k.identifier().toString())
                .orElse("unknown");

        // Each load and save fetches the backend again rather than keeping a reference, so the
        // port always uses whatever backend the server currently provides.
        LocationStorePort store = new LocationStorePort() {
            @Override public List<Location> load() {
                return LocationBackends.forServer(server).loadPlayerLocations(uuid);
            }

            @Override public void save(List<Location> locs) {
                LocationBackends.forServer(server).savePlayerLocations(uuid, locs);
            }
        };

        // Name resolution receives the player's current locations; a null result is reported as an
        // invalid name, and the command returns before config or player data is loaded.
        LocationNames.ResolvedName resolved = LocationNames.fromUserInput(nameArg, store.load());
        if (resolved == null) {
            source.sendFailure(Format.commandError(server, "locations.location.name_invalid"));
            return 0;
        }

        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, uuid);
        // The player's own location color wins, and the server default applies only when the
        // player has none set.
        String effectiveLocationColor = EffectiveConfig.colorOrDefault(playerData.locationColor, config.defaults.locationColor);

        // Block coordinates are used, not the exact floating position. For a player standing at x
        // = 10.7, the stored x is 10.
        AddLocationRequest request = new AddLocationRequest(
            resolved.slug(),
            resolved.alias(),
            pos.getX(),
            pos.getY(),
            pos.getZ(),
            biome,
            dimension,
            null,
            effectiveLocationColor,
            config.defaults.omitRandomColors
        );

        // Duplicate handling, saving and the success or failure message are all left to
        // LocationService, which writes through the store and message ports.
        return LocationService.add(request, store, serverMessages(source, server));
    }

    // ── 2. list ────────────────────────────────────────────────────

    public static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return list(ctx.getSource());
    }

    /**
     * Lists everything the player can see: own and public locations grouped by dimension, then
     * shared entries, spawnpoints and deaths.
     */
    public static int list(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);

        // The true flag also loads death and respawn lists, and only this full listing passes it.
        ListContext context = loadListContext(player, true);

        // The "none" message is shown only when all five lists are empty. One stored death alone
        // is enough to print the sections.
        if (context.own().isEmpty() && context.otherPublic().isEmpty()
                && context.visibleShared().isEmpty()
                && context.deathLocations().isEmpty()
                && context.respawnLocations().isEmpty()
        ) {
            source.sendSuccess(() -> Format.commandInfo(server, "locations.location.none"), false);
            return 1;
        }

        // Dimension headings come only from own and other players' public locations. Shared and
        // automatic entries never add a dimension section.
        List<String> dimensions = collectDimensionIds(context);
        renderDimensionSections(
            source,
            context,
            LocationListTargets.orderedDimensionIds(dimensions)
        );

        // Shared entries come after every dimension section. The list passed here has already had
        // hidden ids filtered out by loadListContext.
        LocationPresenter.sendSharedLocationSection(
            source,
            "Shared",
            context.visibleShared(),
            context.serverConfig(),
            context.playerData(),
            false
        );

        // Spawnpoints are printed before deaths. Each section prints nothing when its list is
        // empty or its retention setting is zero.
        sendAutomaticSection(source, "Spawnpoints", context.respawnLocations(), context);
        sendAutomaticSection(source, "Deaths", context.deathLocations(), context);

        return 1;
    }

    public static int listFiltered(CommandContext<CommandSourceStack> ctx, String dimensionId) throws CommandSyntaxException {
        return listFiltered(ctx.getSource(), dimensionId);
    }

    /**
     * Filtered listing omits automatic entries and shared ones, and shows only own and public
     * locations in a single dimension.
     */
    public static int listFiltered(CommandSourceStack source, String dimensionId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);

        ListContext context = loadListContext(player, false);
        // The user's target is turned into a dimension id before it is used for both the label and
        // the match.
        String resolvedDimensionId = LocationListTargets.resolveDimensionId(dimensionId);
        String dimLabel = Format.formatDimensionName(resolvedDimensionId);

        // Quick check: has anything in this dimension?
        if (!hasAnyInDimension(context, resolvedDimensionId)) {
            // The dimension label is filled into the message, so the reply names the dimension
            // that had no entries.
            source.sendSuccess(() -> Format.commandInfo(server, "locations.location.none_in", dimLabel), false);
            return 1;
        }

        // Rendering uses the same path as the full list, with a single-element target list.
        renderDimensionSections(source, context, List.of(resolvedDimensionId));
        return 1;
    }

    public static int listTarget(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return listTarget(ctx.getSource(), StringArgumentType.getString(ctx, "target"));
    }

    /**
     * Checks run in this order: the hidden keyword, then the shared keyword. Any other target is
     * treated as a dimension name.
     */
    public static int listTarget(CommandSourceStack source, String target) throws CommandSyntaxException {
        if (LocationListTargets.isHidden(target)) {
            return listHidden(source);
        }
        if (LocationListTargets.isShared(target)) {
            return listShared(source);
        }
        return listFiltered(source, target);
    }

    /**
     * Shows only the shared section. Hidden shared entries are already removed by loadListContext,
     * so an all-hidden shared list gets the "none shared" reply.
     */
    public static int listShared(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);

        ListContext context = loadListContext(player, false);
        if (context.visibleShared().isEmpty()) {
            source.sendSuccess(() -> Format.commandInfo(server, "locations.location.none_shared"), false);
            return 1;
        }

        LocationPresenter.sendSharedLocationSection(
            source,
            "Shared",
            context.visibleShared(),
            context.serverConfig(),
            context.playerData(),
            false
        );
        return 1;
    }

    public static int listHidden(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return listHidden(ctx.getSource());
    }

    /**
     * Lists public and shared locations the player has hidden, unlike the other listings, which
     * filter these ids out.
     */
    public static int listHidden(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);

        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        Player playerData = Player.load(server, uuid);
        ServerConfig serverConfig = ServerConfig.load(server);

        // Each color uses the player's setting when present, else the server default. The failure
        // color is used for the empty replies below.
        ChatFormatting textFormatting = Format.resolveColor(
                playerData.textColor != null ? playerData.textColor : serverConfig.defaults.textColor);
        ChatFormatting failureFormatting = Format.resolveColor(
                playerData.failureColor != null ? playerData.failureColor : serverConfig.defaults.failureColor);

        // Returns before any backend load when no ids are hidden.
        if (playerData.hidden == null || playerData.hidden.isEmpty()) {
            source.sendSuccess(() -> Format.infoMessage(failureFormatting,
                    Format.commandFeedback(server, "locations.location.none_hidden")), false);
            return 1;
        }

        // Hidden ids are compared as strings against each location id. Entries without an id can
        // never match and are dropped.
        List<Map.Entry<UUID, Location>> hiddenPublic = LocationBackends.forServer(server).loadAllPublicExcludingMapped(uuid).stream()
                .filter(e -> e.getValue().getId() != null && playerData.hidden.contains(e.getValue().getId().toString()))
                .toList();
        // A null shared list counts as empty. Entries whose location or id is null are skipped.
        List<Player.SharedLocation> hiddenShared = playerData.shared == null ? List.of()
                : playerData.shared.stream()
                        .filter(shared -> shared.location != null && shared.location.getId() != null
                                && playerData.hidden.contains(shared.location.getId().toString()))
                        .toList();

        // Hidden ids that match none of the current public or shared locations give the same reply
        // as an empty hidden list.
        if (hiddenPublic.isEmpty() && hiddenShared.isEmpty()) {
            source.sendSuccess(() -> Format.infoMessage(failureFormatting,
                    Format.commandFeedback(server, "locations.location.none_hidden")), false);
            return 1;
        }

        // The heading is sent only after at least one matching entry is known to exist.
        source.sendSuccess(() -> Format.infoMessage(textFormatting,
                Format.commandFeedback(server, "locations.location.hidden_heading")), false);

        LocationPresenter.sendPublicLocationSection(
                source,
                "Public",
                hiddenPublic,
                server,
                serverConfig,
                playerData,
                true);
        LocationPresenter.sendSharedLocationSection(
                source,
                "Shared",
                hiddenShared,
                serverConfig,
                playerData,
                true);
        return 1;
    }

    /**
     * Lists another player's locations, found by name among the players recorded in the server
     * config.
     */
    public static int listPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(ctx, "player");
        MinecraftServer server = ctx.getSource().getServer();
        // The target is looked up by name in the server config's player records. A player with no
        // such record is reported as unknown.
        ServerConfig serverConfig = ServerConfig.load(server);

        // Look up target player by name
        PlayerConfig targetPlayer = serverConfig.players.stream()
                .filter(p -> p.name.equalsIgnoreCase(targetName))
                .findFirst()
                .orElse(null);

        if (targetPlayer == null) {
            ctx.getSource().sendFailure(Format.commandError(server, player, "locations.location.unknown_player", targetName));
            return 0;
        }

        // Load target player's locations
        java.util.UUID targetUuid;
        try {
            // The stored uuid is text, and a malformed value is reported through the
            // share.uuid_failed message rather than thrown.
            targetUuid = java.util.UUID.fromString(targetPlayer.uuid);
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Format.commandError(server, player, "locations.share.uuid_failed", targetName));
            return 0;
        }

        // All of the target's locations are loaded from the backend and then printed.
        List<Location> locations = LocationBackends.forServer(server).loadPlayerLocations(targetUuid);

        // The empty reply uses Format.infoMessage without the requester's text color, unlike the
        // heading below.
        if (locations.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Format.infoMessage(
                    Format.commandFeedback(server, player, "locations.location.none_for", targetName)), false);
            return 1;
        }

        // Get requesting player's text color
        Player playerData = Player.load(server, player.getUUID());
        ChatFormatting textFormatting = Format.resolveColor(
                playerData.textColor != null ? playerData.textColor : serverConfig.defaults.textColor);

        ctx.getSource().sendSuccess(() -> Format.infoMessage(textFormatting,
                Format.commandFeedback(server, player, "locations.location.player_heading", targetName)), false);

        for (Location loc : locations) {
            // Each entry is sent as its own chat message. The true flag is passed to every entry.
            Component entry = LocationPresenter.locationEntry(loc, serverConfig, playerData, true);
            ctx.getSource().sendSuccess(() -> entry, false);
        }

        return 1;
    }

    /**
     * Does the same as listPlayer for a target given by uuid, and also works for non-player
     * sources.
     */
    public static int sendPlayerLocationList(CommandSourceStack source, UUID targetUuid, String targetName) {
        MinecraftServer server = source.getServer();
        ServerConfig serverConfig = ServerConfig.load(server);
        // getPlayer returns null for non-player sources. Then viewerData stays null and the
        // server's default text color is used.
        ServerPlayer viewer = source.getPlayer();
        Player viewerData = viewer != null ? Player.load(server, viewer.getUUID()) : null;
        net.minecraft.ChatFormatting textFormatting = viewerData != null && viewerData.textColor != null
                ? Format.resolveColor(viewerData.textColor)
                : Format.resolveColor(serverConfig.defaults.textColor);

        List<Location> locations = LocationBackends.forServer(server).loadPlayerLocations(targetUuid);

        if (locations.isEmpty()) {
            source.sendSuccess(() -> Format.infoMessage(
                    Format.commandFeedback(server, viewer, "locations.location.none_for", targetName)), false);
            return 1;
        }

        source.sendSuccess(() -> Format.infoMessage(textFormatting,
                Format.commandFeedback(server, viewer, "locations.location.player_heading", targetName)), false);

        for (Location loc : locations) {
            // viewerData may be null here when the request came from the console.
            Component entry = LocationPresenter.locationEntry(loc, serverConfig, viewerData, true);
            source.sendSuccess(() -> entry, false);
        }

        return 1;
    }

    // ── 3. show ────────────────────────────────────────────────────

    public static int show(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return show(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
    }

    /**
     * Shows the detail view for one name. Automatic entries are checked before stored or
     * accessible locations.
     */
    public static int show(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        ServerConfig serverConfig = ServerConfig.load(server);
        Player playerData = Player.load(server, uuid);
        BlockPos playerPosition = player.blockPosition();
        String playerDimension = player.level().dimension().identifier().toString();

        // Check automatic locations (death / respawn) first
        Location automaticLocation = resolveAutomaticLocation(playerData, name, serverConfig);
        if (automaticLocation != null) {
            LocationData data = new LocationData(automaticLocation);
            ChatFormatting headingFormatting = LocationPresenter.resolveHeadingFormat(playerData, serverConfig);
            ChatFormatting textFormatting = LocationPresenter.resolveTextFormat(playerData, serverConfig);
            ChatFormatting linkFormatting = LocationPresenter.resolveLinkFormat(playerData, serverConfig);
            // Conversion targets the automatic entry's id when it has one and falls back to its
            // name. For example, an entry with id null and name "death-1" uses "death-1".
            String convertTarget = automaticLocation.getId() != null ? automaticLocation.getId() : automaticLocation.getName();
            String automaticActionTarget = actionTarget(automaticLocation);
            // Guiding and teleport links share the same run-command target. The server's
            // allowGuiding and allowTeleport flags are passed alongside, so the presenter decides
            // which links appear.
            Component detail = LocationPresenter.buildAutomaticDetailMessage(data, playerPosition,
                    playerDimension, player.getYRot(), EffectiveConfig.distanceMode(serverConfig, playerData),
                    headingFormatting, textFormatting, linkFormatting,
                    automaticActionTarget, serverConfig.allowGuiding,
                    automaticActionTarget, serverConfig.allowTeleport,
                    convertTarget, convertTarget);
            source.sendSuccess(() -> detail, false);
            return 1;
        }

        // A null result covers both names that do not exist and names the player cannot see, and
        // both get the same not_found reply.
        LocationLookup.ResolvedLocation resolved = LocationLookup.resolveAccessibleLocation(server, uuid, name, true);
        if (resolved == null) {
            source.sendFailure(Format.commandError(server, "locations.location.not_found", Format.displayName(name)));
            return 0;
        }

        Location location = resolved.location();
        LocationData data = new LocationData(location);
        // The viewer's alias is shown as the name. The original name is passed only when the alias
        // differs, otherwise null, so the presenter can tell the two cases apart.
        String displayName = LocationAliasResolver.viewerDisplay(location, playerData, resolved.kind());
        String originalDisplayName = LocationAliasResolver.hasDistinctViewerAlias(location, playerData, resolved.kind())
                ? LocationAliasResolver.originalDisplay(location, playerData, resolved.kind())
                : null;
        Component detail = LocationPresenter.buildLocationDetailMessage(
                location,
                data,
                LocationPresenter.LocationDisplayConfig.forServer(serverConfig, playerData, uuid),
                playerPosition,
                playerDimension,
                player.getYRot(),
                resolved.ownerName(),
                displayName,
                originalDisplayName
        );
        source.sendSuccess(() -> detail, false);
        return 1;
    }

    // ── 5. set - public ──────────────────────────────────────────

    public static int setPublic(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setPublic(ctx.getSource(), StringArgumentType.getString(ctx, "name"), BoolArgumentType.getBool(ctx, "value"));
    }

    /**
     * Runs inside editOwnedLocation, so only the caller's own locations can be changed, and any
     * positive return saves the whole list.
     */
    public static int setPublic(CommandSourceStack source, String name, boolean makePublic) throws CommandSyntaxException {
        return editOwnedLocation(source, name, (target, ctx, server, uuid, locationName) -> {
            // An unchanged visibility still returns 1, so editOwnedLocation saves the list even
            // though nothing changed.
            if (target.isPublic() == makePublic) {
                String visibilityWord = makePublic ? "public" : "private";
                ctx.sendSuccess(() -> Format.commandSuccess(server, "locations.location.visibility_unchanged", Format.displayName(locationName), visibilityWord), false);
                return 1;
            }
            // Only making a location public is gated, and the checks run in this order: server
            // toggle, player permission, then a case-insensitive name clash with other players'
            // public locations. Making a location private has no such checks.
            if (makePublic) {
                ServerConfig serverConfig = ServerConfig.load(server);
                if (!serverConfig.allowPublic) {
                    ctx.sendFailure(Format.commandError(server, "locations.location.public_disabled"));
                    return 0;
                }
                if (!PlayerGrantResolver.canPublishPublic(ctx, serverConfig, uuid)) {
                    ctx.sendFailure(Format.commandError(server, "locations.location.no_permission_public"));
                    return 0;
                }
                if (LocationBackends.forServer(server).loadAllPublicExcluding(uuid).stream()
                        .anyMatch(location -> location.getName().equalsIgnoreCase(locationName))) {
                    ctx.sendFailure(Format.commandError(server, "locations.location.public_name_conflict", locationName));
                    return 0;
                }
            }
            // setPublic changes the Location object inside the list that editOwnedLocation loaded.
            // That list is what gets saved after this returns 1.
            target.setPublic(makePublic);
            String status = makePublic ? "public" : "private";
            ctx.sendSuccess(() -> Format.commandSuccess(server, "locations.location.visibility_changed", Format.displayName(locationName), status), false);
            return 1;
        });
    }

    /**
     * Builds a store bound to one player's own locations. Each call fetches the backend afresh,
     * the same as the anonymous store in add.
     */
    private static LocationStorePort playerStore(MinecraftServer server, UUID uuid) {
        return new LocationStorePort() {
            @Override
            public List<Location> load() {
                return LocationBackends.forServer(server).loadPlayerLocations(uuid);
            }

            @Override
            public void save(List<Location> locs) {
                LocationBackends.forServer(server).savePlayerLocations(uuid, locs);
            }
        };
    }

    // ── 6. set - color ───────────────────────────────────────────

    public static int setColor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setColor(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "color"));
    }

    /**
     * Checks the color before any edit. An unknown name fails without touching storage, and the
     * normalized name is what gets stored.
     */
    public static int setColor(CommandSourceStack source, String name, String colorName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        ServerConfig config = ServerConfig.load(server);
        String normalizedColor = Format.resolveFeatureColorName(colorName, null, config.defaults);
        if (normalizedColor == null) {
            source.sendFailure(Format.commandError(source.getServer(), "locations.location.color_unknown", colorName));
            return 0;
        }

        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);
        // The success message is built before the edit, using the typed name and the normalized
        // color. LocationService sends it only if the edit goes through. The last argument reports
        // not_owned or not_found when no own location matches.
        return LocationService.editField(
                name,
                loc -> loc.setColor(normalizedColor),
                Format.commandSuccess(server, "locations.location.color_set", Format.displayName(name), normalizedColor),
                playerStore(server, uuid),
                serverMessages(source, server),
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
    }

    // ── 7. set - symbol ──────────────────────────────────────────

    public static int setSymbol(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSymbol(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "symbol"));
    }

    /**
     * The symbol is checked before the player is resolved, so an unknown symbol gets the symbol
     * error even from a non-player source.
     */
    public static int setSymbol(CommandSourceStack source, String name, String symbolName) throws CommandSyntaxException {
        if (!Symbol.containsKey(symbolName)) {
            source.sendFailure(Format.commandError(source.getServer(), "locations.location.symbol_unknown", symbolName));
            return 0;
        }

        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        // The success message shows both the symbol's character from Symbol.charFor and its key.
        return LocationService.editField(
                name,
                loc -> loc.setSymbol(symbolName),
                Format.commandSuccess(server, "locations.location.symbol_set", Format.displayName(name), Symbol.charFor(symbolName), symbolName),
                playerStore(server, uuid),
                serverMessages(source, server),
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
    }

    // ── 8. set - description ─────────────────────────────────────

    public static int setDescription(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setDescription(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "description"));
    }

    /**
     * The description is stored exactly as typed, with no normalization or length check here.
     */
    public static int setDescription(CommandSourceStack source, String name, String description) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);
        return LocationService.editField(
                name,
                loc -> loc.setDescription(description),
                Format.commandSuccess(server, "locations.location.description_set", Format.displayName(name)),
                playerStore(server, uuid),
                serverMessages(source, server),
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
    }

    // ── 9. set - arrival ─────────────────────────────────────────

    public static int setArrival(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setArrival(ctx.getSource(), StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "distance"));
    }

    /**
     * A negative distance selects the reset message but is still passed as is to
     * setArrivalDistance. For example, -1 prints "reset" and stores -1, while 12 prints "set to
     * 12" and stores 12.
     */
    public static int setArrival(CommandSourceStack source, String name, int distance) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        Component arrivalMsg = distance < 0
                ? Format.commandSuccess(server, "locations.location.arrival_distance_reset", Format.displayName(name))
                : Format.commandSuccess(server, "locations.location.arrival_distance_set", Format.displayName(name), distance);

        return LocationService.editField(
                name,
                loc -> loc.setArrivalDistance(distance),
                arrivalMsg,
                playerStore(server, uuid),
                serverMessages(source, server),
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
    }

    // ── 10. set - announcement ───────────────────────────────────

    public static int setAnnouncement(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setAnnouncement(ctx.getSource(), StringArgumentType.getString(ctx, "name"),
                StringArgumentType.getString(ctx, "mode"));
    }

    /**
     * The mode is validated against AnnouncementMode and then stored in normalized form. The same
     * normalized value appears in the success message.
     */
    public static int setAnnouncement(CommandSourceStack source, String name, String mode) throws CommandSyntaxException {
        if (!AnnouncementMode.isValid(mode)) {
            source.sendFailure(Format.commandError(source.getServer(), "locations.location.invalid_announcement_mode", mode));
            return 0;
        }
        String normalized = AnnouncementMode.normalize(mode);
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        int result = LocationService.editField(
                name,
                loc -> loc.setAnnouncement(normalized),
                Format.commandSuccess(server, "locations.location.announcement_set", Format.displayName(name), normalized),
                playerStore(server, uuid),
                serverMessages(source, server),
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
        // Cooldowns for this player are cleared only after a positive result. A failed lookup or
        // ownership failure leaves them as they were.
        if (result > 0) {
            ServerAnnouncementManager.clearPlayerCooldowns(uuid);
        }
        return result;
    }

    // ── 11. remove ───────────────────────────────────────────────

    public static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return promptRemove(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
    }

    public static int confirmRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return confirmRemove(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
    }

    /**
     * Sends a yes/no prompt and changes nothing. The actual removal happens only when the player
     * runs the confirm command it embeds.
     */
    public static int promptRemove(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        ServerConfig serverConfig = ServerConfig.load(server);
        Player playerData = Player.load(server, uuid);

        // Automatic entries are resolved before owned ones, matching the order confirmRemove uses
        // when it removes.
        String displayName = resolveRemoveDisplayName(server, uuid, playerData, serverConfig, name);
        if (displayName == null) {
            return failEditOwnershipOrMissing(source, server, uuid, name);
        }

        // The confirm command carries the raw query, not the resolved name, so confirmRemove
        // resolves the query again when it runs.
        String yesCommand = "/location edit " + name + " remove confirm";
        Component question = Format.commandFeedback(server, player, "locations.location.remove_confirm",
                Format.displayName(displayName));
        source.sendSuccess(() -> ChatConfirmationPrompt.yesNoQuestion(question, yesCommand), false);
        return 1;
    }

    /**
     * Removes by trying automatic lists first. The owned list is consulted only when the automatic
     * removal returns zero or less.
     */
    public static int confirmRemove(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        ServerConfig serverConfig = ServerConfig.load(server);
        Player playerData = Player.load(server, uuid);
        AutomaticLocationStorePort automaticStore = automaticStore(server, uuid, playerData);

        MessagePort messages = serverMessages(source, server);

        // Automatic entries are matched with the same resolver used by show and promptRemove.
        int automaticResult = LocationService.removeAutomatic(
                name,
                automaticStore,
                query -> resolveAutomaticLocation(playerData, query, serverConfig),
                messages);
        // Any positive automatic result is turned into 1.
        if (automaticResult > 0) {
            return 1;
        }

        return LocationService.remove(
                name,
                playerStore(server, uuid),
                messages,
                () -> failEditOwnershipOrMissing(source, server, uuid, name));
    }

    /**
     * The port returns the Player object's own list references. saveAll replaces all three lists
     * and then writes the whole Player record, so any other field changed on playerData is saved
     * too.
     */
    private static AutomaticLocationStorePort automaticStore(MinecraftServer server, UUID uuid, Player playerData) {
        return new AutomaticLocationStorePort() {
            @Override
            public List<Location> loadLocations() {
                return playerData.locations;
            }

            @Override
            public List<Location> loadDeaths() {
                return playerData.deaths;
            }

            @Override
            public List<Location> loadRespawns() {
                return playerData.respawns;
            }

            @Override
            public void saveAll(List<Location> locations, List<Location> deaths, List<Location> respawns) {
                playerData.locations = locations;
                playerData.deaths = deaths;
                playerData.respawns = respawns;
                Player.save(server, uuid, playerData);
            }
        };
    }

    /**
     * Returns the name shown in the prompt: an automatic entry first, then an owned location, and
     * null when neither matches.
     */
    private static String resolveRemoveDisplayName(MinecraftServer server, UUID uuid, Player playerData,
            ServerConfig serverConfig, String query) {
        Location automatic = resolveAutomaticLocation(playerData, query, serverConfig);
        if (automatic != null) {
            return automatic.getName();
        }
        Location owned = LocationLookup.resolveOwnLocation(server, uuid, query);
        if (owned != null) {
            return owned.getName();
        }
        return null;
    }

    // ── 12. rename clear ─────────────────────────────────────────

    public static int renameClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return renameClear(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
    }

    /**
     * A null new name makes rename clear a viewer alias. On an own location the same call fails
     * with new_name_empty.
     */
    public static int renameClear(CommandSourceStack source, String name) throws CommandSyntaxException {
        return rename(source, name, null);
    }

    // ── 13. rename ───────────────────────────────────────────────

    public static int rename(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return rename(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "newname"));
    }

    /**
     * Renames an own location in storage, or sets or clears the viewer's personal alias for a
     * public or shared location, depending on how the name resolves.
     */
    public static int rename(CommandSourceStack source, String name, @Nullable String newName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        LocationLookup.ResolvedLocation resolved = LocationLookup.resolveAccessibleLocation(server, uuid, name, true);
        if (resolved == null) {
            source.sendFailure(Format.commandError(server, "locations.location.not_found", Format.displayName(name)));
            return 0;
        }

        // Null becomes the empty string, so renameClear and a label that normalizes to nothing
        // take the same path below.
        String normalizedNew = newName != null ? LocationNames.normalizeUserLabel(newName) : "";

        // Own locations are renamed for real. The stored name, not the typed query, identifies the
        // target. The raw new name goes to LocationService, and the predicate reports a clash when
        // another player's public location already uses the new slug, ignoring case.
        if (resolved.kind() == LocationAliasResolver.TargetKind.OWN) {
            if (normalizedNew.isEmpty()) {
                source.sendFailure(Format.commandError(server, "locations.location.new_name_empty"));
                return 0;
            }
            return LocationService.rename(
                    resolved.location().getName(),
                    newName,
                    playerStore(server, uuid),
                    serverMessages(source, server),
                    () -> 0,
                    slug -> LocationBackends.forServer(server).loadAllPublicExcluding(uuid).stream()
                            .anyMatch(loc -> loc.getName().equalsIgnoreCase(slug)));
        }

        // Aliases on public locations are keyed by location id, so a public location that needs an
        // id and lacks one is rejected before anything is loaded.
        if (resolved.kind() == LocationAliasResolver.TargetKind.PUBLIC
                && LocationAliasResolver.requiresPublicLocationId(resolved.location())) {
            source.sendFailure(Format.commandError(server, "locations.location.alias_location_id_missing"));
            return 0;
        }

        Player playerData = Player.load(server, uuid);
        Location location = resolved.location();
        String locationId = location.getId();

        // An empty label clears the alias rather than failing, which is how renameClear works for
        // locations the player does not own.
        if (normalizedNew.isEmpty()) {
            clearViewerAlias(playerData, resolved);
            Player.save(server, uuid, playerData);
            source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.location.alias_removed"), false);
            return 1;
        }

        // The length cap is checked on the normalized label, the same form that gets stored.
        if (normalizedNew.length() > LocationNames.MAX_NAME_LENGTH) {
            source.sendFailure(Format.commandError(server, "locations.location.name_invalid"));
            return 0;
        }

        // The location's own id is passed along, so setting the same alias again on the same
        // location can be told apart from a clash with another location.
        if (LocationAliasResolver.viewerAliasTaken(server, uuid, playerData, normalizedNew, locationId)) {
            source.sendFailure(Format.commandError(server, "locations.location.alias_conflict", normalizedNew));
            return 0;
        }

        // A shared location whose entry cannot be found by id is reported as not found, even
        // though resolution succeeded.
        if (resolved.kind() == LocationAliasResolver.TargetKind.SHARED) {
            Player.SharedLocation shared = findSharedEntry(playerData, locationId);
            if (shared == null) {
                source.sendFailure(Format.commandError(server, "locations.location.not_found", Format.displayName(name)));
                return 0;
            }
            LocationAliasResolver.setSharedViewerAlias(shared, normalizedNew);
        } else {
            LocationAliasResolver.setPublicViewerAlias(playerData, locationId, normalizedNew);
        }

        // The player is saved before the confirmation is sent. The message shows the original name
        // next to the new alias.
        Player.save(server, uuid, playerData);
        String originalDisplay = LocationAliasResolver.originalDisplay(location, playerData, resolved.kind());
        source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.location.alias_set", originalDisplay, normalizedNew), false);
        return 1;
    }

    // ── convert ──────────────────────────────────────────────────

    public static int convertAutomatic(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return convertAutomatic(
                ctx.getSource(),
                StringArgumentType.getString(ctx, "name"),
                StringArgumentType.getString(ctx, "newname")
        );
    }

    /**
     * Converts a death or respawn entry into a named location. The whole exchange is read from and
     * written to the Player record.
     */
    public static int convertAutomatic(CommandSourceStack source, String query, String newName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        Player playerData = Player.load(server, uuid);
        // Works the same way as automaticStore: the port hands out the Player's own lists and
        // saveAll writes the whole record back.
        AutomaticLocationStorePort store = new AutomaticLocationStorePort() {
            @Override
            public List<Location> loadLocations() {
                return playerData.locations;
            }

            @Override
            public List<Location> loadDeaths() {
                return playerData.deaths;
            }

            @Override
            public List<Location> loadRespawns() {
                return playerData.respawns;
            }

            @Override
            public void saveAll(List<Location> locations, List<Location> deaths, List<Location> respawns) {
                playerData.locations = locations;
                playerData.deaths = deaths;
                playerData.respawns = respawns;
                Player.save(server, uuid, playerData);
            }
        };

        return LocationService.convertAutomatic(
                query,
                newName,
                store,
                target -> resolveAutomaticLocation(playerData, target, ServerConfig.load(server)),
                serverMessages(source, server));
    }

    // ── 14. hide / unhide ──────────────────────────────────────────

    public static int setHidden(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setHidden(ctx.getSource(),
                StringArgumentType.getString(ctx, "name"),
                BoolArgumentType.getBool(ctx, "value"));
    }

    /**
     * Adds or removes a location id in the player's hidden list. Own locations cannot be hidden.
     */
    public static int setHidden(CommandSourceStack source, String query, boolean hide) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        Player playerData = Player.load(server, uuid);
        // A missing hidden list is created in memory. It is saved only if an id is actually added
        // or removed below.
        if (playerData.hidden == null) {
            playerData.hidden = new java.util.ArrayList<>();
        }

        // Hiding always resolves the query to a location. Unhiding first accepts the query as a
        // stored id, so an id whose location no longer resolves can still be removed, and only
        // then falls back to resolving the name.
        String locationId = hide
                ? LocationLookup.resolveHideableLocationId(server, uuid, query)
                : playerData.hidden.contains(query) ? query : LocationLookup.resolveHideableLocationId(server, uuid, query);

        if (locationId == null) {
            // When nothing hideable matches but the query names one of the player's own locations,
            // a dedicated message explains that own locations are not hidden this way.
            if (LocationLookup.resolveOwnLocation(server, uuid, query) != null) {
                source.sendFailure(Format.commandError(server, player,
                        hide ? "locations.location.hide.no_own" : "locations.location.unhide.no_own"));
                return 0;
            }
            source.sendFailure(Format.commandError(server, player,
                    hide ? "locations.location.hide.not_found" : "locations.location.unhide.not_found",
                    Format.displayName(query)));
            return 0;
        }

        // The display name prefers the viewer's alias for the matching public or shared location
        // and falls back to the raw query.
        String displayName = resolveHideableDisplayName(server, uuid, playerData, locationId, query);
        boolean isHidden = playerData.hidden.contains(locationId);

        // Hiding an id that is already hidden, or unhiding one that is not, fails with 0 and does
        // not save.
        if (hide) {
            if (isHidden) {
                source.sendFailure(Format.commandError(server, player,
                        "locations.location.hide.already_hidden", displayName));
                return 0;
            }
            playerData.hidden.add(locationId);
            Player.save(server, uuid, playerData);
            source.sendSuccess(() -> Format.commandSuccess(server, player,
                    "locations.location.hide.now_hidden", displayName), false);
            return 1;
        }

        if (!isHidden) {
            source.sendFailure(Format.commandError(server, player,
                    "locations.location.unhide.not_hidden", displayName));
            return 0;
        }

        playerData.hidden.remove(locationId);
        Player.save(server, uuid, playerData);
        source.sendSuccess(() -> Format.commandSuccess(server, player,
                "locations.location.unhide.now_visible", displayName), false);
        return 1;
    }

    // ── Suggestion providers ───────────────────────────────────────

    public static java.util.concurrent.CompletableFuture<Suggestions> suggestSymbolNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Each symbol key is suggested with its color code as the tooltip text.
        Symbol.forEach((name, colorCode) ->
                builder.suggest(name, Component.literal(colorCode)));
        return builder.buildFuture();
    }

    public static java.util.concurrent.CompletableFuture<Suggestions> suggestAnnouncementModes(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        AnnouncementMode.editableValues().forEach(builder::suggest);
        return builder.buildFuture();
    }

    public static java.util.concurrent.CompletableFuture<Suggestions> suggestColors(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        Format.suggestFeatureColorNames(builder);
        return builder.buildFuture();
    }

    /**
     * Offers the location's current description so it can be edited. It reads the already-parsed
     * name argument and uses the first own location that matches, ignoring case.
     */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestCurrentDescription(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(ctx, "name");

            String currentDesc = LocationBackends.forServer(PlayerUtil.serverOf(player))
                    .loadPlayerLocations(player.getUUID()).stream()
                    .filter(l -> l.getName().equalsIgnoreCase(name))
                    .map(l -> l.getDescription())
                    .findFirst()
                    .orElse("");

            // An empty or missing description adds no suggestion.
            if (!currentDesc.isEmpty()) {
                builder.suggest(currentDesc);
            }
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }

        return builder.buildFuture();
    }

    /**
     * Suggests the player's own location names in backend order, and suggests nothing for
     * non-player sources.
     */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestOwn(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            LocationBackends.forServer(PlayerUtil.serverOf(player)).loadPlayerLocations(player.getUUID())
                    .forEach(loc -> builder.suggest(loc.getName()));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }
        return builder.buildFuture();
    }

    /** Player's own locations, other players' public locations and shared locations. */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestOwnAndPublic(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Own names, other players' public names and shared names are each sorted on their own,
        // ignoring case, and added in that order. Duplicate names across groups are not removed.
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            MinecraftServer server = PlayerUtil.serverOf(player);
            UUID uuid = player.getUUID();
            Player playerData = Player.load(server, uuid);
            // Own locations first
            LocationBackends.forServer(server).loadPlayerLocations(uuid).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(builder::suggest);
            // Other players' public locations
            LocationBackends.forServer(server).loadAllPublicExcluding(uuid).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(builder::suggest);
            if (playerData.shared != null) {
                playerData.shared.stream()
                        .filter(shared -> shared.location != null)
                        .map(shared -> shared.location.getName())
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .forEach(builder::suggest);
            }
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }
        return builder.buildFuture();
    }

    /** Own, shared and other players' public location names, without duplicates. */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestEditable(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // The LinkedHashSet drops exact duplicates and keeps first-seen order: own, then shared,
        // then public. For example, own "Base" and public "Base" appear once, while "base" and
        // "Base" both remain because matching is case-sensitive.
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            MinecraftServer server = PlayerUtil.serverOf(player);
            UUID uuid = player.getUUID();

            Player playerData = Player.load(server, uuid);

            LinkedHashSet<String> names = new LinkedHashSet<>();
            LocationBackends.forServer(server).loadPlayerLocations(uuid).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(names::add);
            if (playerData.shared != null) {
                playerData.shared.stream()
                        .filter(shared -> shared.location != null)
                        .map(shared -> shared.location.getName())
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .forEach(names::add);
            }
            LocationBackends.forServer(server).loadAllPublicExcluding(uuid).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(names::add);
            names.forEach(builder::suggest);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }
        return builder.buildFuture();
    }

    /**
     * Suggests only names that setHidden can act on: other players' public locations and shared
     * entries, unsorted. Own locations are never offered.
     */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestHideable(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            MinecraftServer server = PlayerUtil.serverOf(player);
            UUID uuid = player.getUUID();

            Player playerData = Player.load(server, uuid);

            LocationBackends.forServer(server).loadAllPublicExcluding(uuid).forEach(loc -> builder.suggest(loc.getName()));
            if (playerData.shared != null) {
                playerData.shared.stream()
                        .filter(shared -> shared.location != null)
                        .forEach(shared -> builder.suggest(shared.location.getName()));
            }
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }
        return builder.buildFuture();
    }

    /**
     * Suggests the names of public and shared locations whose ids are in the hidden list. Stored
     * ids that match no current location add nothing.
     */
    public static java.util.concurrent.CompletableFuture<Suggestions> suggestHiddenLocations(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            MinecraftServer server = PlayerUtil.serverOf(player);
            UUID uuid = player.getUUID();

            Player playerData = Player.load(server, uuid);

            if (playerData.hidden == null || playerData.hidden.isEmpty()) {
                return builder.buildFuture();
            }

            LocationBackends.forServer(server).loadAllPublicExcludingMapped(uuid).stream()
                    .filter(e -> e.getValue().getId() != null && playerData.hidden.contains(e.getValue().getId().toString()))
                    .forEach(e -> builder.suggest(e.getValue().getName()));
            if (playerData.shared != null) {
                playerData.shared.stream()
                        .filter(shared -> shared.location != null && shared.location.getId() != null
                                && playerData.hidden.contains(shared.location.getId().toString()))
                        .forEach(shared -> builder.suggest(shared.location.getName()));
            }
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
        }
        return builder.buildFuture();
    }

    public static java.util.concurrent.CompletableFuture<Suggestions> suggestListTargets(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            MinecraftServer server = PlayerUtil.serverOf(player);
            UUID uuid = player.getUUID();
            Player playerData = Player.load(server, uuid);
            // Dimensions come from own locations and from all other public locations, including
            // hidden ones, and may contain duplicates when passed to suggestTargets.
            List<String> dimensions = Stream.concat(
                LocationBackends.forServer(server).loadPlayerLocations(uuid).stream()
                    .map(Location::getDimension),
                LocationBackends.forServer(server).loadAllPublicExcludingMapped(uuid).stream()
                    .map(e -> e.getValue().getDimension())
            ).toList();
            // The shared target is offered only when at least one shared entry still has a
            // location.
            boolean includeShared = playerData.shared != null
                && playerData.shared.stream().anyMatch(shared -> shared.location != null);
            LocationListTargets.suggestTargets(builder, dimensions, true, includeShared);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ignored) {
            // Non-player sources still get the fixed targets, with no dimensions and no shared
            // option.
            LocationListTargets.suggestTargets(builder, List.of(), true, false);
        }
        return builder.buildFuture();
    }

    // ── Private helpers ────────────────────────────────────────────

    static int failEditOwnershipOrMissing(CommandSourceStack source, MinecraftServer server, UUID uuid, String query) {
        // Tells apart a location the player can see but does not own (not_owned) from one that
        // cannot be resolved at all (not_found). Both cases send a failure and return 0.
        LocationLookup.ResolvedLocation resolved = LocationLookup.resolveAccessibleLocation(server, uuid, query, true);
        if (resolved != null && resolved.kind() != LocationAliasResolver.TargetKind.OWN) {
            source.sendFailure(Format.commandError(server, "locations.location.not_owned"));
            return 0;
        }
        source.sendFailure(Format.commandError(server, "locations.location.not_found", Format.displayName(query)));
        return 0;
    }

    /**
     * An edit step run against one of the player's own locations. A positive return tells
     * editOwnedLocation to save the list.
     */
    private interface LocationEditAction {
        int apply(Location target, CommandSourceStack source, MinecraftServer server, UUID uuid, String name) throws CommandSyntaxException;
    }

    private static int editOwnedLocation(CommandContext<CommandSourceStack> ctx, LocationEditAction action) throws CommandSyntaxException {
        // Reads the name argument from the context and delegates to the overload below.
        return editOwnedLocation(ctx.getSource(), StringArgumentType.getString(ctx, "name"), action);
    }

    /**
     * Loads the player's list, picks the first entry that matches the name ignoring case, and lets
     * the action change it in place. The same list object is then saved whole, and only when the
     * action returns more than 0.
     */
    private static int editOwnedLocation(CommandSourceStack ctx, String name, LocationEditAction action) throws CommandSyntaxException {
        ServerPlayer player = ctx.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        List<Location> locations = LocationBackends.forServer(server).loadPlayerLocations(uuid);
        Location target = locations.stream()
                .filter(l -> l.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);

        if (target == null) {
            return failEditOwnershipOrMissing(ctx, server, uuid, name);
        }

        int result = action.apply(target, ctx, server, uuid, name);
        if (result > 0) {
            LocationBackends.forServer(server).savePlayerLocations(uuid, locations);
        }
        return result;
    }

    /**
     * Looks in other players' public locations first, then shared entries, and uses the viewer's
     * alias in either case. When the id is in neither, the formatted raw query is used.
     */
    private static String resolveHideableDisplayName(MinecraftServer server, UUID uuid, Player playerData,
            String locationId, String fallbackQuery) {
        return LocationBackends.forServer(server).loadAllPublicExcluding(uuid).stream()
                .filter(location -> locationId.equals(location.getId()))
                .map(location -> LocationAliasResolver.viewerDisplay(location, playerData,
                        LocationAliasResolver.TargetKind.PUBLIC))
                .findFirst()
                .or(() -> playerData.shared == null ? java.util.Optional.empty()
                : playerData.shared.stream()
                        .filter(shared -> shared.location != null && locationId.equals(shared.location.getId()))
                        .map(shared -> LocationAliasResolver.viewerDisplay(shared.location, playerData,
                                LocationAliasResolver.TargetKind.SHARED))
                        .findFirst())
                .orElse(Format.displayName(fallbackQuery));
    }

    /**
     * For a shared target, the alias lives on the shared entry and nothing happens if that entry
     * is missing. Every other kind clears the public alias stored under the location id.
     */
    private static void clearViewerAlias(Player playerData, LocationLookup.ResolvedLocation resolved) {
        if (resolved.kind() == LocationAliasResolver.TargetKind.SHARED) {
            Player.SharedLocation shared = findSharedEntry(playerData, resolved.location().getId());
            if (shared != null) {
                LocationAliasResolver.clearSharedViewerAlias(shared);
            }
            return;
        }
        LocationAliasResolver.clearPublicViewerAlias(playerData, resolved.location().getId());
    }

    /**
     * Returns null when there are no shared entries or no id to match, and skips entries whose
     * location is null.
     */
    private static @Nullable Player.SharedLocation findSharedEntry(Player playerData, @Nullable String locationId) {
        if (playerData.shared == null || locationId == null) {
            return null;
        }
        return playerData.shared.stream()
                .filter(shared -> shared.location != null && locationId.equals(shared.location.getId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Loads everything a listing needs in one pass. It tracks the player, loads config and player
     * data, removes hidden public and shared entries, and optionally adds automatic entries.
     */
    private static ListContext loadListContext(ServerPlayer player, boolean includeAutomatic) {
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        PlayerUtil.trackPlayer(server, player);

        ServerConfig serverConfig = ServerConfig.load(server);
        Player playerData = Player.load(server, uuid);

        List<Location> own = LocationBackends.forServer(server).loadPlayerLocations(uuid);
        // Entries with a null id, or a player with no hidden list, are always kept. A location is
        // dropped only when its id string is in the hidden list.
        List<Map.Entry<UUID, Location>> otherPublic = LocationBackends.forServer(server).loadAllPublicExcludingMapped(uuid).stream()
                .filter(e -> e.getValue().getId() == null
                        || playerData.hidden == null
                        || !playerData.hidden.contains(e.getValue().getId().toString()))
            .toList();
        // Shared entries with a null location are kept here, so later code that reads this list
        // can still receive them.
        List<Player.SharedLocation> visibleShared = playerData.shared == null ? List.of()
            : playerData.shared.stream()
                .filter(shared -> shared.location == null
                    || shared.location.getId() == null
                    || playerData.hidden == null
                    || !playerData.hidden.contains(shared.location.getId().toString()))
                .toList();

        List<Location> deathLocations = List.of();
        List<Location> respawnLocations = List.of();
        // Automatic entries are included only when requested, and each kind appears only when its
        // effective retention is above zero. With death retention 0, stored deaths are left out of
        // the list.
        if (includeAutomatic) {
            deathLocations = EffectiveConfig.deathRetention(serverConfig, playerData) > 0
                    ? sortByNewest(playerData.deaths) : List.of();
            respawnLocations = EffectiveConfig.respawnRetention(serverConfig, playerData) > 0
                    ? sortByNewest(playerData.respawns) : List.of();
        }

        return new ListContext(serverConfig, playerData, own, otherPublic, visibleShared,
            deathLocations, respawnLocations);
    }

    /**
     * Prints nothing for a null or empty list. Otherwise it sends a heading and one message per
     * entry, each with a run-command target built from the entry.
     */
    private static void sendAutomaticSection(
            CommandSourceStack source,
            String heading,
            List<Location> locations,
            ListContext context) {
        if (locations == null || locations.isEmpty()) {
            return;
        }

        ChatFormatting headingFormatting = LocationPresenter.resolveHeadingFormat(
                context.playerData(), context.serverConfig());
        source.sendSuccess(() -> Format.heading(heading, headingFormatting), false);
        // Entries are sorted again by creation time, oldest first, which reverses the newest-first
        // order from sortByNewest. For example, times 300, 200, 100 print as 100, 200, 300.
        for (Location loc : locations.stream().sorted(java.util.Comparator.comparingLong(Location::getCreatedAt)).toList()) {
            Component entry = LocationPresenter.locationEntry(
                loc,
                null,
                LocationPresenter.LocationDisplayConfig.forServer(context.serverConfig(), context.playerData(), null),
                false,
                LocationCommandTargets.forRunCommand(loc));
            source.sendSuccess(() -> entry, false);
        }
    }

    /**
     * Gives the target used by show's automatic links. It is the same target sendAutomaticSection
     * builds for each entry.
     */
    private static String actionTarget(Location location) {
        return LocationCommandTargets.forRunCommand(location);
    }

    /**
     * Returns an empty list for null or empty input, drops null entries, and orders by creation
     * time from newest to oldest. For example, times 100, 300, 200 become 300, 200, 100.
     */
    private static List<Location> sortByNewest(List<Location> locs) {
        if (locs == null || locs.isEmpty()) return List.of();
        return locs.stream()
                .filter(l -> l != null)
                .sorted(java.util.Comparator.comparingLong(Location::getCreatedAt).reversed())
                .toList();
    }

    private static boolean nameExists(List<Location> locations, String name) {
        // The comparison ignores case, so "Base" and "base" count as the same name.
        return locations.stream().anyMatch(loc -> loc.getName().equalsIgnoreCase(name));
    }

    /**
     * A null or blank query returns null without searching, so empty input never matches a death
     * or respawn entry.
     */
    private static @Nullable Location resolveAutomaticLocation(Player playerData, String query, ServerConfig serverConfig) {
        if (query == null || query.isBlank()) {
            return null;
        }
        return AutomaticResolver.findInAutomaticLists(playerData, query);
    }

    /**
     * Holds one snapshot of config, player data and the filtered lists, so all sections of a
     * listing are drawn from the same data.
     */
    private record ListContext(
            ServerConfig serverConfig,
            Player playerData,
            List<Location> own,
            List<Map.Entry<UUID, Location>> otherPublic,
            List<Player.SharedLocation> visibleShared,
            List<Location> deathLocations,
            List<Location> respawnLocations) {}

    /**
     * Takes dimensions from own and other public locations only. Repeats are kept, since the list
     * is handed to orderedDimensionIds as is.
     */
    private static List<String> collectDimensionIds(ListContext context) {
        return Stream.concat(
            context.own().stream().map(Location::getDimension),
            context.otherPublic().stream().map(e -> e.getValue().getDimension())
        ).toList();
    }

    /**
     * Sends one section per dimension id, in the order given. The full own and public lists go out
     * with each id, and the presenter receives the id for that section.
     */
    private static void renderDimensionSections(
            CommandSourceStack source,
            ListContext context,
            Iterable<String> targets) {
        for (String dimensionId : targets) {
            String heading = Format.formatDimensionName(dimensionId);
            LocationPresenter.sendDimensionSection(source, dimensionId, heading, context.own(),
                    context.otherPublic(), context.serverConfig(), context.playerData());
        }
    }

    /**
     * Both checks compare dimension ids ignoring case, so a match in either own or public
     * locations is enough to render the section.
     */
    private static boolean hasAnyInDimension(ListContext context, String dimensionId) {
        boolean hasOwnInDim = context.own().stream()
                .anyMatch(loc -> loc.getDimension().equalsIgnoreCase(dimensionId));
        boolean hasPublicInDim = context.otherPublic().stream()
                .anyMatch(e -> e.getValue().getDimension().equalsIgnoreCase(dimensionId));
        return hasOwnInDim || hasPublicInDim;
    }

}
