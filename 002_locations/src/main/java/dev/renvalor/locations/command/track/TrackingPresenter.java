/*
 * Builds the three action-bar messages for entity tracking: searching, arrived, and tracking with
 * direction and distance. Each one starts from the `EntityLabels` name for the type, variant and
 * age filter. The searching and arrived bars wrap that name in a translated frame and tint the
 * whole result one color. The tracking bar shows the label in the location color, then a separator
 * and the distance text in the text color. Overloads without server and player forward null for
 * both to the full versions.
 */
package dev.renvalor.locations.command.track;

import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Formats action bar components for {@code /track}.
 */
public final class TrackingPresenter {
	private TrackingPresenter() {}

	/**
	 * Forwards with null server and player; the same holds for the two overloads below.
	 */
	public static Component buildSearchingBar(String entityType, @Nullable String variant, TrackAgeFilter ageFilter,
		ChatFormatting color, ChatFormatting textColor) {
		return buildSearchingBar(null, null, entityType, variant, ageFilter, color, textColor);
	}

	public static Component buildFoundBar(String entityType, @Nullable String variant, TrackAgeFilter ageFilter,
		ChatFormatting successColor) {
		return buildFoundBar(null, null, entityType, variant, ageFilter, successColor);
	}

	public static Component buildTrackingBar(String entityType, @Nullable String variant, TrackAgeFilter ageFilter,
		BlockPos playerPos, BlockPos entityPos, float yaw, String distanceMode, ChatFormatting color, ChatFormatting textColor) {
		return buildTrackingBar(null, null, entityType, variant, ageFilter, playerPos, entityPos, yaw, distanceMode, color, textColor);
	}

	public static Component buildSearchingBar(MinecraftServer server, ServerPlayer player,
		String entityType, @Nullable String variant, TrackAgeFilter ageFilter, ChatFormatting color, ChatFormatting textColor) {
		Component label = EntityLabels.displayComponent(entityType, variant, ageFilter);
		// `withStyle` sets one color on the framed message, so the label and frame text share
		// `textColor`.
		return Format.actionBarFrame(server, player, "locations.track.searching", label).withStyle(textColor);
	}

	public static Component buildFoundBar(MinecraftServer server, ServerPlayer player,
		String entityType, @Nullable String variant, TrackAgeFilter ageFilter, ChatFormatting successColor) {
		Component label = EntityLabels.displayComponent(entityType, variant, ageFilter);
		return Format.actionBarFrame(server, player, "locations.track.arrived", label).withStyle(successColor);
	}

	public static Component buildTrackingBar(MinecraftServer server, ServerPlayer player,
		String entityType, @Nullable String variant, TrackAgeFilter ageFilter,
		BlockPos playerPos, BlockPos entityPos, float yaw, String distanceMode, ChatFormatting color, ChatFormatting textColor) {
		// Player and entity positions plus yaw go to `DistanceText` together with the chosen
		// distance mode.
		MutableComponent distance = DistanceText.formatForPlayer(server, player, distanceMode, playerPos, entityPos, yaw);
		// `copy()` turns the label into a `MutableComponent` to append to, so the component
		// returned by `displayComponent` is not changed itself.
		return EntityLabels.displayComponent(entityType, variant, ageFilter).copy()
			.withStyle(color)
			.append(Component.literal(" · ").withStyle(textColor))
			.append(distance.withStyle(textColor));
	}
}
