package dev.renvalor.locations.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Cache for biome locate searches.
 *
 * <p>
 * Chunk-keyed entries cover repeated lookups from the same origin chunk. Active
 * hit entries let follow-up searches stay fast after the player moves away from
 * the origin chunk.
 * </p>
 */
public final class BiomeSearchSessionCache {

    /** Cached locate result or a recorded fail (no biome within radius). */
    public record CachedLocate(@Nullable BlockPos pos, @Nullable Identifier biomeId, @Nullable Integer distanceAtStoreBlocks) {
    }

    /**
     * A hit only repeats for the same player, dimension, target set, origin chunk and radius.
     * Changing any one of these misses.
     */
    private record CacheKey(
            UUID playerId,
            ResourceKey<Level> dim,
            String targetsKey,
            int chunkX,
            int chunkZ,
            int searchRadius) {
    }

    /**
     * This key has no chunk and no radius, so an active hit follows the player across chunks.
     */
    private record ActiveKey(UUID playerId, ResourceKey<Level> dim, String targetsKey) {
    }

    private record CacheEntry(@Nullable BlockPos pos, @Nullable Identifier biomeId) {
    }

    private record ActiveEntry(BlockPos pos, Identifier biomeId, double distanceSqrAtStore) {
    }

    /**
     * Both maps are static and shared by all players. Entries leave only through clear(), failed
     * revalidation, or moving too far from an active hit.
     */
    private static final Map<CacheKey, CacheEntry> entries = new HashMap<>();
    private static final Map<ActiveKey, ActiveEntry> activeHits = new HashMap<>();

    /** Slack in blocks before an active hit is dropped after the player moves away. */
    private static final int RELOCATE_MARGIN_BLOCKS = 16;

    private BiomeSearchSessionCache() {
    }

    /** Returns a chunk-scoped cache hit after validating the cached position still has a target biome. */
    public static Optional<CachedLocate> lookup(
            Level level,
            UUID playerId,
            BlockPos origin,
            Set<Identifier> targetBiomeIds,
            int locateSearchRadius) {
        if (targetBiomeIds == null || targetBiomeIds.isEmpty())
            return Optional.empty();
        CacheKey key = chunkKey(playerId, level, origin, targetBiomeIds, locateSearchRadius);
        CacheEntry entry = entries.get(key);
        if (entry == null)
            return Optional.empty();
        return validateEntry(level, targetBiomeIds, key, entry);
    }

    /**
     * Last successful biome hit for this player/dim/targets. Still valid until the
     * player wanders beyond the stored radius plus {@value #RELOCATE_MARGIN_BLOCKS}
     * blocks of slack.
     */
    public static Optional<CachedLocate> lookupActiveHit(
            Level level,
            UUID playerId,
            BlockPos origin,
            Set<Identifier> targetBiomeIds,
            int locateSearchRadius) {
        if (targetBiomeIds == null || targetBiomeIds.isEmpty())
            return Optional.empty();
        ActiveKey key = activeKey(playerId, level, targetBiomeIds);
        ActiveEntry entry = activeHits.get(key);
        if (entry == null)
            return Optional.empty();
        // The movement check runs before the terrain check, so an entry for a player who has moved
        // too far is dropped without reading the biome.
        double currentDistanceSqr = origin.distSqr(entry.pos());
        if (hasMovedBeyondStoredDistance(currentDistanceSqr, entry.distanceSqrAtStore())) {
            activeHits.remove(key);
            return Optional.empty();
        }
        return validateActiveEntry(level, targetBiomeIds, key, entry);
    }

    /**
     * Stores result for all cache paths. Hits also refresh the active entry;
     * fails still write chunk-keyed {@code null} so repeated scans skip terrain
     * until the cache is cleared.
     */
    public static void store(
            UUID playerId,
            Level level,
            BlockPos origin,
            Set<Identifier> targetBiomeIds,
            int locateSearchRadius,
            @Nullable BlockPos pos,
            @Nullable Identifier biomeId) {
        if (targetBiomeIds == null || targetBiomeIds.isEmpty())
            return;
        // A failed search stores a null pos. A later lookup then returns an all-null CachedLocate
        // ("known fail"), which differs from Optional.empty() ("no entry").
        entries.put(
                chunkKey(playerId, level, origin, targetBiomeIds, locateSearchRadius),
                new CacheEntry(pos, biomeId));
        // Only a full hit replaces the active entry. A failed search leaves an earlier active hit
        // in place.
        if (pos != null && biomeId != null) {
            activeHits.put(
                    activeKey(playerId, level, targetBiomeIds),
                    new ActiveEntry(pos, biomeId, distanceSqrAtStore(origin, pos)));
        }
    }

