/*
 * Runs at most one client-side mob tracker at a time, held in the static activeTracker field. A
 * track command parses the entity type, an optional variant and an optional age, then replaces any
 * running tracker after stopping the guide and biome managers. Each client tick is throttled by
 * the configured track frequency; it searches a cube around the player for matching mobs, moves
 * one waypoint onto the nearest match and writes a searching, tracking or found bar to the HUD
 * overlay. Reaching the found distance, running stop, or calling cleanup clears the tracker and
 * its waypoint.
 */
package dev.renvalor.locations.command.track;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.command.biome.ClientBiomeManager;
import dev.renvalor.locations.command.guide.ClientGuideManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.SearchTiming;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.waypoints.Waypoint;

public final class ClientTrackingManager {
  /**
   * Null whenever nothing is tracked; start replaces it, while stop, cleanup and a found result in
   * tick reset it to null.
   */
  private static ActiveTracker activeTracker = null;

  /**
   * Holds the fixed target chosen at start plus one mutable field, waypointPos, which tick updates
   * as the nearest match moves.
   */
  private static class ActiveTracker {
    final UUID waypointId;
    final Waypoint.Icon icon;
    final String entityType;
    final String variant;
    final TrackAgeFilter ageFilter;
    final ChatFormatting locationColor;
    /**
     * Distance in blocks from the config; tick compares it squared against the player-to-entity
     * block distance.
     */
    final int foundDistance;
    /**
     * Block where the waypoint currently sits, or null when no waypoint is shown; tick re-adds the
     * waypoint only when the nearest entity's block differs from this.
     */
    BlockPos waypointPos;

    ActiveTracker(
        UUID waypointId,
        Waypoint.Icon icon,
        String entityType,
        String variant,
        TrackAgeFilter ageFilter,
        ChatFormatting locationColor,
        int foundDistance
    ) {
      this.waypointId = waypointId;
      this.icon = icon;
      this.entityType = entityType;
      this.variant = variant;
      this.ageFilter = ageFilter;
      this.locationColor = locationColor;
      this.foundDistance = foundDistance;
    }
  }

  private ClientTrackingManager() {
  }

  public static int start(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return startParsed(context, null, null);
  }

  public static int startWithModifier(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return startParsed(context, StringArgumentType.getString(context, "modifier"), null);
  }

  public static int startWithModifierAndAge(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return startParsed(
        context,
        StringArgumentType.getString(context, "modifier"),
        StringArgumentType.getString(context, "age")
    );
  }

  /**
   * The entity argument is lowercased with Locale.ROOT so the result does not depend on the system
   * locale; a parse failure reports the translated error and returns 0 without touching the
   * current tracker.
   */
  private static int startParsed(
      CommandContext<FabricClientCommandSource> context,
      String modifier,
      String ageToken
  ) throws CommandSyntaxException {
    String entityType = StringArgumentType.getString(context, "entity").toLowerCase(java.util.Locale.ROOT);
    TrackQueryParser.Result parsed = TrackQueryParser.parse(entityType, modifier, ageToken);
    if (!parsed.success()) {
      context.getSource().sendError(Format.errorMessage(
          net.minecraft.network.chat.Component.translatable(parsed.errorKey(), parsed.errorArgs())
      ));
      return 0;
    }

    return start(context, parsed.target());
  }

