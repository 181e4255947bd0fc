/*
 * Keeps at most one entity tracker per player in a static map keyed by UUID. `start` replaces any
 * earlier tracker and clears its waypoint, then resolves colors, distance mode and found distance
 * once and stores them. `tick` runs only on ticks the configured track frequency allows. On each
 * run it searches a cube around every tracked player for matching mobs and picks the nearest. It
 * then shows a searching bar, ends tracking with an arrived bar once the target is close enough,
 * or moves the waypoint and shows direction and distance. `stop` ends one tracker early, and
 * `cleanup` empties the map.
 */
package dev.renvalor.locations.command.track;

import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.SearchTiming;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.waypoints.Waypoint;

public final class TrackingManager {
	/**
	 * One entry per player UUID; a second `start` for the same player overwrites the first.
	 */
	private static final Map<UUID, ActiveTracker> activeTrackers = new HashMap<>();

	/**
	 * Everything except `waypointPos` is fixed at `start`, so later changes to config or player
	 * colors only apply after tracking is restarted.
	 */
	private static class ActiveTracker {
		final UUID waypointId;
		final Waypoint.Icon icon;
		final String entityType;
		final String variant;
		final TrackAgeFilter ageFilter;
		final ChatFormatting locationColor;
		final ChatFormatting textColor;
		final ChatFormatting successColor;
		final String distanceMode;
		final int foundDistance;
		/**
		 * Block where the waypoint was last placed, or null while none is shown; `tick` uses it to
		 * skip resending an unchanged waypoint and to know when a removal is needed.
		 */
		BlockPos waypointPos;

		ActiveTracker(UUID waypointId, Waypoint.Icon icon, String entityType, String variant, TrackAgeFilter ageFilter,
			ChatFormatting locationColor, ChatFormatting textColor, ChatFormatting successColor, String distanceMode,
			int foundDistance) {
			this.waypointId = waypointId;
			this.icon = icon;
			this.entityType = entityType;
			this.variant = variant;
			this.ageFilter = ageFilter;
			this.locationColor = locationColor;
			this.textColor = textColor;
			this.successColor = successColor;
			this.distanceMode = distanceMode;
			this.foundDistance = foundDistance;
		}
	}

	private TrackingManager() {}

