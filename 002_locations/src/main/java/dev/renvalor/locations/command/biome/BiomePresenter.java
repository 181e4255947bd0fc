/*
 * Decides which biome identifier an action-bar message should name, and builds the searching,
 * found and tracking bars for biome tracking. Resolution reads the biome at a block position and
 * prefers, in order, the player's own biome when it is a target, then an explicitly located biome,
 * then whatever biome lies at the tracked position. Each bar builder has a form without server and
 * player, which passes null where it calls Format or DistanceText, and a form that passes a
 * MinecraftServer and ServerPlayer through.
 */
package dev.renvalor.locations.command.biome;

import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class BiomePresenter {

    /**
     * Above this many inputs the searching bar shows only a count: 4 biomes give the
     * searching_many message with 4, while 3 biomes list all three names.
     */
    private static final int SUMMARY_NAME_LIMIT = 3;

    private BiomePresenter() {}

    public static Identifier resolveTrackedBiomeId(Level level, BlockPos trackedPos, Set<Identifier> targetBiomeIds) {
        return resolveTrackedBiomeId(level, trackedPos, targetBiomeIds, null);
    }

    public static Identifier resolveTrackedBiomeId(
            Level level,
            BlockPos trackedPos,
            Set<Identifier> targetBiomeIds,
            Identifier locatedBiomeId) {
        // An explicitly located biome wins outright, so the world is not read at all in that case.
        if (locatedBiomeId != null) {
            return locatedBiomeId;
        }
        // With no located id, the tracked position's biome is returned whether or not it is in
        // targetBiomeIds. The result is null if level or position is null or the holder has no
        // key.
        Identifier atTracked = biomeIdAt(level, trackedPos);
        if (atTracked != null && targetBiomeIds != null && targetBiomeIds.contains(atTracked)) {
            return atTracked;
        }
        return atTracked;
    }

    public static Identifier resolveFoundBiomeId(
            Level level,
            BlockPos playerPos,
            BlockPos waypointBiomePos,
            Set<Identifier> targetBiomeIds) {
        return resolveFoundBiomeId(level, playerPos, waypointBiomePos, targetBiomeIds, null);
    }

    public static Identifier resolveFoundBiomeId(
            Level level,
            BlockPos playerPos,
            BlockPos waypointBiomePos,
            Set<Identifier> targetBiomeIds,
            Identifier locatedBiomeId) {
        // A player already standing in a target biome takes priority; with targets {plains,
        // forest} and the player in forest, forest is returned even if the waypoint sits in
        // plains.
        Identifier atPlayer = biomeIdAt(level, playerPos);
        if (atPlayer != null && targetBiomeIds != null && targetBiomeIds.contains(atPlayer)) {
            return atPlayer;
        }
        return resolveTrackedBiomeId(level, waypointBiomePos, targetBiomeIds, locatedBiomeId);
    }

    public static Component buildSearchingBar(List<String> biomeInputs, ChatFormatting textColor) {
        if (biomeInputs != null && biomeInputs.size() > SUMMARY_NAME_LIMIT) {
            // This path builds the translatable directly instead of going through
            // Format.serverActionBarMessage.
            return Component.translatable("locations.biome.searching_many", biomeInputs.size())
                    .withStyle(textColor);
        }
        Component label = BiomeLabels.displayCombined(biomeInputs);
        // A null or empty list leaves an empty label inside the frame, because displayCombined
        // returns an empty component.
        return Format.actionBarFrame(null, null, "locations.biome.searching", label)
                .withStyle(textColor);
    }

    public static Component buildFoundBar(Identifier matchedBiome, ChatFormatting successColor) {
        return buildFoundBar(null, null, matchedBiome, successColor);
    }

    public static Component buildTrackingBar(
            Identifier trackedBiome,
            BlockPos playerPos,
            BlockPos biomePos,
            float yaw,
            String distanceMode,
            ChatFormatting locationColor,
            ChatFormatting textColor) {
        // copy() yields a mutable component that can be styled and appended to, without altering
        // the component from BiomeLabels.
        MutableComponent label = BiomeLabels.displayComponent(trackedBiome).copy().withStyle(locationColor);
        MutableComponent distance = DistanceText.formatForPlayer(null, null, distanceMode, playerPos, biomePos, yaw);
        // Renders as the name in locationColor, then a middle-dot separator and the distance, both
        // in textColor.
        return label.append(Component.literal(" · ").withStyle(textColor))
                .append(distance.withStyle(textColor));
    }

    public static Component buildSearchingBar(
            MinecraftServer server,
            ServerPlayer player,
            List<String> biomeInputs,
            ChatFormatting textColor) {
        if (biomeInputs != null && biomeInputs.size() > SUMMARY_NAME_LIMIT) {
            return Format.serverActionBarMessage(
                            server, player, "locations.biome.searching_many", biomeInputs.size())
                    .withStyle(textColor);
        }
        Component label = BiomeLabels.displayCombined(biomeInputs);
        return Format.actionBarFrame(server, player, "locations.biome.searching", label)
                .withStyle(textColor);
    }

    public static Component buildFoundBar(
            MinecraftServer server,
            ServerPlayer player,
            Identifier matchedBiome,
            ChatFormatting successColor) {
        Component label = BiomeLabels.displayComponent(matchedBiome);
        return Format.actionBarFrame(server, player, "locations.biome.arrived", label)
                .withStyle(successColor);
    }

    public static Component buildTrackingBar(
            MinecraftServer server,
            ServerPlayer player,
            Identifier trackedBiome,
            BlockPos playerPos,
            BlockPos biomePos,
            float yaw,
            String distanceMode,
            ChatFormatting locationColor,
            ChatFormatting textColor) {
        MutableComponent label = BiomeLabels.displayComponent(trackedBiome).copy().withStyle(locationColor);
        MutableComponent distance = DistanceText.formatForPlayer(server, player, distanceMode, playerPos, biomePos, yaw);
        return label.append(Component.literal(" · ").withStyle(textColor))
                .append(distance.withStyle(textColor));
    }

    private static Identifier biomeIdAt(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        Holder<Biome> holder = level.getBiome(pos);
        // A holder without a registry key, such as a directly constructed one, yields null.
        return holder.unwrapKey().map(ResourceKey::identifier).orElse(null);
    }
}