  /**
   * cleanup runs before the new tracker is built so the previous waypoint is removed under its own
   * id. No waypoint is placed here; waypointPos starts null and the first tick that finds a match
   * adds one.
   */
  public static int start(CommandContext<FabricClientCommandSource> context, TrackTarget target) throws CommandSyntaxException {
    ClientConfig.Data config = ClientConfig.load();
    cleanup();
    ClientGuideManager.stop();
    ClientBiomeManager.cleanup();

    ChatFormatting locationColor = Format.resolveFeatureFormatting(null, config.defaults.mobColor, config.defaults);
    // Falls back to white (0xFFFFFF) when the resolved formatting carries no color value; the
    // result tints the waypoint icon.
    int colorInt = Format.colorValueOrDefault(locationColor, 0xFFFFFF);

    LocalPlayer player = context.getSource().getPlayer();
    // This horizon is used only for the debug log line; tick resolves it again on every run.
    EntityTrackingHorizon.Horizon horizon = EntityTrackingHorizon.resolveForTrack(player, target.entityType());
    EntityTrackingHorizon.logDebug(
        Logging.client(player.getGameProfile().name()),
        "track start",
        player,
        horizon,
        null
    );
    activeTracker = new ActiveTracker(
        WaypointHelper.newWaypointId(),
        WaypointHelper.newIcon(colorInt),
        target.entityType(),
        target.variant(),
        target.ageFilter(),
        locationColor,
        config.defaults.foundDistance
    );

    ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
    ChatFormatting failureColor = Format.resolveColor(config.defaults.failureColor);
    net.minecraft.network.chat.Component label = EntityLabels.displayComponent(target.entityType(), target.variant(), target.ageFilter());
    net.minecraft.network.chat.MutableComponent startedText =
        Format.commandLabelFrame(null, null, "locations.track.started", label);
    // Appends a clickable stop link that runs /location track stop, coloured with the failure
    // color.
    context.getSource().sendFeedback(
        startedText.withStyle(textColor).append(" ").append(
            Format.actionLink(net.minecraft.network.chat.Component.translatable("locations.label.stop").getString(), failureColor, "/location track stop", true)
        )
    );

    return 1;
  }

  /**
   * Returns 0 with an error when no tracker is active; otherwise removes the waypoint and also
   * blanks the overlay, which cleanup alone leaves showing the last bar.
   */
  public static int stop(CommandContext<FabricClientCommandSource> context) {
    if (activeTracker == null) {
      context.getSource().sendError(Format.errorMessage(net.minecraft.network.chat.Component.translatable("locations.track.not_active")));
      return 0;
    }

    cleanup();
    clearBar();

    ClientConfig.Data config = ClientConfig.load();
    ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
    context.getSource().sendFeedback(Format.styled(textColor, net.minecraft.network.chat.Component.translatable("locations.track.stopped")));
    return 1;
  }

  public static void cleanup() {
    cleanup(null);
  }

