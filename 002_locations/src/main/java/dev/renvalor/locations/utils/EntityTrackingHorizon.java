/*
 * Works out how far an entity search may reach for a viewer, collecting the bounding inputs into a
 * Horizon record. resolveForTrack and resolveForInspectFurthest turn the entity type's client
 * tracking range into blocks and branch on the viewer's level. On the client side the cap is the
 * render distance. On the server side it is the smaller of the scaled tracking distance and the
 * viewer's clamped view distance. When an input is missing the result is an empty horizon with the
 * 16-block minimum radius. logDebug writes a horizon as key=value pairs to the logger and, for a
 * server player, also sends it to that player.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.network.ServerPlayerDebugMirror;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves entity-only search horizon values for track and inspect flows.
 */
public final class EntityTrackingHorizon {

    /**
     * Floor for trackSearchRadius. Every Horizon built here, empty ones included, has at least
     * this radius.
     */
    private static final int MIN_TRACK_SEARCH_RADIUS = 16;

    /**
     * Tags where the search reads entities from, and the slug is the text written into debug
     * output.
     */
    public enum SearchScope {
        CLIENT_TRACKED("client_tracked"),
        SERVER_LOADED("server_loaded");

        private final String slug;

        SearchScope(String slug) {
            this.slug = slug;
        }

        public String slug() {
            return slug;
        }
    }

    /**
     * Nullable fields are inputs not available on the side that built the record, and they are
     * left out of debug output. trackSearchRadius is a primitive and always set.
     */
    public record Horizon(
            SearchScope searchScope,
            @Nullable Integer viewDistanceChunks,
            @Nullable Integer simulationDistanceChunks,
            @Nullable Integer entityBroadcastRangePercent,
            @Nullable Double entityDistanceScaling,
            @Nullable Integer entityTrackingRangeBlocks,
            @Nullable Integer scaledTrackingRangeBlocks,
            @Nullable Integer viewCapBlocks,
            @Nullable Integer maxDistanceBlocks,
            int trackSearchRadius
    ) {
    }

    private EntityTrackingHorizon() {
    }

    /**
     * Returns an empty client-tracked horizon when the type name does not resolve or the viewer
     * has no level.
     */
    public static Horizon resolveForTrack(Entity viewer, String entityTypePath) {
        EntityType<?> entityType = resolveEntityType(entityTypePath);
        if (entityType == null) {
            return emptyHorizon(SearchScope.CLIENT_TRACKED);
        }

        // The tracking range is in chunks and is converted to blocks, so a range of 5 becomes 80
        // blocks.
        int entityTrackingRangeBlocks = entityType.clientTrackingRange() * 16;
        Level level = viewer.level();
        if (level == null) {
            return emptyHorizon(SearchScope.CLIENT_TRACKED);
        }

        if (level.isClientSide()) {
            return resolveClientTrackHorizon(entityTrackingRangeBlocks);
        }

        // The server may be null here, and resolveServerTrackHorizon then returns an empty
        // horizon.
        return resolveServerTrackHorizon(viewer, entityTrackingRangeBlocks, level.getServer());
    }

    /**
     * Uses the target's own type, so no name lookup can fail. The empty and server-side results
     * are tagged SERVER_LOADED, while the client-side result keeps CLIENT_TRACKED from the track
     * horizon.
     */
    public static Horizon resolveForInspectFurthest(Entity viewer, Entity target) {
        Level level = viewer.level();
        if (level == null) {
            return emptyHorizon(SearchScope.SERVER_LOADED);
        }

        int entityTrackingRangeBlocks = target.getType().clientTrackingRange() * 16;
        if (level.isClientSide()) {
            return resolveClientInspectHorizon(entityTrackingRangeBlocks);
        }

        return resolveServerInspectHorizon(viewer, entityTrackingRangeBlocks, level.getServer());
    }

