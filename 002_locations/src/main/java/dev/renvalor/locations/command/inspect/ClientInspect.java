/*
 * Client-side inspect handlers that work against the local player: they find a mob target or
 * compute a biome search horizon, highlight or log it, then send the result as feedback. Each
 * returns 1 on success and 0 when there is no player or no target, and only a missing target
 * produces an error message. Biome search reads the client config again on every call.
 */
package dev.renvalor.locations.command.inspect;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.Logging;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Client-side {@code /locations inspect} handlers.
 */
public final class ClientInspect {

    /**
     * Shared fixed messages whose text is the same as the server handlers in Inspect.
     */
    private static final Component NO_MOB_WITHIN_64 = Component.literal(
            "No mob found within 64 blocks."
    );
    private static final Component NO_TRACKABLE_IN_LOADED = Component.literal(
            "No trackable mob in loaded range."
    );

    private ClientInspect() {}

    public static int mob(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        // Without a local player there is nothing to search around, so the command fails silently
        // with 0.
        if (player == null) {
            return 0;
        }

        InspectSupport.InspectTarget target = InspectSupport.findInspectTarget(
                player
        );
        if (target == null) {
            context.getSource().sendError(NO_MOB_WITHIN_64);
            return 0;
        }

        // The outline is set before feedback is sent; InspectHighlight keeps it for 40 game ticks
        // and then restores the entity's earlier outline flag.
        InspectHighlight.highlightClient(target.entity());

        context.getSource().sendFeedback(
                InspectPresenter.message(player, target)
        );

        return 1;
    }

    public static int furthestMob(CommandContext<FabricClientCommandSource> context)
            throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        if (player == null) {
            return 0;
        }

        InspectSupport.InspectTarget target = InspectSupport.findFurthestTrackableMob(
                player
        );
        if (target == null) {
            context.getSource().sendError(NO_TRACKABLE_IN_LOADED);
            return 0;
        }

        // The horizon is computed once for the found entity and shared by the debug log and the
        // feedback, so both report the same values.
        EntityTrackingHorizon.Horizon horizon = InspectSupport.resolveFurthestHorizon(
                player,
                target.entity()
        );

        EntityTrackingHorizon.logDebug(
                Logging.client(player.getGameProfile().name()),
                "inspect furthest_mob",
                player,
                horizon,
                target.entity()
        );

        context.getSource().sendFeedback(
                InspectPresenter.message(player, target, horizon)
        );

        return 1;
    }

    public static int biomeSearch(CommandContext<FabricClientCommandSource> context)
            throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        if (player == null) {
            return 0;
        }

        ClientConfig.Data config = ClientConfig.load();

        // forClient builds the limits from the configured maximum biome distance; the default
        // biome distance is passed separately as the requested distance.
        BiomeSearchHorizon.MaxBiomeDistanceLimits limits = BiomeSearchHorizon.MaxBiomeDistanceLimits.forClient(
                config.defaults.maxBiomeDistance
        );

        BiomeSearchHorizon.Horizon horizon = BiomeSearchHorizon.resolveForSearch(
                player,
                limits,
                config.defaults.biomeDistance
        );

        BiomeSearchHorizon.logDebug(
                Logging.client(player.getGameProfile().name()),
                "inspect biome_search",
                player,
                horizon
        );

        context.getSource().sendFeedback(
                InspectPresenter.biomeSearchMessage(horizon)
        );

        return 1;
    }
}