  /**
   * Does nothing when no tracker is active, so repeated calls are harmless. With a connection the
   * waypoint is detached through that connection; without one it is removed directly.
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

  private static void clearBar() {
    Minecraft mc = Minecraft.getInstance();
    // Guards against a missing client instance or GUI before writing the empty overlay message.
    if (mc != null && mc.gui != null) {
      mc.gui.hud.setOverlayMessage(net.minecraft.network.chat.Component.empty(), false);
    }
  }

  public static void tick(Minecraft client) {
    if (activeTracker == null || client.player == null || client.level == null) {
      return;
    }

    ClientConfig.Data config = ClientConfig.load();
    int trackFrequency = SearchTiming.normalizeTrackFrequency(config.defaults.trackFrequency);
    // Skips this tick unless the game time falls on the interval set by the normalized track
    // frequency.
    if (!SearchTiming.shouldRunInterval(client.level.getGameTime(), trackFrequency)) {
      return;
    }

    // Local copy so the filter lambda and the remaining steps keep using the same tracker even
    // after cleanup() nulls the field.
    ActiveTracker tracker = activeTracker;
    BlockPos playerPos = client.player.blockPosition();
    EntityTrackingHorizon.Horizon horizon = EntityTrackingHorizon.resolveForTrack(client.player, tracker.entityType);
    double radius = horizon.trackSearchRadius();
    // Cube with half-side radius centred on the player's block; for example radius 64 at (0, 70,
    // 0) spans (-64, 6, -64) to (64, 134, 64).
    AABB searchBox = new AABB(
        playerPos.getX() - radius, playerPos.getY() - radius, playerPos.getZ() - radius,
        playerPos.getX() + radius, playerPos.getY() + radius, playerPos.getZ() + radius
    );

    // A null exclusion entity excludes nothing; the player still drops out because matchesTracker
    // accepts only Mob instances.
    List<Entity> candidates = client.level.getEntities((Entity) null, searchBox, e -> matchesTracker(e, tracker));
    ChatFormatting locationColor = tracker.locationColor;
    ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
    ChatFormatting successColor = Format.resolveColor(config.defaults.successColor);
    String distanceMode = config.defaults.distanceMode;

    // With no match the tracker stays active: any waypoint is removed and the searching bar is
    // shown until a match appears.
    if (candidates.isEmpty()) {
      if (tracker.waypointPos != null) {
        WaypointHelper.removeWaypoint(tracker.waypointId);
        tracker.waypointPos = null;
      }

      net.minecraft.network.chat.Component bar = TrackingPresenter.buildSearchingBar(tracker.entityType, tracker.variant, tracker.ageFilter, locationColor, textColor);
      client.gui.hud.setOverlayMessage(bar, false);
      return;
    }

    // Nearest is chosen by exact squared distance to the player, while the found check below uses
    // block positions.
    Entity nearest = candidates.stream()
        .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(client.player)))
        .orElse(null);
    if (nearest == null) {
      return;
    }

    BlockPos entityPos = nearest.blockPosition();
    // The first operand is cast to long so the square cannot overflow int. With foundDistance 5
    // the threshold is 25, so a block offset of (3, 0, 4) gives distSqr 25 and counts as found.
    if (playerPos.distSqr(entityPos) <= (long) tracker.foundDistance * tracker.foundDistance) {
      if (tracker.waypointPos != null) {
        WaypointHelper.removeWaypoint(tracker.waypointId);
        tracker.waypointPos = null;
      }

      // The found bar is written before cleanup; cleanup does not clear the overlay, so this
      // message stays visible after tracking ends.
      net.minecraft.network.chat.Component bar = TrackingPresenter.buildFoundBar(tracker.entityType, tracker.variant, tracker.ageFilter, successColor);
      client.gui.hud.setOverlayMessage(bar, false);
      cleanup();
      return;
    }

    // The waypoint is replaced only when the nearest entity moves to another block; removing
    // before re-adding keeps the same waypoint id.
    if (tracker.waypointPos == null || !tracker.waypointPos.equals(entityPos)) {
      if (tracker.waypointPos != null) {
        WaypointHelper.removeWaypoint(tracker.waypointId);
      }

      WaypointHelper.addPositionWaypoint(tracker.waypointId, tracker.icon, entityPos);
      tracker.waypointPos = entityPos;
    }

    // The player's yaw is passed so the bar can reflect direction relative to where the player is
    // facing.
    net.minecraft.network.chat.Component bar = TrackingPresenter.buildTrackingBar(
        tracker.entityType,
        tracker.variant,
        tracker.ageFilter,
        playerPos,
        entityPos,
        client.player.getYRot(),
        distanceMode,
        locationColor,
        textColor
    );
    client.gui.hud.setOverlayMessage(bar, false);
  }

  /**
   * Only the registry path is compared, ignoring the namespace and case. A blank or null requested
   * variant matches any variant, and a null variant from EntityVariants never matches a requested
   * one, because equalsIgnoreCase(null) returns false.
   */
  private static boolean matchesTracker(Entity entity, ActiveTracker tracker) {
    if (!(entity instanceof Mob)) {
      return false;
    }

    Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
    if (key == null || !key.getPath().equalsIgnoreCase(tracker.entityType)) {
      return false;
    }

    if (!tracker.ageFilter.matches(entity)) {
      return false;
    }

    if (tracker.variant == null || tracker.variant.isBlank()) {
      return true;
    }

    String entityVariant = EntityVariants.getVariantString(entity);
    return tracker.variant.equalsIgnoreCase(entityVariant);
  }
}
