/*
 * Works out how far a biome search may reach for one viewer and packs the result, with the inputs
 * it used, into a Horizon record. Callers first build MaxBiomeDistanceLimits through forServer or
 * forClient. They then pass it to resolveForSearch, which chooses the server, client or empty path
 * from the entity's level. logDebug turns a Horizon into a key=value line for the logger and, for
 * server players, for the debug mirror. Only the client path narrows the locate radius further, by
 * render distance. No state is kept between calls.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.network.ServerPlayerDebugMirror;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves how far biome searches may reach (config vs loaded terrain vs
 * validation limits).
 *
 * <p>
 * {@link #resolveForSearch} auto-detects client vs server from the entity level.
 * </p>
 */
public final class BiomeSearchHorizon {

    /** Minimum configurable max biome distance. */
    public static final int MIN_CONFIG = 128;

    /** Upper bound for locate search distances. */
    public static final int MAX_LOCATE = 6400;

    /** Where the search horizon was resolved from. */
    public enum SearchScope {
        /** Server-authoritative locate. */
        SERVER_LOCATE("server_locate"),
        /** Client-side search over loaded terrain. */
        CLIENT_LOADED("client_loaded");

        /**
         * Lowercase label written as search_scope in logDebug output.
         */
        private final String slug;

        SearchScope(String slug) {
            this.slug = slug;
        }

        public String slug() {
            return slug;
        }
    }

    /**
     * Config horizon inputs captured without a live entity.
     */
    public record MaxBiomeDistanceLimits(int worldMax, int playerMax, int effectiveMax) {
        /**
         * worldMax is the config default, and playerMax is -1 when there is no player record.
         * effectiveMax is EffectiveConfig's value capped by validationMax. For example, an
         * effective 8000 on a server whose absolute world size exceeds 6400 gives 6400.
         */
        public static MaxBiomeDistanceLimits forServer(
                ServerConfig config,
                @Nullable Player player,
                @Nullable MinecraftServer server) {
            int worldMax = config.defaults.maxBiomeDistance;
            int playerMax = player != null ? player.maxBiomeDistance : -1;
            int effective = EffectiveConfig.maxBiomeDistance(config, player);
            return new MaxBiomeDistanceLimits(worldMax, playerMax, Math.min(effective, validationMax(server)));
        }

        /**
         * Client limits carry no player value (-1) and are capped only by MAX_LOCATE. For example,
         * configMax 10000 gives effectiveMax 6400 while worldMax still reports 10000.
         */
        public static MaxBiomeDistanceLimits forClient(int configMax) {
            int effectiveMax = Math.min(configMax, MAX_LOCATE);
            return new MaxBiomeDistanceLimits(configMax, -1, effectiveMax);
        }
    }

    /** Resolved horizon for one biome request or debug tick. */
    public record Horizon(
            SearchScope searchScope,
            int maxBiomeDistance,
            int validationMax,
            int biomeDistance,
            @Nullable Integer worldMaxBiomeDistance,
            @Nullable Integer playerMaxBiomeDistance,
            @Nullable Integer viewDistanceChunks,
            @Nullable Integer viewCapBlocks,
            int locateSearchRadius,
            @Nullable String sampleBiome,
            @Nullable Integer sampleDistanceBlocks,
            @Nullable String samplePos) {
        @Nullable
        public Integer worldMaxBiomeDistance() {
            return worldMaxBiomeDistance;
        }

        @Nullable
        public Integer playerMaxBiomeDistance() {
            return playerMaxBiomeDistance;
        }

        @Nullable
        public Integer viewDistanceChunks() {
            return viewDistanceChunks;
        }

        @Nullable
        public Integer viewCapBlocks() {
            return viewCapBlocks;
        }

        @Nullable
        public String sampleBiome() {
            return sampleBiome;
        }

        @Nullable
        public Integer sampleDistanceBlocks() {
            return sampleDistanceBlocks;
        }

        @Nullable
        public String samplePos() {
            return samplePos;
        }
    }

