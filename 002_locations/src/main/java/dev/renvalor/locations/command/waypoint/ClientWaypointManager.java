/*
 * Keeps client-side waypoints stored under the active profile and mirrors them onto the locator
 * compass through WaypointHelper. Each command or quick action follows the same order: check the
 * profile, load its Data, change the waypoint list, save it, track or untrack on the compass, then
 * report. trackedDimension is the shared state. refreshCompass sets it, cleanup clears it, and
 * tick compares it with the player's dimension so it can rebuild the compass when the player
 * changes dimension. Command methods return 1 on success and 0 on refusal, while the quick methods
 * report through the player's system chat.
 */
package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.StoredWaypoint;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.waypoints.Waypoint;

public final class ClientWaypointManager {
	/**
	 * Dimension whose waypoints are currently on the compass. A null value means unknown: tick
	 * then adopts the current dimension without refreshing.
	 */
	private static String trackedDimension = null;

	private ClientWaypointManager() {}

	/**
	 * Passes null colour and dimension, so addAtPosition falls back to the configured default
	 * colour and to the player's current dimension.
	 */
	public static int addAtFeet(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		LocalPlayer player = requirePlayer(context);
		return addAtPosition(context, player.blockPosition(), null, null);
	}

	/**
	 * The colour is null on command branches without a "color" argument, while optionalDimension
	 * never returns the raw argument; it returns an already resolved dimension.
	 */
	public static int addAtPosition(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		LocalPlayer player = requirePlayer(context);
		BlockPos position = WaypointCoordinates.getClientBlockPos(context, "pos");
		return addAtPosition(context, position, optionalColor(context), optionalDimension(context, player));
	}

	/**
	 * Returns 1 even when the list was already empty; the message then reports 0 removed.
	 */
	public static int clearAll(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		if (ProfileManager.requireActiveProfile(context) == null) {
			return 0;
		}
		ClientProfileLocationStore.Data data = loadActiveProfileData(context);
		// Untracking must come before clear(), because untrackAll walks this same list to find the
		// ids; clearing first would leave the compass entries in place.
		untrackAll(data.waypoints, context.getSource().getClient().getConnection());
		int removed = data.waypoints.size();
		data.waypoints.clear();
		saveActiveProfileData(data);
		sendSuccess(context, Component.translatable("locations.waypoint.cleared_all", removed));
		return 1;
	}

	/**
	 * Matches only waypoints within CLEAR_MATCH_RADIUS of the given position, unlike
	 * removeClosest, which has no distance limit.
	 */
	public static int clearNearest(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		LocalPlayer player = requirePlayer(context);
		BlockPos position = WaypointCoordinates.getClientBlockPos(context, "pos");
		return clearNearest(context, position, optionalDimension(context, player));
	}

	/**
	 * Removes the waypoint closest to the player in the player's current dimension, however far
	 * away it is.
	 */
	public static int removeClosest(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		if (ProfileManager.requireActiveProfile(context) == null) {
			return 0;
		}
		LocalPlayer player = requirePlayer(context);
		ClientProfileLocationStore.Data data = loadActiveProfileData(context);
		String currentDimension = WaypointCoordinates.currentDimension(player);
		BlockPos playerPos = player.blockPosition();

		StoredWaypoint closest = null;
		// Squared distance keeps the same ordering as true distance without a square root. With
		// the player at (0,64,0), (3,64,4) scores 25 and (0,64,6) scores 36, so the first wins.
		// The strict < means the earlier entry in list order wins a tie.
		double closestDistance = Double.MAX_VALUE;
		for (StoredWaypoint waypoint : data.waypoints) {
			if (!currentDimension.equals(waypoint.dimension)) {
				continue;
			}
			double distance = playerPos.distSqr(new BlockPos(waypoint.x, waypoint.y, waypoint.z));
			if (distance < closestDistance) {
				closestDistance = distance;
				closest = waypoint;
			}
		}

		if (closest == null) {
			sendFailure(context, "locations.waypoint.none_in_dimension");
			return 0;
		}

		// List.remove(Object) drops the first element equal to closest. Saving happens before
		// untracking, so the stored list is updated even if the compass call fails.
		data.waypoints.remove(closest);
		saveActiveProfileData(data);
		untrack(closest, context.getSource().getClient().getConnection());
		sendSuccess(context, Component.translatable("locations.waypoint.cleared", closest.x, closest.y, closest.z));
		return 1;
	}

	public static void onJoin(Minecraft client) {
		if (!ClientWaypointAccess.usesProfileWaypoints(client)) {
			return;
		}
		refreshCompass(client);
	}

