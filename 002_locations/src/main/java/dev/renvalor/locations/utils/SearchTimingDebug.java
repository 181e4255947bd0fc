/*
 * Both public entry points funnel into `logQuery`, which builds one space-separated "biome query
 * key=value …" line. Null fields are left out, so each line holds only the data available. The
 * line is logged through `debugInfo` and, on the server path with a player, also sent to that
 * player.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.network.ServerPlayerDebugMirror;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Formats biome-query debug lines, logs them through the caller's {@code Logger} and mirrors them
 * to the player when one is given.
 */
public final class SearchTimingDebug {
    private SearchTimingDebug() {
    }

    public static void logBiomeQuery(
            Logger logger,
            @Nullable ServerPlayer player,
            String searchScope,
            int locateSearchRadius,
            int biomeSearchCooldownSeconds,
            BlockPos origin,
            boolean forced,
            String outcome,
            @Nullable Long durationMs,
            @Nullable BlockPos resultPos,
            @Nullable Identifier resultBiomeId,
            @Nullable Integer distanceAtStoreBlocks
    ) {
        // The player may be null, in which case nothing is mirrored.
        logQuery(
                logger,
                player,
                searchScope,
                locateSearchRadius,
                biomeSearchCooldownSeconds,
                origin,
                forced,
                outcome,
                durationMs,
                resultPos,
                resultBiomeId,
                distanceAtStoreBlocks
        );
    }

    public static void logBiomeQueryClient(
            Logger logger,
            String searchScope,
            int locateSearchRadius,
            int biomeSearchCooldownSeconds,
            BlockPos origin,
            boolean forced,
            String outcome,
            @Nullable Long durationMs,
            @Nullable BlockPos resultPos,
            @Nullable Identifier resultBiomeId,
            @Nullable Integer distanceAtStoreBlocks
    ) {
        // The client path always passes a null player, so its lines are only logged, never
        // mirrored.
        logQuery(
                logger,
                null,
                searchScope,
                locateSearchRadius,
                biomeSearchCooldownSeconds,
                origin,
                forced,
                outcome,
                durationMs,
                resultPos,
                resultBiomeId,
                distanceAtStoreBlocks
        );
    }

    private static void logQuery(
            Logger logger,
            @Nullable ServerPlayer player,
            String searchScope,
            int locateSearchRadius,
            int biomeSearchCooldownSeconds,
            BlockPos origin,
            boolean forced,
            String outcome,
            @Nullable Long durationMs,
            @Nullable BlockPos resultPos,
            @Nullable Identifier resultBiomeId,
            @Nullable Integer distanceAtStoreBlocks
    ) {
        // Fields keep this fixed order. A miss might read "biome query search_scope=…
        // locate_search_radius=64 biome_search_cooldown=30 origin=10,64,-5 forced=false outcome=…
        // result=miss".
        StringBuilder message = new StringBuilder("biome query");
        appendField(message, "search_scope", searchScope);
        appendField(message, "locate_search_radius", locateSearchRadius);
        appendField(message, "biome_search_cooldown", biomeSearchCooldownSeconds);
        appendField(message, "origin", formatPos(origin));
        appendField(message, "forced", forced);
        appendField(message, "outcome", outcome);
        // Duration and stored distance are nullable boxes, and `appendField` skips them when null.
        appendField(message, "duration_ms", durationMs);
        appendField(message, "distance_at_store", distanceAtStoreBlocks);
        appendLocateResult(message, origin, resultPos, resultBiomeId);
        // `mirror` runs after this whether or not the logger's debug flag lets the line through.
        logger.debugInfo("{}", message);
        mirror(player, message.toString());
    }

    private static void appendLocateResult(
            StringBuilder message,
            BlockPos origin,
            @Nullable BlockPos resultPos,
            @Nullable Identifier resultBiomeId
    ) {
        // With no result position, only "result=miss" is added, and any biome id is ignored.
        if (resultPos == null) {
            appendField(message, "result", "miss");
            return;
        }
        appendField(message, "result", "found");
        // A found result with a null biome id still prints `result`, `result_pos` and
        // `result_distance_blocks`; only `result_biome` is skipped.
        appendField(message, "result_biome", resultBiomeId);
        appendField(message, "result_pos", formatPos(resultPos));
        // Straight-line distance, rounded from the squared distance. Origin 0,64,0 and result
        // 3,64,4 give distSqr 25, so 5.
        appendField(message, "result_distance_blocks", (int) Math.round(Math.sqrt(origin.distSqr(resultPos))));
    }

    private static void mirror(@Nullable ServerPlayer player, String message) {
        if (player != null) {
            ServerPlayerDebugMirror.send(player, message);
        }
    }

    /**
     * Commas without spaces keep each position a single token in the space-separated line.
     */
    private static String formatPos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static void appendField(StringBuilder message, String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        // Values are appended through `toString` without quoting, so a value containing spaces
        // splits visually into extra tokens.
        message.append(' ').append(key).append('=').append(value);
    }
}