    private BiomeSearchHorizon() {
    }

    /** Absolute world max radius in blocks, capped for locate validation. */
    public static int validationMax(@Nullable MinecraftServer server) {
        // Without a server only MAX_LOCATE applies. Otherwise the result is the smaller of the
        // world's absolute max size and 6400, so a world size of 1000 yields 1000.
        if (server == null)
            return MAX_LOCATE;
        return Math.min(server.getAbsoluteMaxWorldSize(), MAX_LOCATE);
    }

    /** Resolves horizon for the entity's current side (client or server). */
    public static Horizon resolveForSearch(Entity viewer, MaxBiomeDistanceLimits limits, int biomeDistance) {
        Level level = viewer.level();
        // An entity with no level gets an empty horizon with no view or sample fields.
        if (level == null)
            return emptyHorizon(limits, biomeDistance, validationMax(null));
        if (level.isClientSide())
            return resolveClientHorizon(viewer, limits, biomeDistance);
        return resolveServerHorizon(viewer, limits, biomeDistance, level.getServer());
    }

    /** Debug line, also mirrored to the viewer when it is a server player. */
    public static void logDebug(Logger logger, String event, Entity viewer, Horizon horizon) {
        logDebug(logger, event, viewer, horizon, false);
    }

    /** Debug line including whether the result came from the cache. */
    public static void logDebug(Logger logger, String event, Entity viewer, Horizon horizon,
            boolean isCached) {
        // Builds space-separated key=value pairs after the event name. Null fields are skipped, so
        // an empty horizon yields a shorter line. A playerMax of -1 is not null and prints as
        // player_max=-1.
        StringBuilder message = new StringBuilder(event).append(" horizon");
        message.append(" search_scope=").append(horizon.searchScope().slug());
        appendField(message, "world_max", horizon.worldMaxBiomeDistance());
        appendField(message, "player_max", horizon.playerMaxBiomeDistance());
        appendField(message, "effective_max", horizon.maxBiomeDistance());
        appendField(message, "validation_max", horizon.validationMax());
        appendField(message, "biome_distance", horizon.biomeDistance());
        appendField(message, "view_distance_chunks", horizon.viewDistanceChunks());
        appendField(message, "view_cap_blocks", horizon.viewCapBlocks());
        appendField(message, "locate_search_radius", horizon.locateSearchRadius());
        appendField(message, "is_cached", isCached);
        appendField(message, "sample_biome", horizon.sampleBiome());
        appendField(message, "sample_distance_blocks", horizon.sampleDistanceBlocks());
        appendField(message, "sample_pos", horizon.samplePos());
        logger.debugInfo("{}", message);
        // Only server players get the line mirrored, and ServerPlayerDebugMirror then applies its
        // own guards.
        if (viewer instanceof ServerPlayer sp) {
            ServerPlayerDebugMirror.send(sp, message.toString());
        }
    }

    private static Horizon resolveServerHorizon(
            Entity viewer,
            MaxBiomeDistanceLimits limits,
            int biomeDistance,
            @Nullable MinecraftServer server) {
        if (server == null)
            return emptyHorizon(limits, biomeDistance, validationMax(null));

        int validationMax = validationMax(server);
        // No further cap is applied here. Limits built by forServer already include validationMax,
        // and the same value serves as both the max distance and the locate radius.
        int cappedMax = limits.effectiveMax();
        int viewDistanceChunks = server.getPlayerList().getViewDistance();
        // Viewers that are not players are treated as requesting exactly the server view distance.
        int requestedViewDistance = viewer instanceof ServerPlayer sp
                ? sp.requestedViewDistance()
                : viewDistanceChunks;
        // Clamps the requested distance to at least 2 chunks and at most the server's distance,
        // then converts to blocks at 16 per chunk. For example, a request of 32 on a 10-chunk
        // server gives 10 chunks and 160 blocks. This cap is only reported and does not shrink the
        // locate radius.
        int playerViewDistance = Mth.clamp(requestedViewDistance, 2, viewDistanceChunks);
        int viewCapBlocks = playerViewDistance * 16;
        Sample sample = sampleAtFeet(viewer);
        return new Horizon(
                SearchScope.SERVER_LOCATE,
                cappedMax,
                validationMax,
                biomeDistance,
                limits.worldMax(),
                limits.playerMax(),
                viewDistanceChunks,
                viewCapBlocks,
                cappedMax,
                sample.biome(),
                sample.distanceBlocks(),
                sample.pos());
    }