    public static void logDebug(
            Logger logger,
            String event,
            Entity viewer,
            Horizon horizon,
            @Nullable Entity target
    ) {
        // The line is built as "<event> horizon", then an optional distance, the scope, and only
        // the non-null fields, ending with track_search_radius.
        StringBuilder message = new StringBuilder(event).append(" horizon");
        if (target != null) {
            // The distance is the square root of the squared distance, printed with two decimals
            // in Locale.ROOT so the separator is a dot.
            message.append(" distance=")
                    .append(String.format(Locale.ROOT, "%.2f", Math.sqrt(viewer.distanceToSqr(target))));
        }
        message.append(" search_scope=").append(horizon.searchScope().slug());

        appendField(message, "view_distance_chunks", horizon.viewDistanceChunks());
        appendField(message, "simulation_distance_chunks", horizon.simulationDistanceChunks());
        appendField(message, "entity_broadcast_range_percent", horizon.entityBroadcastRangePercent());
        appendField(message, "entity_distance_scaling", horizon.entityDistanceScaling());
        appendField(message, "entity_tracking_range_blocks", horizon.entityTrackingRangeBlocks());
        appendField(message, "scaled_tracking_range_blocks", horizon.scaledTrackingRangeBlocks());
        appendField(message, "view_cap_blocks", horizon.viewCapBlocks());
        appendField(message, "max_distance_blocks", horizon.maxDistanceBlocks());
        appendField(message, "track_search_radius", horizon.trackSearchRadius());

        logger.debugInfo("{}", message);
        // Other viewers only get the log line.
        if (viewer instanceof ServerPlayer serverPlayer) {
            ServerPlayerDebugMirror.send(serverPlayer, message.toString());
        }
    }

    @Nullable
    private static Double resolveEntityDistanceScaling(MinecraftServer server) {
        if (server instanceof DedicatedServer) {
            // Dedicated servers do not expose the client-side entity distance scaling option.
            return null;
        }
        // Only reached when the server is not a DedicatedServer, so the client in the same process
        // is asked for its option.
        return Minecraft.getInstance().options.entityDistanceScaling().get();
    }

    /**
     * Returns null for null or blank input, and for a name that is no valid path or no registered
     * type. The path is lowercased and looked up in the default namespace, so "Zombie" is looked
     * up as "zombie".
     */
    @Nullable
    public static EntityType<?> resolveEntityType(String entityTypePath) {
        if (entityTypePath == null || entityTypePath.isBlank()) {
            return null;
        }

        Identifier id = Identifier.tryParse("minecraft:" + entityTypePath.toLowerCase(Locale.ROOT));
        return id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    private static Horizon resolveServerTrackHorizon(
            Entity viewer,
            int entityTrackingRangeBlocks,
            @Nullable MinecraftServer server
    ) {
        if (server == null) {
            return emptyHorizon(SearchScope.CLIENT_TRACKED);
        }

        int viewDistanceChunks = server.getPlayerList().getViewDistance();
        int simulationDistanceChunks = server.getPlayerList().getSimulationDistance();
        // A non-player viewer falls back to the server view distance as its requested distance.
        int requestedViewDistance = viewer instanceof ServerPlayer serverPlayer
                ? serverPlayer.requestedViewDistance()
                : viewDistanceChunks;
        // The request is bounded below by 2 and above by the server's view distance. Server 10
        // with a request of 12 gives 10 and a 160-block cap; a request of 1 gives 2 and 32 blocks.
        int playerViewDistance = Mth.clamp(requestedViewDistance, 2, viewDistanceChunks);
        int viewCapBlocks = playerViewDistance * 16;

        // The broadcast percentage is only read from a dedicated server, so on other servers it
        // stays null.
        int scaledTrackingRangeBlocks = server.getScaledTrackingDistance(entityTrackingRangeBlocks);
        Integer entityBroadcastRangePercent = server instanceof DedicatedServer dedicatedServer
                ? dedicatedServer.entityBroadcastRangePercentage()
                : null;
        Double entityDistanceScaling = resolveEntityDistanceScaling(server);
        // The search reaches no farther than either limit. A scaled range of 80 with a 160 cap
        // gives 80, and the radius is max(16, 80) = 80; a scaled range of 8 still searches 16.
        int maxDistanceBlocks = Math.min(scaledTrackingRangeBlocks, viewCapBlocks);

        return new Horizon(
                SearchScope.CLIENT_TRACKED,
                viewDistanceChunks,
                simulationDistanceChunks,
                entityBroadcastRangePercent,
                entityDistanceScaling,
                entityTrackingRangeBlocks,
                scaledTrackingRangeBlocks,
                viewCapBlocks,
                maxDistanceBlocks,
                Math.max(EntityTrackingHorizon.MIN_TRACK_SEARCH_RADIUS, maxDistanceBlocks)
        );
    }

    /**
     * Same computation as resolveServerTrackHorizon with only the scope tag changed, so edits to
     * one usually belong in both.
     */
    private static Horizon resolveServerInspectHorizon(
            Entity viewer,
            int entityTrackingRangeBlocks,
            @Nullable MinecraftServer server
    ) {
        if (server == null) {
            return emptyHorizon(SearchScope.SERVER_LOADED);
        }

        int viewDistanceChunks = server.getPlayerList().getViewDistance();
        int simulationDistanceChunks = server.getPlayerList().getSimulationDistance();
        int requestedViewDistance = viewer instanceof ServerPlayer serverPlayer
                ? serverPlayer.requestedViewDistance()
                : viewDistanceChunks;
        int playerViewDistance = Mth.clamp(requestedViewDistance, 2, viewDistanceChunks);
        int viewCapBlocks = playerViewDistance * 16;
        int scaledTrackingRangeBlocks = server.getScaledTrackingDistance(entityTrackingRangeBlocks);
        Integer entityBroadcastRangePercent = server instanceof DedicatedServer dedicatedServer
                ? dedicatedServer.entityBroadcastRangePercentage()
                : null;
        Double entityDistanceScaling = resolveEntityDistanceScaling(server);
        int maxDistanceBlocks = Math.min(scaledTrackingRangeBlocks, viewCapBlocks);

        return new Horizon(
                SearchScope.SERVER_LOADED,
                viewDistanceChunks,
                simulationDistanceChunks,
                entityBroadcastRangePercent,
                entityDistanceScaling,
                entityTrackingRangeBlocks,
                scaledTrackingRangeBlocks,
                viewCapBlocks,
                maxDistanceBlocks,
                Math.max(EntityTrackingHorizon.MIN_TRACK_SEARCH_RADIUS, maxDistanceBlocks)
        );
    }

    /**
     * The client side has no scaled tracking value or broadcast percentage, so those stay null and
     * the view cap alone becomes the maximum distance.
     */
    private static Horizon resolveClientTrackHorizon(int entityTrackingRangeBlocks) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return emptyHorizon(SearchScope.CLIENT_TRACKED);
        }