	/**
	 * Every exit resets trackedDimension, so the next tick after reconnecting treats the dimension
	 * as unknown. The list is reloaded from the store because this runs without a command context.
	 */
	public static void cleanup(ClientPacketListener connection) {
		if (!ClientWaypointAccess.usesProfileWaypoints(Minecraft.getInstance())) {
			trackedDimension = null;
			return;
		}
		if (connection == null) {
			trackedDimension = null;
			return;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			trackedDimension = null;
			return;
		}
		ClientProfileLocationStore.Data data = ClientProfileLocationStore.loadData(profile);
		untrackAll(data.waypoints, connection);
		trackedDimension = null;
	}

	/**
	 * Does nothing until a player and level exist. It only refreshes the compass when the
	 * dimension differs from the one recorded.
	 */
	public static void tick(Minecraft client) {
		if (!ClientWaypointAccess.usesProfileWaypoints(client)) {
			return;
		}
		if (client.player == null || client.level == null) {
			return;
		}
		String currentDimension = WaypointCoordinates.currentDimension(client.player);
		// The first tick after a reset only records the dimension; onJoin is what puts the initial
		// waypoints on the compass.
		if (trackedDimension == null) {
			trackedDimension = currentDimension;
			return;
		}
		if (!trackedDimension.equals(currentDimension)) {
			// refreshCompass updates trackedDimension, so each dimension change triggers only one
			// rebuild.
			refreshCompass(client);
		}
	}

	public static CompletableFuture<Suggestions> suggestColors(CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		return WaypointSupport.suggestClientColors(context, builder);
	}

	/**
	 * Mirrors addAtPosition for callers without a command context: always the player's feet, the
	 * current dimension and the default colour, so the new waypoint is always tracked.
	 */
	public static void quickAddAtFeet(Minecraft client) {
		if (client == null || client.player == null || client.level == null) {
			return;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			client.player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.profile.no_active")));
			return;
		}
		ClientConfig.Data config = ClientConfig.load();
		ClientProfileLocationStore.Data data = ClientProfileLocationStore.loadData(profile);
		BlockPos position = client.player.blockPosition();
		String dimension = WaypointCoordinates.currentDimension(client.player);
		String color = WaypointSupport.resolveColorName(null, config.defaults.waypointColor, config.defaults);
		int limit = config.defaults.maxWaypointsPerDimension;
		// Only waypoints in the same dimension count toward the limit. With a limit of 10 and 10
		// already stored here, the add is refused, while other dimensions may hold their own 10.
		if (countInDimension(data.waypoints, dimension) >= limit) {
			sendFailure(client, config, "locations.waypoint.limit", limit);
			return;
		}
		if (WaypointSupport.hasNearby(data.waypoints, position, dimension, WaypointSupport.DUPLICATE_RADIUS)) {
			sendFailure(client, config, "locations.waypoint.too_close", WaypointSupport.DUPLICATE_RADIUS);
			return;
		}
		// A fresh id per waypoint is what untrack later uses to find the compass entry.
		StoredWaypoint waypoint = new StoredWaypoint(WaypointHelper.newWaypointId(), position.getX(), position.getY(),
				position.getZ(), color, dimension);
		data.waypoints.add(waypoint);
		ClientProfileLocationStore.saveData(profile, data);
		trackOnCompass(waypoint);
		sendSuccess(client, config, Component.translatable("locations.waypoint.added", position.getX(), position.getY(), position.getZ()));
	}

	/**
	 * Same search and removal as removeClosest, but the profile is read once and reused for the
	 * save.
	 */
	public static void quickRemoveClosest(Minecraft client) {
		if (client == null || client.player == null || client.level == null) {
			return;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			client.player.sendSystemMessage(Format.errorMessage(Component.translatable("locations.profile.no_active")));
			return;
		}
		ClientConfig.Data config = ClientConfig.load();
		ClientProfileLocationStore.Data data = ClientProfileLocationStore.loadData(profile);
		String currentDimension = WaypointCoordinates.currentDimension(client.player);
		BlockPos playerPos = client.player.blockPosition();
		StoredWaypoint closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (StoredWaypoint waypoint : data.waypoints) {
			if (!currentDimension.equals(waypoint.dimension)) {
				continue;
			}
			double distance = playerPos.distSqr(new BlockPos(waypoint.x, waypoint.y, waypoint.z));
			if (distance < closestDistance) {
				closestDistance = distance;
				closest = waypoint;
			}
		}
		if (closest == null) {
			sendFailure(client, config, "locations.waypoint.none_in_dimension");
			return;
		}
		data.waypoints.remove(closest);
		ClientProfileLocationStore.saveData(profile, data);
		untrack(closest, client.getConnection());
		sendSuccess(client, config, Component.translatable("locations.waypoint.cleared", closest.x, closest.y, closest.z));
	}

	/**
	 * Assumes client.player is non-null; both quick callers check this before any message is sent.
	 */
	private static void sendSuccess(Minecraft client, ClientConfig.Data config, Component message) {
		ChatFormatting successFormatting = Format.resolveColor(config.defaults.successColor);
		client.player.sendSystemMessage(Format.successMessage(successFormatting, message));
	}