    private static Horizon resolveClientHorizon(
            Entity viewer,
            MaxBiomeDistanceLimits limits,
            int biomeDistance) {
        // The client path has no server world size, so validation is reported as MAX_LOCATE.
        int validationMax = MAX_LOCATE;
        int cappedMax = limits.effectiveMax();
        Minecraft client = Minecraft.getInstance();
        Integer viewDistanceChunks = client.options.getEffectiveRenderDistance();
        Integer viewCapBlocks = viewDistanceChunks == null ? null : viewDistanceChunks * 16;
        // The locate radius is the smaller of the config cap and the loaded-terrain reach. For
        // example, cappedMax 1000 with 12 chunks (192 blocks) gives 192.
        int locateSearchRadius = viewCapBlocks == null
                ? cappedMax
                : Math.min(cappedMax, viewCapBlocks);
        Sample sample = sampleAtFeet(viewer);
        return new Horizon(
                SearchScope.CLIENT_LOADED,
                cappedMax,
                validationMax,
                biomeDistance,
                limits.worldMax(),
                limits.playerMax(),
                viewDistanceChunks,
                viewCapBlocks,
                locateSearchRadius,
                sample.biome(),
                sample.distanceBlocks(),
                sample.pos());
    }

    private static Horizon emptyHorizon(MaxBiomeDistanceLimits limits, int biomeDistance, int validationMax) {
        // Re-applies the validation cap so the result stays within it whatever limits were passed.
        // The scope is still labelled server_locate, and the view and sample fields stay null.
        int cappedMax = Math.min(limits.effectiveMax(), validationMax);
        return new Horizon(
                SearchScope.SERVER_LOCATE,
                cappedMax,
                validationMax,
                biomeDistance,
                limits.worldMax(),
                limits.playerMax(),
                null,
                null,
                cappedMax,
                null,
                null,
                null);
    }

    private static Sample sampleAtFeet(Entity viewer) {
        Level level = viewer.level();
        if (level == null)
            return Sample.empty();
        BlockPos pos = viewer.blockPosition();
        Holder<Biome> biome = level.getBiome(pos);
        // An unregistered biome holder has no key, which leaves biomeId null. The distance is 0
        // because the sample is taken at the viewer's own block.
        String biomeId = biome.unwrapKey().map(ResourceKey::identifier).map(Identifier::toString).orElse(null);
        return new Sample(biomeId, 0, formatPos(pos));
    }

    private static String formatPos(BlockPos pos) {
        // Produces plain comma-separated coordinates, for example x=10, y=64, z=-5 gives
        // "10,64,-5".
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static void appendField(StringBuilder message, String key, @Nullable Object value) {
        if (value == null)
            return;
        message.append(' ').append(key).append('=');
        // A Double is written with two decimals under Locale.ROOT, so the separator is a dot, for
        // example 1.5 prints as 1.50. Every other value is appended through its toString.
        if (value instanceof Double)
            message.append(String.format(Locale.ROOT, "%.2f", value));
        else
            message.append(value);
    }

    private record Sample(
            @Nullable String biome,
            @Nullable Integer distanceBlocks,
            @Nullable String pos) {
        /**
         * The all-null sample stands for an entity without a level, and each of its fields drops
         * out of the log line.
         */
        private static Sample empty() {
            return new Sample(null, null, null);
        }

        @Nullable
        public String biome() {
            return biome;
        }

        @Nullable
        public Integer distanceBlocks() {
            return distanceBlocks;
        }

        @Nullable
        public String pos() {
            return pos;
        }
    }
}
