/*
 * Runs one nearest-biome search per player and guides the player to the find with a waypoint and
 * action-bar text. start replaces any earlier search and only flags the first locate, which tick
 * runs on the next server tick. After that, each tick checks whether the player has moved past the
 * distance stored with the find. On interval ticks it locates again, and on refresh ticks it
 * redraws the bar or ends the search on arrival. resolveLocate tries the session cache before a
 * cooldown-limited world search, whose result it stores back. All state lives in the static
 * activeTrackers map, which start, tick, stop and cleanup all mutate.
 */
package dev.renvalor.locations.command.biome;

import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.ActionBarOverlay;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.BiomeSearchSessionCache;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.SearchTiming;
import dev.renvalor.locations.utils.SearchTimingDebug;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.Waypoint;

public final class BiomeSearchManager {
  /**
   * Horizontal and vertical sampling steps, in blocks, passed to findClosestBiome3d.
   */
  private static final int LOCATE_HORIZONTAL_INTERVAL = 32;
  private static final int LOCATE_VERTICAL_INTERVAL = 64;
  /**
   * Holds at most one tracker per player UUID. start replaces it; stop, cleanup and tick remove
   * it.
   */
  private static final Map<UUID, ActiveBiomeTracker> activeTrackers = new HashMap<>();

  /**
   * Per-search state: the final fields are fixed by start, and the rest change as locates succeed
   * or are cleared.
   */
  private static class ActiveBiomeTracker {
    final UUID waypointId;
    final Waypoint.Icon icon;
    final List<String> biomeInputs;
    final Set<Identifier> targetBiomeIds;
    final ChatFormatting locationColor;
    final ChatFormatting textColor;
    final ChatFormatting successColor;
    final String distanceMode;
    final int biomeDistance;
    /**
     * Null until a locate succeeds, and null again after clearBiomeFind; tick treats null as still
     * searching.
     */
    BlockPos biomePos;
    Identifier trackedBiomeId;
    /**
     * Set whenever a position waypoint is sent, and reset by clearBiomeFind, so waypoint removal
     * is skipped when none was shown.
     */
    BlockPos waypointPos;
    /**
     * -1 until the first executed world search; only executed searches update it, and the cooldown
     * is measured from it.
     */
    long lastExpensiveSearchTick;
    /**
     * Squared player-to-find distance at the moment of the find, used by the movement check in
     * tick; -1 means no find.
     */
    double distanceSqrAtStore;
    boolean pendingStartLocate;
    boolean needsRelocate;

    ActiveBiomeTracker(UUID waypointId, Waypoint.Icon icon, List<String> biomeInputs,
                       Set<Identifier> targetBiomeIds, ChatFormatting locationColor,
                       ChatFormatting textColor, ChatFormatting successColor,
                       String distanceMode, int biomeDistance,
                       BlockPos biomePos, Identifier trackedBiomeId) {
      this.waypointId = waypointId;
      this.icon = icon;
      this.biomeInputs = biomeInputs;
      this.targetBiomeIds = targetBiomeIds;
      this.locationColor = locationColor;
      this.textColor = textColor;
      this.successColor = successColor;
      this.distanceMode = distanceMode;
      this.biomeDistance = biomeDistance;
      this.biomePos = biomePos;
      this.trackedBiomeId = trackedBiomeId;
      this.lastExpensiveSearchTick = -1;
      this.distanceSqrAtStore = -1d;
      this.pendingStartLocate = false;
      this.needsRelocate = false;
    }
  }

  /**
   * Static utility; never instantiated.
   */
  private BiomeSearchManager() {
  }