	public static void start(MinecraftServer server, ServerPlayer player, TrackTarget target) {
		// The old tracker is removed and its waypoint cleared before the new one is stored, so the
		// previous marker does not linger under an id nothing refers to.
		ActiveTracker existing = activeTrackers.remove(player.getUUID());
		if (existing != null) {
			WaypointHelper.removeWaypoint(player, existing.waypointId);
		}

		ServerConfig config = ServerConfig.load(server);
		Player playerData = Player.load(server, player.getUUID());

		// `colorOrDefault` lets the player's own setting take precedence, otherwise the server
		// default is used.
		ChatFormatting locationColor = Format.resolveFeatureFormatting(null,
			EffectiveConfig.colorOrDefault(playerData.mobColor, config.defaults.mobColor), config.defaults);
		ChatFormatting textColor = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.textColor, config.defaults.textColor));
		ChatFormatting successColor = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.successColor, config.defaults.successColor));

		String distanceMode = EffectiveConfig.distanceMode(config, playerData);
		int foundDistance = EffectiveConfig.foundDistance(config, playerData);
		int colorInt = Format.colorValueOrDefault(locationColor, 0xFFFFFF);

		// This horizon only feeds the debug log; `tick` resolves it again on every run, so the
		// search radius follows the player's current state.
		EntityTrackingHorizon.Horizon horizon = EntityTrackingHorizon.resolveForTrack(player, target.entityType());
		EntityTrackingHorizon.logDebug(
			Logging.server(server, player.getGameProfile().name(), player.getUUID()),
			"track start", player, horizon, null);

		// A fresh waypoint id is made per start, and `waypointPos` begins null, so the first tick
		// that finds a target adds the waypoint.
		activeTrackers.put(player.getUUID(),
			new ActiveTracker(WaypointHelper.newWaypointId(), WaypointHelper.newIcon(colorInt),
				target.entityType(), target.variant(), target.ageFilter(),
				locationColor, textColor, successColor, distanceMode, foundDistance));
	}

	public static boolean stop(ServerPlayer player) {
		ActiveTracker tracker = activeTrackers.remove(player.getUUID());
		// False tells the caller the player had nothing to stop.
		if (tracker == null) return false;
		WaypointHelper.removeWaypoint(player, tracker.waypointId);
		return true;
	}

	public static void cleanup() {
		activeTrackers.forEach((uuid, tracker) -> {});
		activeTrackers.clear();
	}

	public static void tick(MinecraftServer server) {
		// Returns before loading config when nobody is tracking.
		if (activeTrackers.isEmpty()) return;

		ServerConfig config = ServerConfig.load(server);
		int trackFrequency = SearchTiming.normalizeTrackFrequency(config.defaults.trackFrequency);

		if (!SearchTiming.shouldRunInterval(server.getTickCount(), trackFrequency)) return;

		// Returning true from the lambda drops the tracker: either the player is offline or the
		// target was reached.
		activeTrackers.entrySet().removeIf(entry -> {
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null) return true; // player disconnected

			ActiveTracker tracker = entry.getValue();

			ServerLevel level = player.level();
			BlockPos playerPos = player.blockPosition();

			EntityTrackingHorizon.Horizon horizon = EntityTrackingHorizon.resolveForTrack(player, tracker.entityType);
			// The box is a cube of half-width `radius` around the player's block, e.g. radius 64
			// at x = 100 spans x 36 to 164.
			double radius = horizon.trackSearchRadius();
			AABB searchBox = new AABB(
				playerPos.getX() - radius, playerPos.getY() - radius, playerPos.getZ() - radius,
				playerPos.getX() + radius, playerPos.getY() + radius, playerPos.getZ() + radius
			);

			// No entity is excluded, but `matchesTracker` accepts only `Mob` instances, so the
			// player never matches.
			List<Entity> candidates = level.getEntities((Entity) null, searchBox,
				e -> matchesTracker(e, tracker));

			ChatFormatting locationColor = tracker.locationColor;
			ChatFormatting textColor = tracker.textColor;
			ChatFormatting successColor = tracker.successColor;
			String distanceMode = tracker.distanceMode;

			// Nothing matched: any shown waypoint is removed, but the tracker stays so searching
			// continues on later ticks.
			if (candidates.isEmpty()) {
				if (tracker.waypointPos != null) {
					WaypointHelper.removeWaypoint(player, tracker.waypointId);
					tracker.waypointPos = null;
				}
				Component bar = TrackingPresenter.buildSearchingBar(
					server, player, tracker.entityType, tracker.variant, tracker.ageFilter, locationColor, textColor);
				player.connection.send(new ClientboundSetActionBarTextPacket(bar));
				return false;
			}

			// Ranks candidates by squared distance from the player's exact position rather than
			// from the block positions used below.
			Entity nearest = candidates.stream()
				.min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
				.orElse(null);
			if (nearest == null) return false;

			BlockPos entityPos = nearest.blockPosition();
			// Squared block distance is compared with the squared found distance, widened to long
			// to avoid int overflow; with foundDistance 5 the limit is 25, so an entity 3 blocks
			// east and 4 south on the same level (9 + 16 = 25) counts as found.
			if (playerPos.distSqr(entityPos) <= (long) tracker.foundDistance * tracker.foundDistance) {
				if (tracker.waypointPos != null) {
					WaypointHelper.removeWaypoint(player, tracker.waypointId);
					tracker.waypointPos = null;
				}
				Component bar = TrackingPresenter.buildFoundBar(
					server, player, tracker.entityType, tracker.variant, tracker.ageFilter, successColor);
				player.connection.send(new ClientboundSetActionBarTextPacket(bar));
				// True removes the tracker, so tracking ends by itself after the arrived message.
				return true;
			}

			// The same waypoint id is reused, so the old waypoint is removed before the new one is
			// added; nothing is sent while the target stays in the same block.
			if (tracker.waypointPos == null || !tracker.waypointPos.equals(entityPos)) {
				if (tracker.waypointPos != null) {
					WaypointHelper.removeWaypoint(player, tracker.waypointId);
				}
				WaypointHelper.addPositionWaypoint(player, tracker.waypointId, tracker.icon, entityPos);
				tracker.waypointPos = entityPos;
			}

			Component bar = TrackingPresenter.buildTrackingBar(server, player, tracker.entityType, tracker.variant,
				tracker.ageFilter,
				playerPos, entityPos, player.getYRot(), distanceMode, locationColor, textColor);
			player.connection.send(new ClientboundSetActionBarTextPacket(bar));
			return false;
		});
	}

	/**
	 * A match needs a `Mob` whose registry path equals the tracked type ignoring case, with the
	 * namespace ignored. The age filter must also pass, and when a non-blank variant was requested
	 * the entity's variant string must equal it ignoring case.
	 */
	private static boolean matchesTracker(Entity entity, ActiveTracker tracker) {
		if (!(entity instanceof Mob)) return false;
		Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		if (key == null || !key.getPath().equalsIgnoreCase(tracker.entityType)) return false;
		if (!tracker.ageFilter.matches(entity)) return false;
		if (tracker.variant != null && !tracker.variant.isBlank()) {
			String entityVariant = EntityVariants.getVariantString(entity);
			return tracker.variant.equalsIgnoreCase(entityVariant);
		}
		return true;
	}
}
