/*
 * Server-side entry point for the locations mod: at startup it registers the command and feature
 * bootstraps, the version handshake, the network payload types and their receivers, and the server
 * lifecycle and connection hooks. Most of the file handles profile migration. First the client
 * sends metadata, which opens a pending request stored in ServerConfig.migrations, and admins are
 * told about it. A later transfer whose token matches an accepted request imports the uploaded
 * locations into the player's stored data. Each migration handler reloads the config and purges
 * expired requests, saving only when something was purged, then checks its own rules in order and
 * stops at the first failure with a chat error. Player join also triggers orphan-data notices for
 * admins, pending-request reminders, share deliveries and migration hints.
 */
package dev.renvalor.locations;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.commons.logging.Logger;
import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.locations.announcement.AnnouncementServerBootstrap;
import dev.renvalor.locations.automatic.AutomaticCaptureServerBootstrap;
import dev.renvalor.locations.backend.LocationBackend;
import dev.renvalor.locations.backend.LocationRuntimeContexts;
import dev.renvalor.locations.backend.RuntimeModeResolver;
import dev.renvalor.locations.backend.ServerLocationBackend;
import dev.renvalor.locations.command.ServerLocationCommand;
import dev.renvalor.locations.command.admin.Admin;
import dev.renvalor.locations.command.admin.AdminForward;
import dev.renvalor.locations.command.biome.BiomeServerBootstrap;
import dev.renvalor.locations.command.config.ConfigForward;
import dev.renvalor.locations.command.guide.GuideServerBootstrap;
import dev.renvalor.locations.command.location.LocationService;
import dev.renvalor.locations.command.share.Share;
import dev.renvalor.locations.command.track.TrackServerBootstrap;
import dev.renvalor.locations.command.waypoint.WaypointServerBootstrap;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.DataMigration;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.network.AdminServerRequestPayload;
import dev.renvalor.locations.network.ConfigServerRequestPayload;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.network.MigrationCancelPayload;
import dev.renvalor.locations.network.MigrationCompletePayload;
import dev.renvalor.locations.network.MigrationHintPayload;
import dev.renvalor.locations.network.MigrationMetadataPayload;
import dev.renvalor.locations.network.MigrationRequestPayload;
import dev.renvalor.locations.network.PlayerDebugLogPayload;
import dev.renvalor.locations.network.ServerHandshakeCompatibility;
import dev.renvalor.locations.network.ServerHandshakeNotices;
import dev.renvalor.locations.network.ServerMigrationHints;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registered as a Fabric ModInitializer, so onInitialize runs once when the mod loads.
 */
public class LocationsMod implements ModInitializer {

    public static final String MOD_ID = "locations";
    /**
     * Logger for startup and handshake messages; the per-player orphan logs use a separate server
     * logger built in notifyAdminsOfOrphans.
     */
    private static final Logger LOG = Logging.bootstrap();
    /**
     * Used only to serialize the uploaded location list so its real UTF-8 size can be compared
     * with the configured limit.
     */
    private static final Gson GSON = new Gson();
    /**
     * Length limits for migrated text fields, counted on the trimmed value by hasLengthInRange; a
     * name of 65 trimmed characters is rejected.
     */
    private static final int MIGRATION_MAX_NAME_LENGTH = 64;
    private static final int MIGRATION_MAX_ID_LENGTH = 64;
    private static final int MIGRATION_MAX_COLOR_LENGTH = 32;
    private static final int MIGRATION_MAX_SYMBOL_LENGTH = 32;
    private static final int MIGRATION_MAX_DIMENSION_LENGTH = 120;
    private static final int MIGRATION_MAX_BIOME_LENGTH = 120;
    private static final int MIGRATION_MAX_DESCRIPTION_LENGTH = 256;
    /**
     * Coordinate bounds for migrated locations: X and Z are limited in absolute value and Y to a
     * closed range, so a Y of exactly -2048 or 2048 passes while 2048.5 fails.
     */
    private static final double MIGRATION_MAX_ABS_XZ = 30_000_000D;
    private static final double MIGRATION_MIN_Y = -2048D;
    private static final double MIGRATION_MAX_Y = 2048D;