        // Render distance in chunks, converted to blocks below: 12 chunks gives a 192-block cap
        // and radius.
        Integer viewDistanceChunks = client.options.getEffectiveRenderDistance();
        Integer simulationDistanceChunks = client.level.getServerSimulationDistance();
        Double entityDistanceScaling = client.options.entityDistanceScaling().get();

        Integer viewCapBlocks = viewDistanceChunks == null ? null : viewDistanceChunks * 16;
        // Without a view cap the radius falls back to the 16-block minimum.
        int trackSearchRadius = viewCapBlocks == null
                ? EntityTrackingHorizon.MIN_TRACK_SEARCH_RADIUS
                : Math.max(EntityTrackingHorizon.MIN_TRACK_SEARCH_RADIUS, viewCapBlocks);

        return new Horizon(
                SearchScope.CLIENT_TRACKED,
                viewDistanceChunks,
                simulationDistanceChunks,
                null,
                entityDistanceScaling,
                entityTrackingRangeBlocks,
                null,
                viewCapBlocks,
                viewCapBlocks,
                trackSearchRadius
        );
    }

    /**
     * Copies every field of the client track horizon, including its CLIENT_TRACKED scope.
     */
    private static Horizon resolveClientInspectHorizon(int entityTrackingRangeBlocks) {
        Horizon trackHorizon = resolveClientTrackHorizon(entityTrackingRangeBlocks);
        return new Horizon(
                SearchScope.CLIENT_TRACKED,
                trackHorizon.viewDistanceChunks(),
                trackHorizon.simulationDistanceChunks(),
                trackHorizon.entityBroadcastRangePercent(),
                trackHorizon.entityDistanceScaling(),
                trackHorizon.entityTrackingRangeBlocks(),
                trackHorizon.scaledTrackingRangeBlocks(),
                trackHorizon.viewCapBlocks(),
                trackHorizon.maxDistanceBlocks(),
                trackHorizon.trackSearchRadius()
        );
    }

    /**
     * Every bound is null, and only the scope and the minimum radius are kept.
     */
    private static Horizon emptyHorizon(SearchScope searchScope) {
        return new Horizon(
                searchScope,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                EntityTrackingHorizon.MIN_TRACK_SEARCH_RADIUS
        );
    }

    /**
     * Null values are skipped entirely, so the line lists only known inputs.
     */
    private static void appendField(StringBuilder message, String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        message.append(' ').append(key).append('=');
        // Doubles are printed with two decimals in Locale.ROOT, so a scaling of 1.0 becomes
        // entity_distance_scaling=1.00. Every other value goes through append unchanged.
        if (value instanceof Double doubleValue) {
            message.append(String.format(Locale.ROOT, "%.2f", doubleValue));
            return;
        }
        message.append(value);
    }
}