    public static void clear() {
        entries.clear();
        activeHits.clear();
    }

    /** Squared distance from origin to result. */
    public static double distanceSqrAtStore(BlockPos origin, BlockPos result) {
        return origin.distSqr(result);
    }

    /** True when origin is outside stored radius plus relocate margin; never for a negative stored distance. */
    public static boolean hasMovedBeyondStoredDistance(BlockPos origin, BlockPos result, double distanceSqrAtStore) {
        // A negative stored distance means "never moved too far".
        if (distanceSqrAtStore < 0.0)
            return false;
        return hasMovedBeyondStoredDistance(origin.distSqr(result), distanceSqrAtStore);
    }

    /**
     * Compares whole rounded blocks. For example, a stored distSqr of 10000 is 100 blocks, so 117
     * blocks counts as beyond the limit and 116 does not.
     */
    static boolean hasMovedBeyondStoredDistance(double currentDistanceSqr, double distanceSqrAtStore) {
        int storedBlocks = distanceBlocks(distanceSqrAtStore);
        int currentBlocks = distanceBlocks(currentDistanceSqr);
        return currentBlocks > storedBlocks + RELOCATE_MARGIN_BLOCKS;
    }

    private static Optional<CachedLocate> validateEntry(
            Level level,
            Set<Identifier> targetBiomeIds,
            CacheKey key,
            CacheEntry entry) {
        // Recorded fails are returned without reading terrain again.
        if (entry.pos() == null)
            return Optional.of(new CachedLocate(null, null, null));
        Identifier biomeId = biomeIdAt(level, entry.pos());
        // The biome at the cached position is checked again. If it no longer matches a target, the
        // entry is evicted and the caller searches again. Chunk hits carry no stored distance.
        if (biomeId != null && targetBiomeIds.contains(biomeId))
            return Optional.of(new CachedLocate(entry.pos(), entry.biomeId(), null));
        entries.remove(key);
        return Optional.empty();
    }

    private static Optional<CachedLocate> validateActiveEntry(
            Level level,
            Set<Identifier> targetBiomeIds,
            ActiveKey key,
            ActiveEntry entry) {
        Identifier biomeId = biomeIdAt(level, entry.pos());
        if (biomeId != null && targetBiomeIds.contains(biomeId))
            return Optional
                    .of(new CachedLocate(entry.pos(), entry.biomeId(),
                            distanceBlocks(entry.distanceSqrAtStore())));
        activeHits.remove(key);
        return Optional.empty();
    }

    private static int distanceBlocks(double distanceSqr) {
        // Example: a distSqr of 200 gives a root of about 14.14, which rounds to 14.
        return (int) Math.round(Math.sqrt(distanceSqr));
    }

    @Nullable
    private static Identifier biomeIdAt(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        // A biome without a registry key gives null, and callers treat null as not matching.
        return biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
    }

    private static CacheKey chunkKey(
            UUID playerId,
            Level level,
            BlockPos origin,
            Set<Identifier> targetBiomeIds,
            int locateSearchRadius) {
        return new CacheKey(
                playerId,
                level.dimension(),
                targetsKey(targetBiomeIds),
                origin.getX() >> 4,
                origin.getZ() >> 4,
                locateSearchRadius);
    }

    private static ActiveKey activeKey(
            UUID playerId,
            Level level,
            Set<Identifier> targetBiomeIds) {
        return new ActiveKey(playerId, level.dimension(), targetsKey(targetBiomeIds));
    }

    private static String targetsKey(Set<Identifier> targetBiomeIds) {
        // Sorting makes the key independent of set order. For example, {minecraft:plains,
        // minecraft:desert} always gives "minecraft:desert,minecraft:plains".
        return targetBiomeIds.stream()
                .map(Identifier::toString)
                .sorted()
                .collect(Collectors.joining(","));
    }
}