    @Override
    public void onInitialize() {
        ServerLocationCommand.register();
        AutomaticCaptureServerBootstrap.register();
        GuideServerBootstrap.register();
        TrackServerBootstrap.register();
        BiomeServerBootstrap.register();
        WaypointServerBootstrap.register();
        AnnouncementServerBootstrap.register();

        // Initialise the shared handshake core and register PING/PONG server
        // listeners before any player-facing payload is sent.
        String modVersion = FabricLoader.getInstance()
                .getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
        // The version string comes from the mod container's metadata and falls back to 0.0.0 when
        // the container cannot be found; the coordinator is initialized with it before get() is
        // used below.
        LocationsHandshakeCoordinator.initialize(modVersion);
        // On each client PING the server logs both versions, records compatibility for that
        // player, passes both versions to ServerHandshakeNotices and resends migration hints, so
        // the hint state follows the player as soon as the handshake arrives.
        LocationsHandshakeCoordinator.get().setOnServerPingReceived((payload, player) -> {
            LOG.info("Handshake: received PING from {} (client={}), sending PONG (server={})",
                    player.getName().getString(), payload.modVersion(), modVersion);
            ServerHandshakeCompatibility.recordFromPing(player, payload.modVersion(), modVersion);
            ServerHandshakeNotices.onClientPing(player, payload.modVersion(), modVersion);
            ServerMigrationHints.sendTo(player);
        });
        // The ping callback is installed first, so it is in place when the server listeners go
        // live.
        LocationsHandshakeCoordinator.get().registerServerListeners();

        // Serverbound types are the client's config and admin requests and the three migration
        // messages, each paired with its codec.
        PayloadTypeRegistry.serverboundPlay().register(ConfigServerRequestPayload.TYPE, ConfigServerRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AdminServerRequestPayload.TYPE, AdminServerRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MigrationMetadataPayload.TYPE, MigrationMetadataPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MigrationRequestPayload.TYPE, MigrationRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MigrationCancelPayload.TYPE, MigrationCancelPayload.CODEC);

        // Register outbound payload types so they can be sent to clients.
        PayloadTypeRegistry.clientboundPlay().register(MigrationHintPayload.TYPE, MigrationHintPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PlayerDebugLogPayload.TYPE, PlayerDebugLogPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MigrationCompletePayload.TYPE, MigrationCompletePayload.CODEC);

        // Each receiver hands its work to context.server().execute, so the handler body runs as a
        // server task rather than inside the network callback; the three migration receivers route
        // to the private handlers in this class.
        ServerPlayNetworking.registerGlobalReceiver(
                ConfigServerRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> ConfigForward.handle(context.player(), payload))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                AdminServerRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> AdminForward.handle(context.player(), payload))
        );
        ServerPlayNetworking.registerGlobalReceiver(
            MigrationMetadataPayload.TYPE,
            (payload, context) -> context.server().execute(() -> handleMigrationMetadataRequest(payload, context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
            MigrationRequestPayload.TYPE,
            (payload, context) -> context.server().execute(() -> handleMigrationRequest(payload, context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
            MigrationCancelPayload.TYPE,
            (payload, context) -> context.server().execute(() -> handleMigrationCancelRequest(payload, context.player()))
        );

        // At startup the runtime mode is resolved and logged and data migration runs; then the
        // config is loaded and expired migration requests are dropped, with a save only when the
        // purge removed at least one.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            RuntimeMode autoMode = RuntimeModeResolver.applyAuto(server);
            LOG.info("Resolved runtime mode: {}", autoMode);
            DataMigration.migrate(server);
            ServerConfig config = ServerConfig.load(server);
            if (ServerConfig.purgeExpiredMigrations(config, System.currentTimeMillis()) > 0) {
                ServerConfig.save(server, config);
            }
        });
        // Per-run runtime contexts are dropped when the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(LocationRuntimeContexts::clear);
        // Compatibility state is keyed by player UUID and dropped on disconnect; recordFromPing
        // writes it again when that player's next PING arrives.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ServerHandshakeCompatibility.clear(handler.player.getUUID()));
        // Join work is queued on the server and runs in this order: orphan notices and
        // pending-migration reminders (both reach admins only), undelivered share notifications,
        // then the migration hint.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            notifyAdminsOfOrphans(server, handler.player);
            notifyJoiningAdminOfPendingMigrations(server, handler.player);
            Share.deliverPendingNotifications(server, handler.player);
            ServerMigrationHints.sendTo(handler.player);
        }));
        LOG.info("Locations mod initialized.");
    }

    /**
     * Imports the uploaded locations once the stored request is accepted. Checks run in this
     * order: server present, handshake allows mod features, migration enabled, player not yet
     * migrated, token match, request accepted, approved profile, location count, serialized size.
     * The first failure sends a translated error and stops before any player data is written.
     */
    private static void handleMigrationRequest(MigrationRequestPayload payload, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server nothing can be loaded or saved, so the request is dropped silently.
        if (server == null) {
            return;
        }
        if (!ServerHandshakeCompatibility.allowsModFeatures(player.getUUID())) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.handshake.feature_blocked")));
            return;
        }

        // Expired requests are purged before the lookup so an expired approval cannot be used; the
        // config is written back only when the purge returned a positive count.
        ServerConfig config = ServerConfig.load(server);
        if (ServerConfig.purgeExpiredMigrations(config, System.currentTimeMillis()) > 0) {
            ServerConfig.save(server, config);
        }
        if (!config.allowMigration) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.disabled")));
            return;
        }

        // Player data loads before the request lookup; hasMigrated is set true further down, which
        // makes each player's transfer a one-time action.
        Player playerData = Player.load(server, player.getUUID());
        if (playerData.hasMigrated) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.already_migrated")));
            return;
        }

        String uuid = player.getUUID().toString();
        // Only the first request stored for this player's UUID is considered.
        ServerConfig.MigrationRequest request = config.migrations.stream()
                .filter(entry -> uuid.equals(entry.uuid))
                .findFirst()
                .orElse(null);
        // The stored token must be non-blank and exactly equal, case included, to the one sent; a
        // fresh request stores an empty token, so it fails here until its token is replaced.
        if (request == null || request.token == null || request.token.isBlank() || !request.token.equals(payload.token())) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.invalid_token")));
            return;
        }
        // Reached only with a matching token. An unaccepted request whose token is declined in any
        // letter case gets the declined message; for example, stored "declined" and sent
        // "declined" pass the equals check above and land here. Any other unaccepted token gets
        // the not-approved message.
        if (!request.accepted) {
            if ("declined".equalsIgnoreCase(request.token)) {
                player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.request_declined")));
            } else {
                player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.request_not_approved")));
            }
            return;
        }

        // Enforce the exact approved profile at transfer time, so approval
        // cannot be reused for a different local profile later.
        String requestedProfile = request.profileName != null ? request.profileName.trim() : "";
        String uploadedProfile = payload.profileName() != null ? payload.profileName().trim() : "";
        // Both sides are trimmed and compared ignoring case, so an approved " Survival" matches an
        // upload of "survival "; when no profile was recorded, any uploaded profile is accepted.
        if (!requestedProfile.isBlank() && !requestedProfile.equalsIgnoreCase(uploadedProfile)) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                    "locations.migration.approved_profile_mismatch",
                    requestedProfile
            )));
            return;
        }

        // Re-validate transfer size on handoff so metadata preflight cannot be
        // spoofed by sending a larger payload in the actual migration request.
        if (payload.locations().size() > Math.max(1, config.migration.maxLocationsPerRequest)) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                    "locations.migration.payload_exceeds_locations",
                    config.migration.maxLocationsPerRequest
            )));
            return;
        }
        // Kilobytes become bytes after a floor of 1: a configured 0 gives 1024 bytes and 256 gives
        // 262144.
        int maxBytes = Math.max(1, config.migration.maxEstimatedKbPerRequest) * 1024;
        // Size is measured on the Gson JSON of the list encoded as UTF-8, so a character outside
        // ASCII in a name counts as more than one byte.
        int actualBytes = GSON.toJson(payload.locations()).getBytes(StandardCharsets.UTF_8).length;
        if (actualBytes > maxBytes) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                    "locations.migration.payload_exceeds_size",
                    config.migration.maxEstimatedKbPerRequest
            )));
            return;
        }

        // The backend's stored list for this player is the base, and the uploaded entries are
        // appended to it.
        LocationBackend backend = new ServerLocationBackend(server);
        List<Location> serverLocations = backend.loadPlayerLocations(player.getUUID());
        // These sets hold the lowercased ids and names seen so far, covering both stored and
        // already-imported entries, so duplicates inside the upload itself are skipped too.
        Set<String> existingIds = new HashSet<>();
        Set<String> existingNames = new HashSet<>();
        for (Location location : serverLocations) {
            if (location.getId() != null) {
                existingIds.add(location.getId().toLowerCase(Locale.ROOT));
            }
            // Names are keyed for every stored location, ids only when present.
            existingNames.add(location.getName().toLowerCase(Locale.ROOT));
        }

        int imported = 0;
        int skipped = 0;
        // Each uploaded entry is validated, normalized, checked for a clash and then appended,
        // with imported and skipped counting the outcomes.
        for (Location location : payload.locations()) {
            if (!isValidMigratedLocation(location)) {
                skipped++;
                continue;
            }

            // The name is trimmed before the duplicate check; the id is replaced with its trimmed
            // form only when that form is non-empty.
            String normalizedName = location.getName().trim();
            String normalizedId = location.getId() == null ? null : location.getId().trim();
            location.setName(normalizedName);
            if (normalizedId != null && !normalizedId.isEmpty()) {
                location.setId(normalizedId);
            }

            String idKey = location.getId() == null ? null : location.getId().toLowerCase(Locale.ROOT);
            String nameKey = location.getName().toLowerCase(Locale.ROOT);
            // A clash on either key skips the entry: a stored "Home" blocks an uploaded " home "
            // once it is trimmed and lowercased.
            if ((idKey != null && existingIds.contains(idKey)) || existingNames.contains(nameKey)) {
                skipped++;
                continue;
            }
            serverLocations.add(location);
            imported++;
            existingNames.add(nameKey);
            if (idKey != null) {
                existingIds.add(idKey);
            }
        }

        // The merged list replaces the player's locations, and the migrated flag is set even when
        // nothing was imported, so any second transfer is refused by the hasMigrated check.
        playerData.locations = serverLocations;
        playerData.hasMigrated = true;
        Player.save(server, player.getUUID(), playerData);

        // The request is removed only after the player data is saved, so the approval and its
        // token are used up by this transfer.
        config.migrations.removeIf(entry -> uuid.equals(entry.uuid));
        ServerConfig.save(server, config);

        int importedCount = imported;
        int skippedCount = skipped;
        // The approved profile name is reported when one was recorded; otherwise the name as
        // uploaded is reported.
        String migratedProfile = !requestedProfile.isBlank() ? requestedProfile : payload.profileName();

        // With at least one import, a success line reports the imported and skipped counts;
        // otherwise an info line reports only the skips.
        if (importedCount > 0) {
            player.sendSystemMessage(Format.successMessage(Component.translatable(
                    "locations.migration.success",
                    importedCount,
                    migratedProfile,
                    skippedCount
            )));
        } else {
            player.sendSystemMessage(Format.infoMessage(Component.translatable(
                "locations.migration.no_new",
                migratedProfile,
                skippedCount
            )));
        }

        // Notify the client that migration is complete.
        if (ServerPlayNetworking.canSend(player, MigrationCompletePayload.TYPE)) {
            // Sent only when the client can receive this payload type; a client that cannot still
            // gets the chat message above.
            ServerPlayNetworking.send(player, new MigrationCompletePayload(migratedProfile));
        }
        // User just finished migration; no longer needs the migration hint.
        ServerMigrationHints.sendTo(player);
    }

    /**
     * Opens a migration request from client-reported metadata, with no location data attached. It
     * shares the first four checks with handleMigrationRequest, then validates the profile name
     * and sizes and refuses a second entry for the same UUID. Finally it stores an unaccepted
     * request and tells online admins and the player.
     */
    private static void handleMigrationMetadataRequest(MigrationMetadataPayload payload, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        if (!ServerHandshakeCompatibility.allowsModFeatures(player.getUUID())) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.handshake.feature_blocked")));
            return;
        }

        ServerConfig config = ServerConfig.load(server);
        if (ServerConfig.purgeExpiredMigrations(config, System.currentTimeMillis()) > 0) {
            ServerConfig.save(server, config);
        }
        if (!config.allowMigration) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.disabled")));
            return;
        }

        Player playerData = Player.load(server, player.getUUID());
        if (playerData.hasMigrated) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.already_migrated")));
            return;
        }

        // The reported values must be positive and the profile non-blank; zero locations or zero
        // bytes count as an invalid payload, not an empty migration.
        if (payload.profileName() == null || payload.profileName().isBlank() || payload.locationCount() <= 0 || payload.estimatedBytes() <= 0) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.invalid_payload")));
            return;
        }
        // These are the same floored limits as in the transfer, applied here to the client's own
        // figures; handleMigrationRequest checks them again against the real upload.
        if (payload.locationCount() > Math.max(1, config.migration.maxLocationsPerRequest)) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                    "locations.migration.exceeds_max_locations",
                    config.migration.maxLocationsPerRequest
            )));
            return;
        }
        int maxBytes = Math.max(1, config.migration.maxEstimatedKbPerRequest) * 1024;
        if (payload.estimatedBytes() > maxBytes) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                    "locations.migration.exceeds_max_size",
                    config.migration.maxEstimatedKbPerRequest
            )));
            return;
        }

        String uuid = player.getUUID().toString();
        // Any stored entry for this UUID blocks a new one, whether it is pending, accepted or
        // declined, until that entry leaves the list.
        boolean alreadyPending = config.migrations.stream().anyMatch(entry -> uuid.equals(entry.uuid));
        if (alreadyPending) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.request_already_pending")));
            return;
        }

        // The request records who asked, the profile, the reported sizes and the creation time in
        // epoch milliseconds.
        ServerConfig.MigrationRequest request = new ServerConfig.MigrationRequest();
        request.uuid = uuid;
        request.playerName = player.getName().getString();
        request.profileName = payload.profileName();
        request.locationCount = payload.locationCount();
        request.estimatedBytes = payload.estimatedBytes();
        request.timestamp = System.currentTimeMillis();
        request.accepted = false;

        // An empty token marks the request as not yet approved.
        request.token = "";
        // The request is saved before admins are notified, so the accept, decline and delete links
        // in their message refer to a stored request.
        config.migrations.add(request);
        ServerConfig.save(server, config);

        sendMigrationRequestAdminNotice(server, config, request);

        player.sendSystemMessage(Format.infoMessage(Component.translatable("locations.migration.request_submitted")));
        // User just submitted; no longer needs the migration hint.
        ServerMigrationHints.sendTo(player);
    }

    /**
     * Withdraws the player's own request while it is still pending. The sent profile, trimmed,
     * must match the stored one ignoring case. Accepted requests cannot be withdrawn, and a
     * declined one is reported as if no request existed. This handler does not check
     * allowMigration or hasMigrated.
     */
    private static void handleMigrationCancelRequest(MigrationCancelPayload payload, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        if (!ServerHandshakeCompatibility.allowsModFeatures(player.getUUID())) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.handshake.feature_blocked")));
            return;
        }

        // A null profile becomes empty and is rejected the same way as a blank one.
        String profileName = payload.profileName() != null ? payload.profileName().trim() : "";
        if (profileName.isBlank()) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.invalid_payload")));
            return;
        }

        ServerConfig config = ServerConfig.load(server);
        if (ServerConfig.purgeExpiredMigrations(config, System.currentTimeMillis()) > 0) {
            ServerConfig.save(server, config);
        }

        String uuid = player.getUUID().toString();
        ServerConfig.MigrationRequest request = config.migrations.stream()
            .filter(entry -> uuid.equals(entry.uuid))
            .findFirst()
            .orElse(null);
        if (request == null) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.no_pending_request")));
            return;
        }
        // For example, a stored "Creative" matches a sent " creative", while a null stored profile
        // matches nothing.
        if (request.profileName == null || !request.profileName.equalsIgnoreCase(profileName)) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable(
                "locations.migration.cancel_profile_mismatch",
                request.profileName
            )));
            return;
        }
        if (request.accepted) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.cancel_already_accepted")));
            return;
        }
        if ("declined".equalsIgnoreCase(request.token)) {
            player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.migration.no_pending_request")));
            return;
        }

        // This removes every entry with this UUID, not only the one that was checked.
        config.migrations.removeIf(entry -> uuid.equals(entry.uuid));
        ServerConfig.save(server, config);

        player.sendSystemMessage(Format.infoMessage(Component.translatable(
            "locations.migration.request_cancelled",
            profileName
        )));
        // Hints are resent because the pending state just changed.
        ServerMigrationHints.sendTo(player);
    }

    /**
     * Builds the admin line once and sends it to each online player that passes Admin.isAdmin;
     * admins who are offline see it when they next join, through
     * notifyJoiningAdminOfPendingMigrations.
     */
    private static void sendMigrationRequestAdminNotice(MinecraftServer server, ServerConfig config, ServerConfig.MigrationRequest request) {
        String playerName = migrationRequestDisplayName(server, config, request);
        // Integer division with a floor of 1: 500 bytes shows as 1 KB and 3000 bytes as 2 KB.
        int estimatedKb = Math.max(1, request.estimatedBytes / 1024);

        net.minecraft.network.chat.MutableComponent adminMessage = buildMigrationRequestAdminMessage(
                config,
                playerName,
                request.locationCount,
                estimatedKb
        );

        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (Admin.isAdmin(online.createCommandSourceStack())) {
                online.sendSystemMessage(adminMessage);
            }
        }
    }

    /**
     * Reminds a joining admin of each request that is neither accepted nor declined, one chat line
     * per request; it returns early for non-admins and for a null or empty list. Expired entries
     * are not purged here.
     */
    private static void notifyJoiningAdminOfPendingMigrations(MinecraftServer server, ServerPlayer joiningPlayer) {
        if (!Admin.isAdmin(joiningPlayer.createCommandSourceStack())) {
            return;
        }

        ServerConfig config = ServerConfig.load(server);
        if (config.migrations == null || config.migrations.isEmpty()) {
            return;
        }

        for (ServerConfig.MigrationRequest request : config.migrations) {
            if (request.accepted || "declined".equalsIgnoreCase(request.token)) {
                continue;
            }

            String playerName = migrationRequestDisplayName(server, config, request);
            int estimatedKb = Math.max(1, request.estimatedBytes / 1024);
            net.minecraft.network.chat.MutableComponent adminMessage = buildMigrationRequestAdminMessage(
                    config,
                    playerName,
                    request.locationCount,
                    estimatedKb
            );
            joiningPlayer.sendSystemMessage(adminMessage);
        }
    }

    /**
     * Builds an English chat line naming the player, the count and the size, followed by Accept,
     * Decline and Delete links that run the admin migration commands with the display name as
     * argument. Link colors come from the config defaults, while the highlighted values use
     * yellow.
     */
    private static net.minecraft.network.chat.MutableComponent buildMigrationRequestAdminMessage(
            ServerConfig config,
            String playerName,
            int locationCount,
            int estimatedKb
    ) {
        ChatFormatting successFormatting = Format.resolveColor(config.defaults.successColor);
        ChatFormatting failureFormatting = Format.resolveColor(config.defaults.failureColor);
        ChatFormatting linkFormatting = Format.resolveColor(config.defaults.linkColor);

        return Format.literal("[Locations] ")
                .append(Format.styled(ChatFormatting.YELLOW, "%s", playerName))
                .append(Format.literal(" requested migration of "))
                .append(Format.styled(ChatFormatting.YELLOW, "%d", locationCount))
                .append(Format.literal(" locations (~"))
                .append(Format.styled(ChatFormatting.YELLOW, "%d", estimatedKb))
                .append(Format.literal(" KB). "))
                .append(Format.actionLink(
                        "Accept",
                        successFormatting,
                        "/location admin migration accept " + playerName,
                        false
                ))
                .append(Format.literal(" "))
                .append(Format.actionLink(
                        "Decline",
                        failureFormatting,
                        "/location admin migration decline " + playerName,
                        false
                ))
                .append(Format.literal(" "))
                .append(Format.actionLink(
                        "Delete",
                        linkFormatting,
                        "/location admin migration delete " + playerName,
                        false
                ));
    }

    /**
     * Picks the name to show for a request: the stored player name if non-blank, else the name of
     * an online player with that UUID, else a non-blank name from the config's player list, else
     * the raw UUID string.
     */
    private static String migrationRequestDisplayName(MinecraftServer server, ServerConfig config, ServerConfig.MigrationRequest request) {
        if (request.playerName != null && !request.playerName.isBlank()) {
            return request.playerName;
        }

        // A malformed UUID string makes UUID.fromString throw IllegalArgumentException, which is
        // swallowed so the lookup falls through to the config list.
        try {
            ServerPlayer online = server.getPlayerList().getPlayer(UUID.fromString(request.uuid));
            if (online != null) {
                return online.getName().getString();
            }
        } catch (IllegalArgumentException ignored) {
        }

        if (config.players != null) {
            for (PlayerConfig playerConfig : config.players) {
                if (request.uuid.equals(playerConfig.uuid) && playerConfig.name != null && !playerConfig.name.isBlank()) {
                    return playerConfig.name;
                }
            }
        }
        return request.uuid;
    }

    /**
     * Tells a joining admin about stored data for the profiles Admin.detectOrphans returns, but
     * only while the whitelist is on. Each skip reason and the final count are logged at debug
     * level through a logger tied to the joiner.
     */
    private static void notifyAdminsOfOrphans(MinecraftServer server, ServerPlayer joiningPlayer) {
        String joinerName = joiningPlayer != null ? joiningPlayer.getGameProfile().name() : "<null>";
        if (joiningPlayer == null) {
            return;
        }
        ServerConfig config = ServerConfig.load(server);
        Logger orphanLogger = Logging.server(server, joinerName, joiningPlayer.getUUID());
        if (!Admin.isAdmin(joiningPlayer.createCommandSourceStack())) {
            orphanLogger.debug("Orphan notify skipped for {}: joiner is not an admin", joinerName);
            return;
        }

        // With the whitelist off, no orphan notices are sent.
        if (!server.getPlayerList().isUsingWhitelist()) {
            orphanLogger.debug("Orphan notify skipped for {}: whitelist is off (isUsingWhitelist=false)", joinerName);
            return;
        }

        List<GameProfile> orphans = Admin.detectOrphans(server);
        if (orphans.isEmpty()) {
            orphanLogger.debug("Orphan notify skipped for {}: detectOrphans returned empty", joinerName);
            return;
        }

        for (GameProfile orphan : orphans) {
            // A profile without a name is shown, and targeted by both commands, by its UUID
            // string.
            String displayName = orphan.name() != null ? orphan.name() : orphan.id().toString();
            String cleanupCmd = "/location admin cleanup orphan " + displayName;
            // Each orphan gets its own line with Remove and Ignore links that run the admin
            // cleanup commands.
            net.minecraft.network.chat.MutableComponent message = Format.literal("[Locations] Stored data exists for ")
                .append(
                    Format.styled(ChatFormatting.YELLOW,
                        "%s", displayName))
                .append(Format.literal(" who is not on the whitelist.  "))
                .append(
                    Format.actionLink("Remove",
                        Format.resolveColor(config.defaults.failureColor),
                        cleanupCmd,
                        true))
                .append(Format.literal(" "))
                .append(
                    Format.actionLink("Ignore",
                        Format.resolveColor(config.defaults.accentColor),
                        "/location admin cleanup ignore " + displayName,
                        true));
            joiningPlayer.sendSystemMessage(message);
        }
        orphanLogger.debug("Orphan notify sent to joiner {}: {} orphan(s)", joinerName, orphans.size());
    }

    /**
     * Accepts an uploaded location only if every field meets the migration rules. The name must
     * pass LocationService after trimming and be 1 to 64 trimmed characters. The dimension must be
     * present, and the optional description, biome and id must be within their limits. Coordinates
     * must be finite and in bounds, and color and symbol must each be blank or a known name. Any
     * failure returns false, and the caller counts the entry as skipped.
     */
    private static boolean isValidMigratedLocation(Location location) {
        if (location == null) {
            return false;
        }

        String name = location.getName();
        if (name == null || !LocationService.isValidLocationName(name.trim())) {
            return false;
        }

        if (!hasLengthInRange(location.getName(), 1, MIGRATION_MAX_NAME_LENGTH)) {
            return false;
        }
        // The dimension uses a minimum of 1, so null or blank is rejected; the next three fields
        // use 0 and so accept null.
        if (!hasLengthInRange(location.getDimension(), 1, MIGRATION_MAX_DIMENSION_LENGTH)) {
            return false;
        }
        if (!hasLengthInRange(location.getDescription(), 0, MIGRATION_MAX_DESCRIPTION_LENGTH)) {
            return false;
        }
        if (!hasLengthInRange(location.getBiome(), 0, MIGRATION_MAX_BIOME_LENGTH)) {
            return false;
        }
        if (!hasLengthInRange(location.getId(), 0, MIGRATION_MAX_ID_LENGTH)) {
            return false;
        }

        // NaN must be ruled out first because every comparison with NaN is false, so the range
        // checks below would let it through; for example, Math.abs(NaN) > 30000000 is false.
        if (!isFinite(location.getX()) || !isFinite(location.getY()) || !isFinite(location.getZ())) {
            return false;
        }
        // Bounds are inclusive: an x of 30000000 passes and 30000000.5 fails.
        if (Math.abs(location.getX()) > MIGRATION_MAX_ABS_XZ || Math.abs(location.getZ()) > MIGRATION_MAX_ABS_XZ) {
            return false;
        }
        if (location.getY() < MIGRATION_MIN_Y || location.getY() > MIGRATION_MAX_Y) {
            return false;
        }

        String color = location.getColor();
        // A null or blank color means no color and is allowed.
        if (color != null && !color.isBlank()) {
            if (!hasLengthInRange(color, 1, MIGRATION_MAX_COLOR_LENGTH)) {
                return false;
            }
            // Enforce known chat-color vocabulary regardless of config filters.
            ChatFormatting formatting = Format.colorByName(color);
            // An unrecognized color name is rejected, not replaced with a default.
            if (formatting == null) {
                return false;
            }
        }

        String symbol = location.getSymbol();
        // The symbol is optional in the same way, and its lookup uses the trimmed text.
        if (symbol != null && !symbol.isBlank()) {
            if (!hasLengthInRange(symbol, 1, MIGRATION_MAX_SYMBOL_LENGTH)) {
                return false;
            }
            // Enforce known symbol vocabulary regardless of config filters.
            if (!Symbol.containsKey(symbol.trim())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Null counts as length zero, so it passes only when min is 0; otherwise the trimmed length
     * must lie within min and max inclusive, so "  ab " counts as 2.
     */
    private static boolean hasLengthInRange(String value, int min, int max) {
        if (value == null) {
            return min == 0;
        }
        int len = value.trim().length();
        return len >= min && len <= max;
    }

    /**
     * True for ordinary numbers and false for NaN and both infinities.
     */
    private static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