	private static void sendFailure(Minecraft client, ClientConfig.Data config, String key, Object... args) {
		ChatFormatting failureFormatting = Format.resolveColor(config.defaults.failureColor);
		client.player.sendSystemMessage(Format.errorMessage(
				Component.translatable(key, args).withStyle(failureFormatting)));
	}

	/**
	 * The checks run in order: profile, colour, per-dimension limit, nearby duplicate. The first
	 * failure reports and returns 0 before anything is saved.
	 */
	private static int addAtPosition(CommandContext<FabricClientCommandSource> context, BlockPos position, String color,
			String dimension) throws CommandSyntaxException {
		if (ProfileManager.requireActiveProfile(context) == null) {
			return 0;
		}
		LocalPlayer player = requirePlayer(context);
		ClientConfig.Data config = ClientConfig.load();
		ClientProfileLocationStore.Data data = loadActiveProfileData(context);
		String resolvedDimension = WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));
		String resolvedColor = WaypointSupport.resolveColorName(color, config.defaults.waypointColor, config.defaults);
		// A null result means the given colour name could not be resolved; the message echoes the
		// raw input.
		if (resolvedColor == null) {
			sendFailure(context, "locations.waypoint.unknown_color", color);
			return 0;
		}
		int limit = config.defaults.maxWaypointsPerDimension;
		if (countInDimension(data.waypoints, resolvedDimension) >= limit) {
			sendFailure(context, "locations.waypoint.limit", limit);
			return 0;
		}
		if (WaypointSupport.hasNearby(data.waypoints, position, resolvedDimension, WaypointSupport.DUPLICATE_RADIUS)) {
			sendFailure(context, "locations.waypoint.too_close", WaypointSupport.DUPLICATE_RADIUS);
			return 0;
		}

		StoredWaypoint waypoint = new StoredWaypoint(
				WaypointHelper.newWaypointId(),
				position.getX(), position.getY(), position.getZ(), resolvedColor, resolvedDimension);
		data.waypoints.add(waypoint);
		saveActiveProfileData(data);
		// Waypoints for another dimension are only stored. refreshCompass adds them to the compass
		// once the player enters that dimension.
		if (resolvedDimension.equals(WaypointCoordinates.currentDimension(player))) {
			trackOnCompass(waypoint);
		}
		sendSuccess(context, Component.translatable("locations.waypoint.added", position.getX(), position.getY(), position.getZ()));
		return 1;
	}

	private static int clearNearest(CommandContext<FabricClientCommandSource> context, BlockPos position,
			String dimension) throws CommandSyntaxException {
		if (ProfileManager.requireActiveProfile(context) == null) {
			return 0;
		}
		LocalPlayer player = requirePlayer(context);
		ClientProfileLocationStore.Data data = loadActiveProfileData(context);
		String resolvedDimension = WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));
		// The nearest match wins when several stored waypoints lie inside the radius around the
		// target.
		Optional<StoredWaypoint> match = findNearestWithinRadius(data.waypoints, position, resolvedDimension,
				WaypointSupport.CLEAR_MATCH_RADIUS);
		if (match.isEmpty()) {
			sendFailure(context, "locations.waypoint.not_found", position.getX(), position.getY(), position.getZ());
			return 0;
		}
		StoredWaypoint waypoint = match.get();
		data.waypoints.remove(waypoint);
		saveActiveProfileData(data);
		untrack(waypoint, context.getSource().getClient().getConnection());
		sendSuccess(context, Component.translatable("locations.waypoint.cleared", waypoint.x, waypoint.y, waypoint.z));
		return 1;
	}

	/**
	 * Untracks every stored waypoint, whatever its dimension, then re-tracks only those in the
	 * current dimension, so stale entries from the previous dimension disappear. Without a player
	 * it returns and leaves trackedDimension as it was.
	 */
	private static void refreshCompass(Minecraft client) {
		if (client.player == null) {
			return;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			trackedDimension = null;
			return;
		}
		ClientProfileLocationStore.Data data = ClientProfileLocationStore.loadData(profile);
		ClientPacketListener connection = client.getConnection();
		untrackAll(data.waypoints, connection);
		String currentDimension = WaypointCoordinates.currentDimension(client.player);
		for (StoredWaypoint waypoint : data.waypoints) {
			if (currentDimension.equals(waypoint.dimension)) {
				trackOnCompass(waypoint);
			}
		}
		trackedDimension = currentDimension;
	}

	private static void trackOnCompass(StoredWaypoint waypoint) {
		// Waypoints whose uuid() is null are never put on the compass; untrack skips them the same
		// way.
		UUID waypointId = waypoint.uuid();
		if (waypointId == null) {
			return;
		}
		ChatFormatting colorFormatting = Format.resolveColor(waypoint.color);
		// A colour name that Format cannot resolve falls back to 0xFFFFFF for the icon.
		int colorInt = Format.colorValueOrDefault(colorFormatting, 0xFFFFFF);
		Waypoint.Icon icon = WaypointHelper.newIcon(colorInt);
		WaypointHelper.addPositionWaypoint(waypointId, icon, new BlockPos(waypoint.x, waypoint.y, waypoint.z));
	}

	/**
	 * Uses detachWaypoint when a connection exists, and otherwise calls removeWaypoint directly,
	 * as during cleanup without a listener.
	 */
	private static void untrack(StoredWaypoint waypoint, ClientPacketListener connection) {
		UUID waypointId = waypoint.uuid();
		if (waypointId == null) {
			return;
		}
		if (connection != null) {
			WaypointHelper.detachWaypoint(waypointId, connection);
		} else {
			WaypointHelper.removeWaypoint(waypointId);
		}
	}

	private static void untrackAll(List<StoredWaypoint> waypoints, ClientPacketListener connection) {
		for (StoredWaypoint waypoint : waypoints) {
			untrack(waypoint, connection);
		}
	}

	/**
	 * Filters by dimension and then by radius before taking the minimum squared distance. It
	 * returns an empty Optional when nothing qualifies.
	 */
	private static Optional<StoredWaypoint> findNearestWithinRadius(List<StoredWaypoint> waypoints, BlockPos target,
			String dimension, int radius) {
		return waypoints.stream()
				.filter(waypoint -> dimension.equals(waypoint.dimension))
				.filter(waypoint -> WaypointSupport.isWithinBlockRadius(target, waypoint, radius))
				.min(Comparator.comparingDouble(waypoint -> target.distSqr(new BlockPos(waypoint.x, waypoint.y, waypoint.z))));
	}

	/**
	 * The long count is compared against the int limit through widening, so no cast is needed at
	 * the call sites.
	 */
	private static long countInDimension(List<StoredWaypoint> waypoints, String dimension) {
		return waypoints.stream()
				.filter(waypoint -> dimension.equals(waypoint.dimension))
				.count();
	}

	/**
	 * Reads whichever profile is active at call time. Every shown caller runs
	 * requireActiveProfile before this, so a profile is active.
	 */
	private static ClientProfileLocationStore.Data loadActiveProfileData(CommandContext<FabricClientCommandSource> context) {
		String profile = ProfileManager.activeProfile();
		return ClientProfileLocationStore.loadData(profile);
	}

	/**
	 * Writes to whichever profile is active at save time; this matches the loaded data only if the
	 * profile does not change in between.
	 */
	private static void saveActiveProfileData(ClientProfileLocationStore.Data data) {
		ClientProfileLocationStore.saveData(ProfileManager.activeProfile(), data);
	}

	/**
	 * A missing player surfaces as Brigadier's unknown-command syntax error, not as a null passed
	 * further on.
	 */
	private static LocalPlayer requirePlayer(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		LocalPlayer player = context.getSource().getPlayer();
		if (player == null) {
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
		}
		return player;
	}

	private static String optionalColor(CommandContext<FabricClientCommandSource> context) {
		return getOptionalString(context, "color");
	}

	/**
	 * Never returns null: a missing argument becomes the current dimension, and a supplied one is
	 * resolved with the current dimension as fallback.
	 */
	private static String optionalDimension(CommandContext<FabricClientCommandSource> context, LocalPlayer player) {
		String dimension = getOptionalString(context, "dimension");
		if (dimension == null) {
			return WaypointCoordinates.currentDimension(player);
		}
		return WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));
	}

	/**
	 * Returns null instead of throwing, so callers can treat absent arguments as defaults.
	 */
	private static String getOptionalString(CommandContext<FabricClientCommandSource> context, String name) {
		try {
			return StringArgumentType.getString(context, name);
		} catch (IllegalArgumentException exception) {
			// Argument was not supplied on this command branch
			return null;
		}
	}

	/**
	 * The command-context message helpers reload ClientConfig on each call, so a changed success
	 * or failure colour takes effect without restarting.
	 */
	private static void sendSuccess(CommandContext<FabricClientCommandSource> context, Component message) {
		ClientConfig.Data config = ClientConfig.load();
		ChatFormatting successFormatting = Format.resolveColor(config.defaults.successColor);
		context.getSource().sendFeedback(Format.successMessage(successFormatting, message));
	}

	private static void sendFailure(CommandContext<FabricClientCommandSource> context, String key, Object... args) {
		ClientConfig.Data config = ClientConfig.load();
		ChatFormatting failureFormatting = Format.resolveColor(config.defaults.failureColor);
		context.getSource().sendError(Format.errorMessage(
				Component.translatable(key, args).withStyle(failureFormatting)));
	}
}