  /**
   * Does no searching itself. It removes any earlier tracker and its waypoint, so a player has one
   * search at a time. It then resolves colors and distance settings from player data with server
   * defaults as fallback, and shows the searching bar.
   */
  public static void start(MinecraftServer server, ServerPlayer player, List<String> biomeInputs, Set<Identifier> targetBiomeIds) {
    var existing = activeTrackers.remove(player.getUUID());
    if (existing != null) {
      WaypointHelper.removeWaypoint(player, existing.waypointId);
    }

    var config = ServerConfig.load(server);
    var playerData = Player.load(server, player.getUUID());

    var locationColor = Format.resolveFeatureFormatting(
        null,
        EffectiveConfig.colorOrDefault(playerData.biomeColor, config.defaults.biomeColor),
        config.defaults
    );

    var textColor = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.textColor, config.defaults.textColor));
    var successColor = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.successColor, config.defaults.successColor));
    var distanceMode = EffectiveConfig.distanceMode(config, playerData);
    var biomeDistance = EffectiveConfig.biomeDistance(config, playerData);

    // A waypoint icon needs an RGB int, so white is the fallback when the location formatting
    // yields none.
    var colorInt = Format.colorValueOrDefault(locationColor, 0xFFFFFF);
    var waypointId = WaypointHelper.newWaypointId();
    var icon = WaypointHelper.newIcon(colorInt);

    var tracker = new ActiveBiomeTracker(
        waypointId,
        icon,
        biomeInputs,
        targetBiomeIds,
        locationColor,
        textColor,
        successColor,
        distanceMode,
        biomeDistance,
        null,
        null
    );

    // The first locate runs on the next server tick
    tracker.pendingStartLocate = true;
    // Registered with biomePos null, so even if the first locate is delayed, tick keeps showing
    // the searching bar.
    activeTrackers.put(player.getUUID(), tracker);
    ActionBarOverlay.send(player, BiomePresenter.buildSearchingBar(server, player, biomeInputs, textColor));
  }

  /**
   * Clears the flag first so the start locate runs exactly once. It passes forceSearch true so the
   * cooldown cannot skip it, although a cache hit can still answer. On a miss biomePos stays null,
   * and tick retries on interval ticks.
   */
  private static void completeStartLocate(MinecraftServer server, ServerPlayer player, ActiveBiomeTracker tracker) {
    tracker.pendingStartLocate = false;

    var config = ServerConfig.load(server);
    var playerData = Player.load(server, player.getUUID());
    var biomeDistance = tracker.biomeDistance;
    var biomeSearchCooldown = SearchTiming.normalizeBiomeSearchCooldown(config.defaults.biomeSearchCooldown);

    var level = player.level();
    var playerPos = player.blockPosition();
    var horizonLimits = BiomeSearchHorizon.MaxBiomeDistanceLimits.forServer(config, playerData, server);
    var horizon = BiomeSearchHorizon.resolveForSearch(player, horizonLimits, biomeDistance);

    var locateOutcome = resolveLocate(
        player,
        level,
        playerPos,
        tracker.targetBiomeIds,
        horizon.locateSearchRadius(),
        biomeSearchCooldown,
        server,
        tracker,
        true
    );
    BiomeSearchHorizon.logDebug(
        Logging.server(server, player.getGameProfile().name(), player.getUUID()),
        "biome start",
        player,
        horizon,
        locateOutcome.cached()
    );


    var biomePos = locateOutcome.result().pos();
    var trackedBiomeId = locateOutcome.result().biomeId();

    // No waypoint is added on a miss; the tracker stays in searching state.
    if (biomePos != null) {
      applyBiomeFind(tracker, playerPos, biomePos, trackedBiomeId);
      WaypointHelper.addPositionWaypoint(player, tracker.waypointId, tracker.icon, biomePos);
      tracker.waypointPos = biomePos;
    }
  }

  /**
   * Returns false when the player had no active search. Unlike cleanup, it also clears the action
   * bar.
   */
  public static boolean stop(ServerPlayer player) {
    var tracker = activeTrackers.remove(player.getUUID());
    if (tracker == null) {
      return false;
    }

    WaypointHelper.removeWaypoint(player, tracker.waypointId);
    ActionBarOverlay.clear(player);

    return true;
  }

  /**
   * Server shutdown path: waypoints are removed only for players still online, then all trackers
   * and the shared session cache are dropped.
   */
  public static void cleanup(MinecraftServer server) {
    activeTrackers.forEach((uuid, tracker) -> {
      var player = server.getPlayerList().getPlayer(uuid);
      if (player != null) {
        WaypointHelper.removeWaypoint(player, tracker.waypointId);
      }
    });
    activeTrackers.clear();
    BiomeSearchSessionCache.clear();
  }

  /**
   * Drives every tracker once per tick; with no trackers it returns before loading config.
   */
  public static void tick(MinecraftServer server) {
    if (activeTrackers.isEmpty()) {
      return;
    }

    var tick = server.getTickCount();
    // Both schedule flags are computed once from the tick count and shared by all trackers this
    // tick.
    var actionBarTick = ActionBarOverlay.shouldRefresh(tick);

    var config = ServerConfig.load(server);
    var biomeFrequency = SearchTiming.normalizeBiomeFrequency(config.defaults.biomeFrequency);
    var searchTick = SearchTiming.shouldRunInterval(tick, biomeFrequency);
    var biomeSearchCooldown = SearchTiming.normalizeBiomeSearchCooldown(config.defaults.biomeSearchCooldown);

    // Returning true removes the tracker, which happens when the player is offline or has reached
    // the target biome.
    activeTrackers.entrySet().removeIf(entry -> {
      var player = server.getPlayerList().getPlayer(entry.getKey());
      if (player == null) {
        return true;
      }

      var tracker = entry.getValue();
      // The deferred first locate runs before the normal checks, so its find is visible to the
      // rest of this same pass.
      if (tracker.pendingStartLocate) {
        completeStartLocate(server, player, tracker);
      }

      var level = player.level();
      var playerPos = player.blockPosition();
      var playerData = Player.load(server, player.getUUID());
      var horizonLimits = BiomeSearchHorizon.MaxBiomeDistanceLimits.forServer(config, playerData, server);
      var horizon = BiomeSearchHorizon.resolveForSearch(player, horizonLimits, tracker.biomeDistance);
      // A search is wanted when there is no find yet or a relocate has already been flagged.
      var searching = tracker.needsRelocate || tracker.biomePos == null;
      // Once the player has moved beyond the stored distance, the old find may no longer be the
      // nearest, so a relocate is flagged.
      if (!tracker.needsRelocate
          && tracker.biomePos != null
          && BiomeSearchSessionCache.hasMovedBeyondStoredDistance(playerPos, tracker.biomePos, tracker.distanceSqrAtStore)) {
        markRelocateNeeded(tracker);
        searching = true;
      }

      // Locates only on interval ticks and with forceSearch false, so the cooldown applies here.
      if (searchTick && searching) {
        var locateOutcome = resolveLocate(
            player,
            level,
            playerPos,
            tracker.targetBiomeIds,
            horizon.locateSearchRadius(),
            biomeSearchCooldown,
            server,
            tracker,
            false
        );
        var locateResult = locateOutcome.result();

        if (locateResult.pos() != null) {
          applyBiomeFind(tracker, playerPos, locateResult.pos(), locateResult.biomeId());
          WaypointHelper.addPositionWaypoint(player, tracker.waypointId, tracker.icon, tracker.biomePos);
          tracker.waypointPos = tracker.biomePos;
        } else if (tracker.needsRelocate && locateOutcome.executed()) {
          clearBiomeFind(tracker, player);
        }
      }

      // Arrival checks and bar updates happen only on refresh ticks, so a search can end only on
      // those ticks.
      if (!actionBarTick) {
        return false;
      }

      var matchedBiome = BiomePresenter.resolveFoundBiomeId(level, playerPos, tracker.biomePos, tracker.targetBiomeIds, tracker.trackedBiomeId);

      // Standing in any target biome ends the search: the waypoint is removed, the found bar is
      // shown, and returning true drops the tracker.
      if (isInTargetBiome(level, playerPos, tracker.targetBiomeIds)) {
        if (tracker.waypointPos != null) {
          WaypointHelper.removeWaypoint(player, tracker.waypointId);
        }

        Component bar = BiomePresenter.buildFoundBar(server, player, matchedBiome, tracker.successColor);
        ActionBarOverlay.send(player, bar);
        return true;
      } else if (tracker.biomePos == null) {
        Component bar = BiomePresenter.buildSearchingBar(server, player, tracker.biomeInputs, tracker.textColor);
        ActionBarOverlay.send(player, bar);
        return false;
      } else if (tracker.biomeDistance > 0 && playerPos.distSqr(tracker.biomePos) <= ((long) tracker.biomeDistance * tracker.biomeDistance)) {
        if (tracker.waypointPos != null) {
          WaypointHelper.removeWaypoint(player, tracker.waypointId);
        }

        Component bar = BiomePresenter.buildFoundBar(server, player, matchedBiome, tracker.successColor);
        ActionBarOverlay.send(player, bar);
        return true;
      } else {
        // Otherwise the bar shows direction and distance from the player's position and yaw to the
        // find.
        var trackedBiome = BiomePresenter.resolveTrackedBiomeId(level, tracker.biomePos, tracker.targetBiomeIds, tracker.trackedBiomeId);
        Component bar = BiomePresenter.buildTrackingBar(
            server,
            player,
            trackedBiome,
            playerPos,
            tracker.biomePos,
            player.getYRot(),
            tracker.distanceMode,
            tracker.locationColor,
            tracker.textColor
        );

        ActionBarOverlay.send(player, bar);
      }

      return false;
    });
  }

  private record LocateResult(BlockPos pos, Identifier biomeId) {
  }

  /**
   * cached is true when a session cache answered, and executed is true when a world search ran.
   * Both are false on a cooldown skip.
   */
  private record LocateOutcome(LocateResult result, boolean cached, boolean executed) {
  }

  /**
   * Tries, in order, the chunk cache, the active-hit cache and a cooldown-limited world search;
   * the first to answer wins.
   */
  private static LocateOutcome resolveLocate(ServerPlayer player, Level level, BlockPos origin, Set<Identifier> targetBiomeIds,
                                      int locateSearchRadius,
                                      int biomeSearchCooldown, MinecraftServer server, ActiveBiomeTracker tracker,
                                      boolean forceSearch) {
    var logger = Logging.server(server, player.getGameProfile().name(), player.getUUID());
    // Both caches are bypassed while a relocate is pending, so a relocate always goes to a world
    // search, subject to the cooldown.
    if (!tracker.needsRelocate) {
      var chunkHit = BiomeSearchSessionCache.lookup(level, player.getUUID(), origin, targetBiomeIds, locateSearchRadius);
      if (chunkHit.isPresent()) {
        var hit = chunkHit.get();
        SearchTimingDebug.logBiomeQuery(
            logger,
            player,
            "server_locate",
            locateSearchRadius,
            biomeSearchCooldown,
            origin,
            forceSearch,
            "cache_hit",
            null,
            hit.pos(),
            hit.biomeId(),
            null
        );
        return new LocateOutcome(new LocateResult(hit.pos(), hit.biomeId()), true, false);
      }

      var activeHit = BiomeSearchSessionCache.lookupActiveHit(level, player.getUUID(), origin, targetBiomeIds, locateSearchRadius);
      if (activeHit.isPresent()) {
        var hit = activeHit.get();
        SearchTimingDebug.logBiomeQuery(
            logger,
            player,
            "server_locate",
            locateSearchRadius,
            biomeSearchCooldown,
            origin,
            forceSearch,
            "active_hit",
            null,
            hit.pos(),
            hit.biomeId(),
            hit.distanceAtStoreBlocks()
        );
        return new LocateOutcome(new LocateResult(hit.pos(), hit.biomeId()), true, false);
      }
    }

    // Expensive world searches are rate-limited unless forced
    var currentTick = server.getTickCount();
    // forceSearch bypasses only the cooldown; for example, the start locate still runs even though
    // lastExpensiveSearchTick is -1.
    if (!forceSearch && !SearchTiming.isCooldownElapsed(currentTick, tracker.lastExpensiveSearchTick, biomeSearchCooldown)) {
      SearchTimingDebug.logBiomeQuery(
          logger,
          player,
          "server_locate",
          locateSearchRadius,
          biomeSearchCooldown,
          origin,
          forceSearch,
          "cooldown_skip",
          null,
          null,
          null,
          null
      );
      return new LocateOutcome(new LocateResult(null, null), false, false);
    }

    var startedNanos = System.nanoTime();
    // Timed in nanoseconds and reported in whole milliseconds through the debug log.
    var result = locateBiome((ServerLevel) level, origin, targetBiomeIds, locateSearchRadius);
    var durationMs = (System.nanoTime() - startedNanos) / 1_000_000L;

    SearchTimingDebug.logBiomeQuery(
        logger,
        player,
        "server_locate",
        locateSearchRadius,
        biomeSearchCooldown,
        origin,
        forceSearch,
        "executed",
        durationMs,
        result.pos(),
        result.biomeId(),
        null
    );

    // The result is stored even when pos is null, along with the origin and radius used.
    BiomeSearchSessionCache.store(player.getUUID(), level, origin, targetBiomeIds, locateSearchRadius, result.pos(), result.biomeId());
    tracker.lastExpensiveSearchTick = currentTick;
    return new LocateOutcome(result, false, true);
  }

  /**
   * Records a find and clears needsRelocate, so later locates may use the caches again.
   */
  private static void applyBiomeFind(ActiveBiomeTracker tracker, BlockPos origin, BlockPos biomePos, Identifier trackedBiomeId) {
    tracker.biomePos = biomePos;
    tracker.trackedBiomeId = trackedBiomeId;
    // This squared distance becomes the threshold for the next movement check in tick.
    tracker.distanceSqrAtStore = BiomeSearchSessionCache.distanceSqrAtStore(origin, biomePos);
    tracker.needsRelocate = false;
  }

  /**
   * Leaves needsRelocate set, so the following locates keep bypassing the caches until one
   * succeeds.
   */
  private static void clearBiomeFind(ActiveBiomeTracker tracker, ServerPlayer player) {
    tracker.biomePos = null;
    tracker.trackedBiomeId = null;
    tracker.distanceSqrAtStore = -1d;
    if (tracker.waypointPos != null) {
      WaypointHelper.removeWaypoint(player, tracker.waypointId);
      tracker.waypointPos = null;
    }
  }

  private static void markRelocateNeeded(ActiveBiomeTracker tracker) {
    tracker.needsRelocate = true;
  }

  /**
   * With a null or empty target set it returns an empty result without searching. Otherwise it
   * matches biome holders by registry key against the target set.
   */
  private static LocateResult locateBiome(ServerLevel level, BlockPos origin, Set<Identifier> targetBiomeIds, int locateSearchRadius) {
    if (targetBiomeIds != null && !targetBiomeIds.isEmpty()) {
      var match = level.findClosestBiome3d(
          holder -> holder.unwrapKey().map(key -> targetBiomeIds.contains(key.identifier())).orElse(false),
          origin,
          locateSearchRadius,
          LOCATE_HORIZONTAL_INTERVAL,
          LOCATE_VERTICAL_INTERVAL
      );

      if (match == null) {
        return new LocateResult(null, null);
      }

      // The pair's first element is the found position and the second is the biome holder; a
      // holder without a key gives a null id.
      var biomeId = match.getSecond().unwrapKey().map(key -> key.identifier()).orElse(null);
      return new LocateResult(match.getFirst(), biomeId);
    }

    return new LocateResult(null, null);
  }

  /**
   * False for an empty target set or a biome without a registry key.
   */
  private static boolean isInTargetBiome(ServerLevel level, BlockPos pos, Set<Identifier> targetBiomeIds) {
    if (targetBiomeIds == null || targetBiomeIds.isEmpty()) {
      return false;
    }

    var currentBiome = level.getBiome(pos).unwrapKey().map(key -> key.identifier()).orElse(null);
    return currentBiome != null && targetBiomeIds.contains(currentBiome);
  }
}
