/*
 * Runs a client-side search for one or more biomes and guides the player to the result with a
 * waypoint and action-bar text. `start` validates the requested names against the current
 * dimension and ends any running biome search, guide or tracking session. It then stores a single
 * `ActiveBiomeTracker` in a static field. Each `tick` finishes the deferred first scan, ends the
 * search when the player stands in a target biome, and rescans loaded terrain on an interval.
 * Rescans reuse session-cache hits and respect a cooldown. `finishFound`, `stop` and `cleanup`
 * drop the tracker and its waypoint, so at most one biome search is live at a time.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.command.guide.ClientGuideManager;
import dev.renvalor.locations.command.track.ClientTrackingManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.utils.ActionBarOverlay;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.BiomeSearchSessionCache;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.SearchTiming;
import dev.renvalor.locations.utils.SearchTimingDebug;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.waypoints.Waypoint;

import org.jetbrains.annotations.Nullable;

public final class ClientBiomeManager {
  /**
   * Null whenever no biome search is running; `tick`, `stop` and `cleanup` all return early on
   * null.
   */
  private static ActiveBiomeTracker activeTracker = null;

  /** State of the currently running biome search and its waypoint. */
  private static class ActiveBiomeTracker {
    /**
     * One id is reused for every add, remove and detach of this search's single waypoint.
     */
    final UUID waypointId;
    final Waypoint.Icon icon;
    final List<String> biomeInputs;
    final Set<Identifier> targetBiomeIds;
    final ChatFormatting locationColor;
    final int biomeDistance;
    /**
     * Block radius used for both cache lookups and the ring scan; fixed at start, and 0 when there
     * was no player, which limits the scan to the player's own column.
     */
    int locateSearchRadius;
    /**
     * Null means no position is known yet, which `tick` treats as search mode.
     */
    BlockPos cachedBiomePos;
    Identifier trackedBiomeId;
    /**
     * Position of the waypoint currently shown, or null when none is placed; compared with
     * `cachedBiomePos` so the waypoint is re-added only when the target moves.
     */
    BlockPos waypointPos;
    /**
     * Game tick of the last full scan; -1 until the first one runs.
     */
    long lastExpensiveSearchTick;
    /**
     * Squared distance from player to biome at the moment of the find, or -1 when nothing is
     * stored; read by the moved-too-far check in `tick`.
     */
    double distanceSqrAtStore;
    /**
     * Set by `start` so the first tick runs a scan that bypasses the cooldown.
     */
    boolean pendingStartLocate;
    /**
     * Set once the player wanders past the stored distance; makes `resolveScan` skip both cache
     * lookups, and a scan that then runs and finds nothing clears the old find.
     */
    boolean needsRelocate;

    ActiveBiomeTracker(
        UUID waypointId,
        Waypoint.Icon icon,
        List<String> biomeInputs,
        Set<Identifier> targetBiomeIds,
        ChatFormatting locationColor,
        int biomeDistance,
        int locateSearchRadius) {
      this.waypointId = waypointId;
      this.icon = icon;
      this.biomeInputs = biomeInputs;
      this.targetBiomeIds = targetBiomeIds;
      this.locationColor = locationColor;
      this.biomeDistance = biomeDistance;
      this.locateSearchRadius = locateSearchRadius;
      this.lastExpensiveSearchTick = -1L;
      this.distanceSqrAtStore = -1.0;
      this.pendingStartLocate = false;
      this.needsRelocate = false;
    }
  }

  private ClientBiomeManager() {
  }

  /**
   * Returns 0 and sends an error without touching any running session when the input is empty,
   * duplicated or unknown; on success it replaces the session, shows a started message with a stop
   * link, and returns 1.
   */
  public static int start(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    List<String> inputs = BiomeVariants.collectInputs(context);
    Minecraft client = context.getSource().getClient();
    // With no level loaded the set is empty, so every input resolves as unknown.
    Set<Identifier> dimensionBiomes = client.level != null
        ? BiomeVariants.biomeIdsForCurrentDimension(client.level)
        : Set.of();
    if (inputs.isEmpty()) {
      context.getSource().sendError(Format.errorMessage(Component.translatable("locations.biome.unknown_biome", "")));
      return 0;
    }
    BiomeVariants.ResolveResult resolveResult = BiomeVariants.resolveTargets(dimensionBiomes, inputs);
    if (resolveResult.duplicate()) {
      context.getSource().sendError(Format.errorMessage(
          Component.translatable("locations.biome.duplicate", resolveResult.unknownInput())));
      return 0;
    }
    // A second resolve against every biome id picks the message: a name known in another dimension
    // gets `not_in_dimension`, anything else `unknown_biome`.
    if (resolveResult.unknownInput() != null) {
      boolean existsInAnyDimension = client.level != null
          && BiomeVariants.resolveTargets(BiomeVariants.allBiomeIds(client.level), inputs).unknownInput() == null;
      String key = existsInAnyDimension
          ? "locations.biome.not_in_dimension"
          : "locations.biome.unknown_biome";
      context.getSource().sendError(Format.errorMessage(Component.translatable(key, resolveResult.unknownInput())));
      return 0;
    }
    // Teardown happens only after validation, so a mistyped command leaves the current search
    // running; guide and tracking sessions are stopped too, so only one overlay owner remains.
    cleanup();
    ClientGuideManager.stop();
    ClientTrackingManager.cleanup();
    ClientConfig.Data config = ClientConfig.load();
    Set<Identifier> targetBiomeIds = resolveResult.targets();
    BiomeSearchHorizon.MaxBiomeDistanceLimits limits =
        BiomeSearchHorizon.MaxBiomeDistanceLimits.forClient(config.defaults.maxBiomeDistance);
    int locateSearchRadius = 0;
    if (client.player != null) {
      BiomeSearchHorizon.Horizon horizon = BiomeSearchHorizon.resolveForSearch(
          client.player,
          limits,
          config.defaults.biomeDistance);
      // Horizon is computed from the player's position and the configured limits; without a player
      // the radius stays 0.
      locateSearchRadius = horizon.locateSearchRadius();
    }

    ChatFormatting color = Format.resolveFeatureFormatting(null, config.defaults.biomeColor, config.defaults);
    // White is the fallback icon colour when the resolved formatting has no colour value.
    int iconColor = Format.colorValueOrDefault(color, 0xFFFFFF);
    activeTracker = new ActiveBiomeTracker(
        WaypointHelper.newWaypointId(),
        WaypointHelper.newIcon(iconColor),
        inputs,
        targetBiomeIds,
        color,
        config.defaults.biomeDistance,
        locateSearchRadius);
    // The first scan is deferred to the next `tick` rather than run inside command execution.
    activeTracker.pendingStartLocate = true;
    ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
    ChatFormatting errorColor = Format.resolveColor(config.defaults.failureColor);
    MutableComponent startedText;
    // For more than three names the message shows only the count, e.g. five inputs give
    // `started_many` with 5.
    if (inputs.size() > 3) {
      startedText = Component.translatable("locations.biome.started_many", inputs.size());
    } else {
      Component label = BiomeLabels.displayCombined(inputs);
      startedText = Format.commandLabelFrame(null, null, "locations.biome.started", label);
    }
    startedText = startedText.withStyle(textColor);
    context.getSource().sendFeedback(startedText
        .append(" ")
        .append(Format.actionLink(Component.translatable("locations.label.stop").getString(), errorColor,
            "/location biome stop", true)));
    ActionBarOverlay.setClient(client, BiomePresenter.buildSearchingBar(inputs, textColor));
    return 1;
  }

  /**
   * Clears the pending flag before anything else, so a missing player or level skips the initial
   * locate instead of retrying it each tick. Passing true lets the scan ignore the cooldown. On a
   * match it places the waypoint and records `waypointPos`, so `tick` does not add it again.
   */
  private static void completeStartScan(Minecraft client, ActiveBiomeTracker tracker) {
    tracker.pendingStartLocate = false;
    if (client.player == null || client.level == null) {
      return;
    }
    ClientConfig.Data config = ClientConfig.load();
    int biomeSearchCooldown = SearchTiming.normalizeBiomeSearchCooldown(config.defaults.biomeSearchCooldown);
    BlockPos currentPos = client.player.blockPosition();
    ScanOutcome outcome = resolveScan(client, currentPos, tracker.targetBiomeIds, tracker.locateSearchRadius,
        biomeSearchCooldown, tracker, true);
    BiomeMatch match = outcome.match();
    if (match != null) {
      applyBiomeFind(tracker, currentPos, match.pos(), match.biomeId());
      WaypointHelper.addPositionWaypoint(tracker.waypointId, tracker.icon, tracker.cachedBiomePos);
      tracker.waypointPos = tracker.cachedBiomePos;
    }
  }

  /**
   * Reports an error when no search is active; otherwise removes the waypoint, clears the action
   * bar and confirms.
   */
  public static int stop(CommandContext<FabricClientCommandSource> context) {
    if (activeTracker == null) {
      context.getSource().sendError(Format.errorMessage(Component.translatable("locations.biome.not_active")));
      return 0;
    }

    cleanup();
    clearOverlay();
    ClientConfig.Data config = ClientConfig.load();
    ChatFormatting color = Format.resolveColor(config.defaults.textColor);
    context.getSource().sendFeedback(Format.styled(color, Component.translatable("locations.biome.stopped")));
    return 1;
  }

  public static void cleanup() {
    cleanup(null);
  }

  /**
   * Does nothing when idle. With a connection the waypoint is detached through it; without one it
   * is removed normally. Either way the tracker is dropped.
   */
  public static void cleanup(ClientPacketListener connection) {
    if (activeTracker == null) {
      return;
    }
    if (connection != null) {
      WaypointHelper.detachWaypoint(activeTracker.waypointId, connection);
    } else {
      WaypointHelper.removeWaypoint(activeTracker.waypointId);
    }
    activeTracker = null;
  }

  /**
   * Per-tick driver. Order matters: the deferred start scan runs before positions are read, the
   * in-biome check runs before any scan, and waypoint sync runs before the action bar is drawn.
   */
  public static void tick(Minecraft client) {
    if (activeTracker == null || client.player == null || client.level == null) {
      return;
    }

    ClientConfig.Data config = ClientConfig.load();
    int biomeFrequency = SearchTiming.normalizeBiomeFrequency(config.defaults.biomeFrequency);
    int biomeSearchCooldown = SearchTiming.normalizeBiomeSearchCooldown(config.defaults.biomeSearchCooldown);
    // Scans run only on ticks selected by the configured frequency; other ticks just refresh the
    // waypoint and overlay.
    boolean shouldSearch = SearchTiming.shouldRunInterval(client.level.getGameTime(), biomeFrequency);
    ActiveBiomeTracker tracker = activeTracker;
    if (tracker.pendingStartLocate) {
      completeStartScan(client, tracker);
    }
    BlockPos currentPos = client.player.blockPosition();
    // Search mode means there is no known target, or the known one is stale.
    boolean inSearchMode = tracker.needsRelocate || tracker.cachedBiomePos == null;
    // Walking farther than the distance recorded at the find marks the find stale; the old
    // position is kept until a scan replaces or clears it.
    if (!tracker.needsRelocate && tracker.cachedBiomePos != null
        && BiomeSearchSessionCache.hasMovedBeyondStoredDistance(
            currentPos, tracker.cachedBiomePos, tracker.distanceSqrAtStore)) {
      markRelocateNeeded(tracker);
      inSearchMode = true;
    }
    // Resolved up front because both finish paths below show it in the found message.
    Identifier foundBiomeId = BiomePresenter.resolveFoundBiomeId(
        client.level,
        currentPos,
        tracker.cachedBiomePos,
        tracker.targetBiomeIds,
        tracker.trackedBiomeId);
    ChatFormatting color = tracker.locationColor;
    ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
    ChatFormatting successColor = Format.resolveColor(config.defaults.successColor);

    // Standing inside any target biome ends the search at once, even before a first position is
    // known.
    if (matchesBiome(client, currentPos, tracker.targetBiomeIds)) {
      finishFound(client, tracker, foundBiomeId, successColor);
      return;
    }
    if (shouldSearch && inSearchMode) {
      ScanOutcome outcome =
          resolveScan(
              client,
              currentPos,
              tracker.targetBiomeIds,
              tracker.locateSearchRadius,
              biomeSearchCooldown,
              tracker,
              false);
      BiomeMatch match = outcome.match();
      if (match != null) {
        applyBiomeFind(tracker, currentPos, match.pos(), match.biomeId());
        WaypointHelper.addPositionWaypoint(tracker.waypointId, tracker.icon, tracker.cachedBiomePos);
        tracker.waypointPos = tracker.cachedBiomePos;
      } else if (tracker.needsRelocate && outcome.executed()) {
        clearBiomeFind(tracker);
      }
    }

    if (tracker.cachedBiomePos != null) {
      // A `biomeDistance` of 0 turns off proximity finishing. The long cast keeps the square from
      // overflowing int: a distance of 50 allows squared distances up to 2500.
      if (tracker.biomeDistance > 0
          && currentPos.distSqr(tracker.cachedBiomePos) <= ((long) tracker.biomeDistance * tracker.biomeDistance)) {
        finishFound(client, tracker, foundBiomeId, successColor);
        return;
      }
      // Swaps the waypoint only when the target position changed, removing the old one first.
      if (tracker.waypointPos == null || !tracker.waypointPos.equals(tracker.cachedBiomePos)) {
        if (tracker.waypointPos != null) {
          WaypointHelper.removeWaypoint(tracker.waypointId);
        }
        WaypointHelper.addPositionWaypoint(tracker.waypointId, tracker.icon, tracker.cachedBiomePos);
        tracker.waypointPos = tracker.cachedBiomePos;
      }
    } else {
      if (tracker.waypointPos != null) {
        WaypointHelper.removeWaypoint(tracker.waypointId);
        tracker.waypointPos = null;
      }
    }

    // No target yet, so the bar keeps showing the searching text.
    if (tracker.cachedBiomePos == null) {
      ActionBarOverlay.setClient(client, BiomePresenter.buildSearchingBar(tracker.biomeInputs, textColor));
      return;
    }

    Identifier trackedBiomeId = BiomePresenter.resolveTrackedBiomeId(
        client.level,
        tracker.cachedBiomePos,
        tracker.targetBiomeIds,
        tracker.trackedBiomeId);
    // The tracking bar uses the player's yaw and the configured distance mode, presumably to show
    // direction and distance to the target.
    ActionBarOverlay.setClient(client, BiomePresenter.buildTrackingBar(
        trackedBiomeId,
        currentPos,
        tracker.cachedBiomePos,
        client.player.getYRot(),
        config.defaults.distanceMode,
        color,
        textColor));
  }

  /**
   * Removes the waypoint, leaves the found text in the action bar, then drops the tracker through
   * `cleanup`; the overlay is not cleared here, so the message stays visible.
   */
  private static void finishFound(
      Minecraft client,
      ActiveBiomeTracker tracker,
      Identifier foundBiomeId,
      ChatFormatting successColor) {
    if (tracker.waypointPos != null) {
      WaypointHelper.removeWaypoint(tracker.waypointId);
      tracker.waypointPos = null;
    }
    Component found = BiomePresenter.buildFoundBar(foundBiomeId, successColor);
    ActionBarOverlay.setClient(client, found);
    cleanup();
  }

  /** Successful biome locate; null when no target biome is loaded in the search radius. */
  private record BiomeMatch(BlockPos pos, Identifier biomeId) {
  }

  /**
   * `cached` is true when the answer came from the session cache; `executed` is true only when a
   * full scan ran. Both are false for a cooldown skip or a missing player.
   */
  private record ScanOutcome(@Nullable BiomeMatch match, boolean cached, boolean executed) {
  }

  /**
   * Tries in order: the session cache, then active hits in the cache, both skipped while
   * relocating. Next comes the cooldown gate, skipped on the initial locate. Last comes a full
   * ring scan, whose result, hit or miss, is stored in the cache.
   */
  private static ScanOutcome resolveScan(
      Minecraft client,
      BlockPos origin,
      Set<Identifier> targetBiomeIds,
      int locateSearchRadius,
      int biomeSearchCooldown,
      ActiveBiomeTracker tracker,
      boolean clientInitialLocate) {
    if (client.player == null || client.level == null) {
      return new ScanOutcome(null, false, false);
    }
    Logger logger = Logging.client(client.player.getGameProfile().name());
    UUID playerId = client.player.getUUID();
    // Skipping the cache while relocating means the stale find can only be replaced by a fresh
    // scan.
    if (!tracker.needsRelocate) {
      Optional<BiomeSearchSessionCache.CachedLocate> cached =
          BiomeSearchSessionCache.lookup(
              client.level,
              playerId,
              origin,
              targetBiomeIds,
              locateSearchRadius);
      if (cached.isPresent()) {
        BiomeSearchSessionCache.CachedLocate hit = cached.get();
        SearchTimingDebug.logBiomeQueryClient(
            logger,
            "client_loaded",
            locateSearchRadius,
            biomeSearchCooldown,
            origin,
            clientInitialLocate,
            "cache_hit",
            null,
            hit.pos(),
            hit.biomeId(),
            null);
        // A cached entry with a null position is a remembered miss and yields no match.
        return new ScanOutcome(
            hit.pos() == null ? null : new BiomeMatch(hit.pos(), hit.biomeId()), true, false);
      }
      Optional<BiomeSearchSessionCache.CachedLocate> active =
          BiomeSearchSessionCache.lookupActiveHit(
              client.level,
              playerId,
              origin,
              targetBiomeIds,
              locateSearchRadius);
      if (active.isPresent()) {
        BiomeSearchSessionCache.CachedLocate hit = active.get();
        SearchTimingDebug.logBiomeQueryClient(
            logger,
            "client_loaded",
            locateSearchRadius,
            biomeSearchCooldown,
            origin,
            clientInitialLocate,
            "active_hit",
            null,
            hit.pos(),
            hit.biomeId(),
            hit.distanceAtStoreBlocks());
        return new ScanOutcome(
            hit.pos() == null ? null : new BiomeMatch(hit.pos(), hit.biomeId()), true, false);
      }
    }
    long now = client.level.getGameTime();
    if (!clientInitialLocate && !SearchTiming.isCooldownElapsed(now, tracker.lastExpensiveSearchTick, biomeSearchCooldown)) {
      SearchTimingDebug.logBiomeQueryClient(
          logger,
          "client_loaded",
          locateSearchRadius,
          biomeSearchCooldown,
          origin,
          clientInitialLocate,
          "cooldown_skip",
          null,
          null,
          null,
          null);
      return new ScanOutcome(null, false, false);
    }
    // Wall-clock time is measured only for the debug log, in whole milliseconds.
    long started = System.nanoTime();
    BiomeMatch found = findNearestLoadedBiome(client, origin, targetBiomeIds, locateSearchRadius);
    long durationMs = (System.nanoTime() - started) / 1_000_000L;
    SearchTimingDebug.logBiomeQueryClient(
        logger,
        "client_loaded",
        locateSearchRadius,
        biomeSearchCooldown,
        origin,
        clientInitialLocate,
        "executed",
        durationMs,
        found == null ? null : found.pos(),
        found == null ? null : found.biomeId(),
        null);
    // Misses are stored with null position and biome, so nearby later lookups can reuse the
    // negative result.
    BiomeSearchSessionCache.store(
        playerId,
        client.level,
        origin,
        targetBiomeIds,
        locateSearchRadius,
        found == null ? null : found.pos(),
        found == null ? null : found.biomeId());
    // Only full scans advance the cooldown clock; cache hits and skips leave it unchanged.
    tracker.lastExpensiveSearchTick = now;
    return new ScanOutcome(found, false, true);
  }

  private static void applyBiomeFind(
      ActiveBiomeTracker tracker,
      BlockPos origin,
      BlockPos biomePos,
      Identifier biomeId) {
    tracker.cachedBiomePos = biomePos;
    tracker.trackedBiomeId = biomeId;
    // Records the squared distance between the search origin and the find, the baseline for the
    // moved-too-far check.
    tracker.distanceSqrAtStore = BiomeSearchSessionCache.distanceSqrAtStore(origin, biomePos);
    // Clearing the flag ends relocation mode, so later scans use the cache again.
    tracker.needsRelocate = false;
  }

  /**
   * Leaves `needsRelocate` set, so `tick` stays in search mode and keeps rescanning without the
   * cache.
   */
  private static void clearBiomeFind(ActiveBiomeTracker tracker) {
    tracker.cachedBiomePos = null;
    tracker.trackedBiomeId = null;
    tracker.distanceSqrAtStore = -1.0;
    if (tracker.waypointPos != null) {
      WaypointHelper.removeWaypoint(tracker.waypointId);
      tracker.waypointPos = null;
    }
  }

  private static void markRelocateNeeded(ActiveBiomeTracker tracker) {
    tracker.needsRelocate = true;
  }

  /**
   * Checks square rings around the player at the player's Y level, 16 blocks apart, out to the
   * radius. The first ring with any match wins, and within it the point closest by squared
   * distance is returned. For radius 40 the rings are 0, 16 and 32. Ring 16 tests 8 points: x =
   * -16, 0, 16 on the north and south rows, and z = 0 on the west and east columns.
   */
  private static BiomeMatch findNearestLoadedBiome(
      Minecraft client,
      BlockPos playerPos,
      Set<Identifier> targetBiomes,
      int radius) {
    if (targetBiomes == null || targetBiomes.isEmpty()) {
      return null;
    }
    BlockPos best = null;
    Identifier bestBiomeId = null;
    double bestDist = Double.MAX_VALUE;
    int stepScan = 16;
    int y = playerPos.getY();

    for (int ring = 0; ring <= radius; ring += stepScan) {
      // Ring 0 is the single column at the player, returned directly on a match.
      if (ring == 0) {
        BlockPos pos = new BlockPos(playerPos.getX(), y, playerPos.getZ());
        Identifier biomeId = biomeIdIfMatch(client, pos, targetBiomes);
        if (biomeId != null) {
          return new BiomeMatch(pos, biomeId);
        }
        continue;
      }

      // North and south rows span the full width, corners included.
      for (int x = -ring; x <= ring; x += stepScan) {
        int north = playerPos.getZ() - ring;
        int south = playerPos.getZ() + ring;
        BlockPos northPos = new BlockPos(playerPos.getX() + x, y, north);
        MatchCandidate northChoice = chooseNearestMatch(client, playerPos, targetBiomes, best, bestDist, northPos);
        if (northChoice != null) {
          best = northChoice.pos();
          bestBiomeId = northChoice.biomeId();
          bestDist = playerPos.distSqr(best);
        }
        BlockPos southPos = new BlockPos(playerPos.getX() + x, y, south);
        MatchCandidate southChoice = chooseNearestMatch(client, playerPos, targetBiomes, best, bestDist, southPos);
        if (southChoice != null) {
          best = southChoice.pos();
          bestBiomeId = southChoice.biomeId();
          bestDist = playerPos.distSqr(best);
        }
      }
      // West and east columns start and end one step inside the corners, which the rows have
      // already covered.
      for (int z = -ring + stepScan; z <= ring - stepScan; z += stepScan) {
        int west = playerPos.getX() - ring;
        int east = playerPos.getX() + ring;
        BlockPos westPos = new BlockPos(west, y, playerPos.getZ() + z);
        MatchCandidate westChoice = chooseNearestMatch(client, playerPos, targetBiomes, best, bestDist, westPos);
        if (westChoice != null) {
          best = westChoice.pos();
          bestBiomeId = westChoice.biomeId();
          bestDist = playerPos.distSqr(best);
        }
        BlockPos eastPos = new BlockPos(east, y, playerPos.getZ() + z);
        MatchCandidate eastChoice = chooseNearestMatch(client, playerPos, targetBiomes, best, bestDist, eastPos);
        if (eastChoice != null) {
          best = eastChoice.pos();
          bestBiomeId = eastChoice.biomeId();
          bestDist = playerPos.distSqr(best);
        }
      }

      // Outer rings are never examined once a ring has produced a match.
      if (best != null) {
        return new BiomeMatch(best, bestBiomeId);
      }
    }

    return null;
  }

  private record MatchCandidate(BlockPos pos, Identifier biomeId) {
  }

  /**
   * Returns the candidate only if it is a target biome and strictly closer than the current best,
   * or there is no best yet. Ties keep the earlier point.
   */
  private static MatchCandidate chooseNearestMatch(
      Minecraft client,
      BlockPos playerPos,
      Set<Identifier> targetBiomes,
      BlockPos currentBest,
      double currentDist,
      BlockPos candidate) {
    Identifier biomeId = biomeIdIfMatch(client, candidate, targetBiomes);
    if (biomeId == null) {
      return null;
    }
    double dist = playerPos.distSqr(candidate);
    if (currentBest == null || dist < currentDist) {
      return new MatchCandidate(candidate, biomeId);
    }
    return null;
  }

  /**
   * Reads the biome at the position from the client level and returns its id only when it is in
   * the target set. Callers must ensure `client.level` is non-null; a biome holder without a key
   * counts as no match.
   */
  private static Identifier biomeIdIfMatch(Minecraft client, BlockPos pos, Set<Identifier> targetBiomes) {
    if (targetBiomes == null) {
      return null;
    }
    Identifier biomeId = client.level.getBiome(pos).unwrapKey().map(key -> key.identifier()).orElse(null);
    if (biomeId != null && targetBiomes.contains(biomeId)) {
      return biomeId;
    }
    return null;
  }

  private static boolean matchesBiome(Minecraft client, BlockPos pos, Set<Identifier> targetBiomes) {
    return biomeIdIfMatch(client, pos, targetBiomes) != null;
  }

  /**
   * Uses the global client instance, so it can be called without a `Minecraft` reference.
   */
  public static void clearOverlay() {
    ActionBarOverlay.clearClient(Minecraft.getInstance());
  }
}
